/*
 * Opens a local video with MediaMetadataRetriever and turns its duration, width and height
 * metadata strings into longs, giving zeros when the file cannot be read.
 */
package com.valrobex.lupingds.utils;

import android.media.MediaMetadataRetriever;

public class VideoUtils {

    /**
     * Reads a local video's {duration in ms, width, height}; zeros where the file does not tell.
     */
    public static long[] getLocalVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return new long[]{
                    parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)),
                    parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)),
                    parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))};
        } catch (RuntimeException e) {
            // A path the retriever cannot open, or a value that parseLong rejects, ends here as
            // all zeros.
            return new long[]{0, 0, 0};
        } finally {
            // The release is wrapped so that an error while freeing the retriever cannot replace
            // the array already being returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static long parse(String value) {
        // A key the file lacks comes back as null and is read as 0.
        return value == null ? 0 : Long.parseLong(value);
    }
}
