package com.trello.rxlifecycle2.components.support;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for RxLifecycle's RxAppCompatActivity: the served AAR is built on the old support
 * library, not AndroidX, so it cannot be used here. The app's screens only extend it, so a plain
 * AndroidX AppCompatActivity takes its place.
 */
public class RxAppCompatActivity extends AppCompatActivity {
}
