// Stand-in for GreenDaoUpgradeHelper (com.github.yuweiguocn.library.greendao), not served by any
// registry: a schema upgrade that keeps the rows. Each DAO's table is copied aside, all tables are
// dropped and created again through the listener, the columns that still exist are copied back
// (a new NOT NULL column gets 0 or ""), and the copies are dropped.
package com.github.yuweiguocn.library.greendao;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class MigrationHelper {

    private static final String COPY_SUFFIX = "_MIGRATION_COPY";

    public interface ReCreateAllTableListener {
        void onCreateAllTables(Database db, boolean ifNotExists);

        void onDropAllTables(Database db, boolean ifExists);
    }

    @SafeVarargs
    public static void migrate(Database db, ReCreateAllTableListener listener, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<DaoConfig> configs = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            configs.add(new DaoConfig(db, daoClass));
        }
        for (DaoConfig config : configs) {
            String copy = quote(config.tablename + COPY_SUFFIX);
            db.execSQL("DROP TABLE IF EXISTS " + copy);
            if (tableExists(db, config.tablename)) {
                db.execSQL("CREATE TABLE " + copy + " AS SELECT * FROM " + quote(config.tablename));
            }
        }
        // Given a null listener, the library drops and creates each DAO's table through the DAO
        // class by reflection; this stub calls the listener without a check, so a listener must be
        // passed.
        listener.onDropAllTables(db, true);
        listener.onCreateAllTables(db, false);
        for (DaoConfig config : configs) {
            String copyName = config.tablename + COPY_SUFFIX;
            if (!tableExists(db, copyName)) continue;
            Map<String, String[]> oldColumns = columns(db, copyName);
            Map<String, String[]> newColumns = columns(db, config.tablename);
            StringBuilder into = new StringBuilder();
            StringBuilder select = new StringBuilder();
            List<Object> defaults = new ArrayList<>();
            for (String column : config.allColumns) {
                String[] info = newColumns.get(column);
                boolean kept = oldColumns.containsKey(column);
                if (info == null || (!kept && !"1".equals(info[1]))) continue;
                into.append(into.length() == 0 ? "" : ", ").append(quote(column));
                select.append(select.length() == 0 ? "" : ", ");
                if (kept) {
                    select.append(quote(column));
                } else {
                    select.append('?');
                    defaults.add(info[0].toUpperCase(Locale.ROOT).contains("TEXT") ? "" : (Object) 0);
                }
            }
            if (into.length() > 0) {
                db.execSQL("INSERT INTO " + quote(config.tablename) + " (" + into + ") SELECT " + select
                        + " FROM " + quote(copyName), defaults.toArray());
            }
            db.execSQL("DROP TABLE " + quote(copyName));
        }
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static boolean tableExists(Database db, String table) {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table})) {
            return c.moveToFirst() && c.getInt(0) > 0;
        }
    }

    /** Column name to {declared type, "1" when NOT NULL without a default}. */
    private static Map<String, String[]> columns(Database db, String table) {
        Map<String, String[]> columns = new HashMap<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + quote(table) + ")", null)) {
            while (c.moveToNext()) {
                boolean required = c.getInt(c.getColumnIndex("notnull")) == 1 && c.isNull(c.getColumnIndex("dflt_value"));
                columns.put(c.getString(c.getColumnIndex("name")), new String[]{c.getString(c.getColumnIndex("type")), required ? "1" : "0"});
            }
        }
        return columns;
    }
}
