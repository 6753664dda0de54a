package com.fenbenia.hundredthousandplus.app.ui.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Text file writing, and closing a stream on an error path.
 */
public class FileUtils {

    /**
     * Writes content (UTF-8) to dirPath/fileName, creating the folder and replacing the file.
     * Returns false when the file could not be written.
     */
    public static boolean writeTxtToFile(String content, String dirPath, String fileName) {
        File dir = new File(dirPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try {
            OutputStream out = new FileOutputStream(new File(dir, fileName));
            try {
                out.write((content == null ? "" : content).getBytes("UTF-8"));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Closes the stream if there is one, ignoring a failure to close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
