package com.valrobex.lupingds;

import com.elmemex.base.BaseApplication;
import com.tamsiree.rxkit.RxTool;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application: the base library's setup plus the state that the record, list and
 * floating-window screens share.
 */
public class MRApplication extends BaseApplication {

    /**
     * One entry per listed video, in list order: 1 for landscape, 0 for portrait.
     */
    public static List<Integer> videoOrientations = new ArrayList<>();
    /**
     * True while a recording was started from the floating window rather than the record tab.
     */
    public static boolean startFromFloat = false;

    @Override
    public void onCreate() {
        super.onCreate();
        RxTool.init(this);
    }

    public static MRApplication getsInstance() {
        return (MRApplication) sInstance;
    }
}
