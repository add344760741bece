package io.microshow.rxffmpeg;

import java.io.IOException;
import java.io.InputStream;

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

    /**
     * Runs the command (its first word is "ffmpeg") and waits for it; tells the listener
     * onFinish when ffmpeg succeeded, onError otherwise. Returns ffmpeg's exit code.
     */
    public int runCommand(String[] command, IFFmpegListener listener) {
        int code;
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (InputStream out = process.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = out.read(buffer)) > 0; ) {
                    if (debug) System.out.write(buffer, 0, n);
                }
            }
            code = process.waitFor();
        } catch (IOException | InterruptedException e) {
            listener.onError(e.toString());
            return -1;
        }
        if (code == 0) listener.onFinish();
        else listener.onError("ffmpeg exited with " + code);
        return code;
    }

    public interface IFFmpegListener {
        void onFinish();

        void onError(String message);
    }
}
