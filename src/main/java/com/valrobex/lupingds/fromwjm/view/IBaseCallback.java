package com.valrobex.lupingds.fromwjm.view;

/**
 * What every presenter callback hears: onLoading when a request goes out. onError is a failure
 * that no specific method covers; the presenters here report each failure to its own method.
 */
public interface IBaseCallback {
    void onLoading();

    void onError();
}
