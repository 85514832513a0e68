/*
 * Maps content URIs onto tables of a LauncherDatabaseHelper database. Each CRUD call turns the URI
 * into a table, selection and arguments through SqlArguments and runs them on the writable
 * database. onCreate registers the provider with BitmapCache, through which other code reaches
 * mOpenHelper directly. It also records whether the device can place calls before the helper opens
 * the database. Writes that change at least one row notify observers of the whole table. refresh
 * is called separately to prepare the contacts table and its init flag.
 */
package com.teltario.easylauncher;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;

/**
 * Serves content://com.teltario.easylauncher.settings/favorites and /contacts, and
 * /&lt;table&gt;/&lt;id&gt; for one row. A notify=true parameter tells the table's observers of a
 * change; notify=false does not.
 */
public class LauncherProvider extends ContentProvider {

    /**
     * Packages that findDefaultApp has already handed out for this database, so no fallback is
     * used twice.
     */
    static HashSet usedDefaultPackages;
    private static boolean voiceCapable;
    /**
     * Set at the end of onCreate, once mOpenHelper exists.
     */
    private static boolean ready;
    LauncherDatabaseHelper mOpenHelper;

    static void log(String message) {
        Log.d("EasyLauncher.LauncherProvider", message);
    }

    /**
     * Returns the new row id, or -1 when the insert failed.
     */
    static long insertRow(LauncherDatabaseHelper helper, SQLiteDatabase db, String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    static boolean isVoiceCapable() {
        return voiceCapable;
    }

    static boolean isReady() {
        return ready;
    }

    @Override
    public boolean onCreate() {
        BitmapCache.setProvider(this);
        // A new empty set each time the provider is created, so packages handed out earlier are no
        // longer counted.
        usedDefaultPackages = new HashSet();
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Set before the helper opens the database, whose onCreate reads it.
        voiceCapable = telephonyManager != null && telephonyManager.isVoiceCapable();
        mOpenHelper = new LauncherDatabaseHelper(getContext(), "launcher.db");
        ready = true;
        return true;
    }

    /**
     * Makes sure the contacts table and its id counter exist, and sets LAUNCHER_INIT_CONTACT while
     * the table is empty.
     */
    final void refresh() {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.execSQL(LauncherDatabaseHelper.contactsTableSql);
        // loadMaxContactId reads the table, so it runs after the create statement.
        LauncherDatabaseHelper.loadMaxContactId(mOpenHelper, db);
        if (LauncherDatabaseHelper.isContactsTableEmpty(db, ContactsTable.contactsUriNoNotify)) {
            mOpenHelper.setContactInitFlag();
        } else {
            mOpenHelper.clearContactInitFlag();
        }
    }

    @Override
    public String getType(Uri uri) {
        SqlArguments args = new SqlArguments(uri, null, null);
        // Example: .../favorites gives vnd.android.cursor.dir/favorites and .../favorites/5 gives
        // vnd.android.cursor.item/favorites, as only an id segment sets where here.
        return (args.where == null ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/") + args.table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        return mOpenHelper.getWritableDatabase().query(args.table, projection, args.where, args.args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SqlArguments args = new SqlArguments(uri, null, null);
        // Any id segment in the uri is ignored; the row goes into the table named by its first
        // segment.
        long rowId = insertRow(mOpenHelper, mOpenHelper.getWritableDatabase(), args.table, null, values);
        if (rowId < 0) {
            return null;
        }
        sendNotify(uri, args.table);
        // Example: inserting row 7 through .../favorites returns .../favorites/7.
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        int count = mOpenHelper.getWritableDatabase().update(args.table, values, args.where, args.args);
        // No observer hears of an update or delete that matched no row.
        if (count > 0) {
            sendNotify(uri, args.table);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SqlArguments args = new SqlArguments(uri, selection, selectionArgs);
        int count = mOpenHelper.getWritableDatabase().delete(args.table, args.where, args.args);
        if (count > 0) {
            sendNotify(uri, args.table);
        }
        return count;
    }

    private void sendNotify(Uri uri, String table) {
        // Only the exact value true notifies; an absent parameter does not. The table URI is
        // notified even for a row URI, so .../contacts/3?notify=true tells observers of
        // .../contacts.
        if ("true".equals(uri.getQueryParameter("notify"))) {
            getContext().getContentResolver().notifyChange(Uri.parse("content://" + uri.getAuthority() + "/" + table), null);
        }
    }

    /**
     * The table is the first path segment; a second one is a row id, added to the selection as a
     * parameter.
     */
    private static final class SqlArguments {
        final String table;
        final String where;
        final String[] args;

        SqlArguments(Uri uri, String where, String[] args) {
            table = uri.getPathSegments().get(0);
            if (uri.getPathSegments().size() == 1) {
                this.where = where;
                this.args = args;
            } else {
                // Example: .../contacts/12 with where iconIndex<? and args {5} gives _id=? AND
                // (iconIndex<?) with {12, 5}. The id comes first to match the placeholder order,
                // and the parentheses keep an OR in the caller's selection from escaping the id
                // test.
                this.where = "_id=?" + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
                this.args = new String[1 + (args == null ? 0 : args.length)];
                this.args[0] = uri.getPathSegments().get(1);
                if (args != null) {
                    System.arraycopy(args, 0, this.args, 1, args.length);
                }
            }
        }
    }
}
