package com.qq.e.comm.util;

/** Stand-in for the GDT SDK's error (see GDTAdSdk). */
public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /** The error of a load that the stand-in refuses, or null when it serves the ad. */
    public static AdError check(String posId) {
        boolean ok = posId != null && !posId.isEmpty()
                && com.qq.e.comm.managers.GDTAdSdk.isInitialized();
        return ok ? null : new AdError(com.qq.e.comm.managers.GDTAdSdk.NO_POS_ID, "posId or appId is empty");
    }
}
