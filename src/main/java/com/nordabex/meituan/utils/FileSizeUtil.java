/*
 * Sums file lengths recursively under a path and converts the byte total to B, KB, MB or GB, using
 * steps of 1024.
 */
package com.nordabex.meituan.utils;

import java.io.File;

public class FileSizeUtil {
    public static final int SIZETYPE_B = 1;
    public static final int SIZETYPE_KB = 2;
    public static final int SIZETYPE_MB = 3;
    public static final int SIZETYPE_GB = 4;

    /**
     * Size of a file, or of everything under a folder, in the unit sizeType names. A missing path
     * gives 0.
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        long size = filePath == null ? 0 : getSize(new File(filePath));
        switch (sizeType) {
            case SIZETYPE_KB:
                return size / 1024.0;
            case SIZETYPE_MB:
                return size / (1024.0 * 1024);
            case SIZETYPE_GB:
                return size / (1024.0 * 1024 * 1024);
            // SIZETYPE_B and any unknown type return plain bytes. For example, 1536 bytes as
            // SIZETYPE_KB gives 1.5.
            default:
                return size;
        }
    }

    private static long getSize(File file) {
        // listFiles is null for a plain file or a missing path, which ends the recursion with
        // file.length(); that is 0 for a missing path.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }
}
