package com.nordabex.meituan.greendao.manager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Remembers where each named database lives, for App.getDatabasePath.
 */
public class DatabasePathController {

    private static final Map<String, String> paths = new HashMap<>();

    public static void setDatabasePath(String fullPath, String name) {
        paths.put(name, fullPath);
    }

    /**
     * Returns the file set for exactly this name, with its folder created, or null so that the
     * caller falls back to the default location.
     */
    public static File getDatabasePath(String name) {
        String fullPath = paths.get(name);
        if (fullPath == null) {
            return null;
        }
        File file = new File(fullPath);
        file.getParentFile().mkdirs();
        return file;
    }
}
