package com.valrobex.lupingds.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The app's folders for recordings and screenshots, and the file steps the lists take.
 */
public class FileUtils {

    public static File getMoviesDir(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
    }

    public static File getPicturesDir(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /** The files (not folders) in the folder, newest first; null if it is no folder. */
    public static List<File> listFileSortByModifyTime(String path) {
        File[] files = new File(path).listFiles(File::isFile);
        if (files == null) return null;
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return list;
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    /** The file's size for people: "850B", "12.3KB", "4.56MB", "1.20GB". */
    public static String getFileSize(String path) {
        long size = new File(path).length();
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return String.format(Locale.US, "%.1fKB", size / 1024f);
        if (size < 1024 * 1024 * 1024) return String.format(Locale.US, "%.2fMB", size / 1048576f);
        return String.format(Locale.US, "%.2fGB", size / 1073741824f);
    }

    public static String removeFileExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static boolean renameFile(String oldPath, String newPath) {
        return new File(oldPath).renameTo(new File(newPath));
    }

    /** A new file name: the prefix and the current date and time. */
    public static String getDateName(String prefix) {
        return prefix + TimeUtils.formatDateForName(System.currentTimeMillis());
    }
}
