package io.microshow.rxffmpeg;

/**
 * Stand-in for RxFFmpeg (not served): ffmpeg commands run by the ffmpeg program of the machine.
 */
public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private boolean debug;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
