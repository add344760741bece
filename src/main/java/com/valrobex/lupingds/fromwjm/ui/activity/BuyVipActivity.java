package com.valrobex.lupingds.fromwjm.ui.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The VIP offer and its purchase.
 */
public class BuyVipActivity extends AppCompatActivity {
}
