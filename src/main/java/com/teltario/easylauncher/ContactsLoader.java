/*
 * Keeps one loader per application context. start reads the contacts on a new thread and posts the
 * list to the main looper. There deliver publishes it to LoaderContacts.contacts, sets the state
 * and calls each listener. The generation counter, raised by start and stop and compared in
 * deliver, lets only the latest start deliver.
 */
package com.teltario.easylauncher;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the phone's contacts with a number into LoaderContacts.contacts, off the UI thread, and
 * tells its listeners on the UI thread. State: 0 loaded with contacts, 1 loaded with none, 2
 * loading.
 */
final class ContactsLoader {

    private static ContactsLoader sInstance;
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<LoaderStateListener> mListeners = new ArrayList<LoaderStateListener>();
    /**
     * Stays 2 until the first delivery; start does not set it back.
     */
    private int mState = 2;
    /**
     * Counts starts and stops, so that only the newest load is delivered, and none after a stop.
     */
    private int mGeneration;

    private ContactsLoader(Context context) {
        mContext = context;
    }

    static synchronized ContactsLoader getInstance(Context context) {
        // A different application context replaces the loader, dropping its listeners, state and
        // generation.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new ContactsLoader(context.getApplicationContext());
        }
        return sInstance;
    }

    final void addListener(LoaderStateListener listener) {
        mListeners.add(listener);
    }

    final void removeListener(LoaderStateListener listener) {
        mListeners.remove(listener);
    }

    final int getState() {
        return mState;
    }

    final void start() {
        // Example: start makes 1 and a second start makes 2, so the first thread's list arrives
        // with 1 and is dropped. A stop before the second list arrives makes 3, so that one is
        // dropped too.
        final int generation = ++mGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query runs on this thread, so the main thread is not held up.
                final List loaded = load();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the main looper, so listeners and LoaderContacts.contacts
                        // change on the UI thread.
                        deliver(generation, loaded);
                    }
                });
            }
        }).start();
    }

    final void stop() {
        mGeneration++;
    }

    private void deliver(int generation, List loaded) {
        if (generation != mGeneration) {
            return;
        }
        LoaderContacts.contacts = loaded;
        // An empty list, including one from a null cursor, gives state 1.
        mState = loaded.isEmpty() ? 1 : 0;
        // A copy is walked so a listener may add or remove listeners during the call.
        for (LoaderStateListener listener : new ArrayList<LoaderStateListener>(mListeners)) {
            listener.onLoaderStateChanged();
        }
    }

    /**
     * One Contact per phone number, sorted by name, with the photo its contact has.
     */
    private List load() {
        ArrayList contacts = new ArrayList();
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, LoaderContacts.contactProjection, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(1);
                    Contact contact = new Contact(name, cursor.getString(0), null, cursor.getString(2), name);
                    // Column 3 is used as a Data row id for the photo; only a positive value is
                    // looked up.
                    if (cursor.getLong(3) > 0) {
                        contact.setPhoto(loadPhoto(resolver, cursor.getLong(3)));
                    }
                    contacts.add(contact);
                }
            } finally {
                cursor.close();
            }
        }
        Collections.sort(contacts, new NameComparator());
        return contacts;
    }

    /**
     * Null when no Data row has that id or its first column is null; otherwise the blob is decoded
     * by LoaderContacts.decodeBitmap.
     */
    private static Bitmap loadPhoto(ContentResolver resolver, long photoId) {
        Bitmap photo = null;
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, LoaderContacts.dataColumns, "_id=?",
                new String[]{String.valueOf(photoId)}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getBlob(0) != null) {
                    photo = LoaderContacts.decodeBitmap(cursor.getBlob(0));
                }
            } finally {
                cursor.close();
            }
        }
        return photo;
    }
}
