/*
 * Opens the SQLite file kkkpush.db at version 1 and creates the t_config table on first creation.
 */
package cn.k3.gamesdk.push.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 推送配置数据库，表t_config保存name/value对
 */
public class PushDatabaseHelper extends SQLiteOpenHelper {

    public PushDatabaseHelper(Context context) {
        super(context, "kkkpush.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no key or unique constraint, so the same name can be stored more than once.
        db.execSQL("CREATE TABLE IF NOT EXISTS t_config (name TEXT, value TEXT)");
    }

    /**
     * Does nothing, so a higher version keeps the table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
