// Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
// does not have. It keeps what is inserted through it in an in-memory database, and answers the
// queries this launcher makes: raw_contacts, contacts, contacts/<id>/photo, data, data/phones.
package standin.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;

public class PhoneContactsProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY, version INTEGER NOT NULL DEFAULT 1, deleted INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE contacts(_id INTEGER PRIMARY KEY, name_raw_contact_id INTEGER, display_name TEXT, photo_id INTEGER)");
        db.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT, data1 TEXT, data15 BLOB)");
        db.execSQL("CREATE VIEW phones AS SELECT data._id, raw_contact_id, contact_id, data1, display_name, photo_id FROM data"
                + " JOIN contacts ON contacts._id = data.contact_id WHERE mimetype = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'");
        return true;
    }

    /** The table a path names: raw_contacts, contacts, data, or the phones view. */
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.size() > 1 && path.get(0).equals("data") ? "phones" : path.get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 3 && path.get(2).equals("photo")) {
            return db.rawQuery("SELECT data15 FROM data WHERE _id = (SELECT photo_id FROM contacts WHERE _id = ?)", new String[]{path.get(1)});
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), "_id", values);
        changed();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(table(uri), values, selection, selectionArgs);
        changed();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Rows are removed outright here, unlike the real provider, which only sets the deleted
        // flag on raw contacts unless a sync adapter asks.
        int count = db.delete(table(uri), selection, selectionArgs);
        changed();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets null here, unlike the real contacts provider, which returns the MIME type
        // of contact, raw contact and data URIs.
        return null;
    }

    private void changed() {
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
    }
}
