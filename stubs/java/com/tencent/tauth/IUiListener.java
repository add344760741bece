package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's IUiListener (not served): the answer of a QQ sign-in call.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
