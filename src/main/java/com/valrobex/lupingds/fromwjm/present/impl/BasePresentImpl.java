package com.valrobex.lupingds.fromwjm.present.impl;

import com.valrobex.lupingds.fromwjm.utils.HttpUtil;
import com.valrobex.lupingds.fromwjm.view.IBaseCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A shared presenter: reports each request to the user server to every registered callback, on
 * the main thread.
 */
public abstract class BasePresentImpl<C extends IBaseCallback> {
    private final List<C> mCallbacks = new ArrayList<>();

    public void registerCallback(C callback) {
        if (!mCallbacks.contains(callback)) mCallbacks.add(callback);
    }

    public void unregisterCallback(C callback) {
        mCallbacks.remove(callback);
    }

    protected interface Report<C, T> {
        /** bean: the parsed answer, or null when no usable answer came. */
        void report(C callback, T bean);
    }

    /** Reports onLoading, sends the request, then reports its answer. */
    protected <T> void request(String path, Map<String, String> params, Class<T> type, Report<C, T> report) {
        send(onAnswer -> HttpUtil.post(path, params, type, onAnswer), report);
    }

    /** As request, with a GET of a whole address. */
    protected <T> void requestGet(String url, Class<T> type, Report<C, T> report) {
        send(onAnswer -> HttpUtil.get(url, type, onAnswer), report);
    }

    private interface Call<T> {
        void send(HttpUtil.OnAnswer<T> onAnswer);
    }

    private <T> void send(Call<T> call, Report<C, T> report) {
        for (C callback : new ArrayList<>(mCallbacks)) callback.onLoading();
        call.send(bean -> {
            for (C callback : new ArrayList<>(mCallbacks)) report.report(callback, bean);
        });
    }
}
