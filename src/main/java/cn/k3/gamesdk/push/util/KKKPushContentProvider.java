/*
 * Exposes the t_config table of the push database through a ContentProvider, so it can be read and
 * written with ContentResolver calls. Every operation ignores the URI path and goes straight to
 * that one table, passing selection, arguments and sort order through unchanged.
 */
package cn.k3.gamesdk.push.util;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 提供对配置表的访问
 */
public class KKKPushContentProvider extends ContentProvider {

    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        // The writable database is opened once, when the provider is created, and is kept open for
        // every later call.
        database = new PushDatabaseHelper(getContext()).getWritableDatabase();
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return database.query("t_config", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // SQLiteDatabase.insert returns the new row ID, or -1 when the insert fails, so a failed
        // insert yields a URI ending in /-1.
        return ContentUris.withAppendedId(uri, database.insert("t_config", null, values));
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return database.delete("t_config", selection, selectionArgs);
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return database.update("t_config", values, selection, selectionArgs);
    }
}
