package com.valrobex.lupingds.event;

/**
 * EventBus message between the record tab and the floating window.
 */
public class Fragment1StartEvent {
}
