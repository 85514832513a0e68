package com.teltario.easylauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import standin.contacts.PhoneContactsProvider;

/**
 * The device's part, which Robolectric lacks: other apps, the phone's contacts, and time for the
 * launcher's background threads.
 */
final class Device {

    static final String[][] DEFAULT_APPS = {
            {"com.android.dialer", "com.android.dialer.DialtactsActivity", "Phone"},
            {"com.android.messaging", "com.android.messaging.ui.conversationlist.ConversationListActivity", "Messages"},
            {"com.android.settings", "com.android.settings.Settings", "Settings"},
            {"com.android.calculator2", "com.android.calculator2.Calculator", "Calculator"},
    };

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** What Android does when the process starts: the providers are created before any activity. */
    static PhoneContactsProvider boot() {
        Robolectric.setupContentProvider(LauncherProvider.class, "com.teltario.easylauncher.settings");
        return Robolectric.setupContentProvider(PhoneContactsProvider.class, "com.android.contacts");
    }

    /** Adds a contact with one number, and a photo when photo is not null; returns its raw contact id. */
    static long addContact(String name, String phone, byte[] photo) {
        ContentResolver resolver = context().getContentResolver();
        long rawId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues contact = new ContentValues();
        contact.put("name_raw_contact_id", rawId);
        contact.put("display_name", name);
        long contactId = ContentUris.parseId(resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact));
        ContentValues number = new ContentValues();
        number.put("raw_contact_id", rawId);
        number.put("contact_id", contactId);
        number.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        number.put("data1", phone);
        resolver.insert(ContactsContract.Data.CONTENT_URI, number);
        if (photo != null) {
            ContentValues image = new ContentValues();
            image.put("raw_contact_id", rawId);
            image.put("contact_id", contactId);
            image.put("mimetype", ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            image.put("data15", photo);
            ContentValues photoId = new ContentValues();
            photoId.put("photo_id", ContentUris.parseId(resolver.insert(ContactsContract.Data.CONTENT_URI, image)));
            resolver.update(ContactsContract.Contacts.CONTENT_URI, photoId, "_id=?", new String[]{String.valueOf(contactId)});
        }
        return rawId;
    }

    static void favorite(long id, String packageName, String className, int screen, int iconIndex) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("packageName", packageName);
        values.put("className", className);
        values.put("screen", screen);
        values.put("iconIndex", iconIndex);
        context().getContentResolver().insert(FavoritesTable.CONTENT_URI, values);
    }

    /** The labels the all-apps screen lists, in order. */
    static String labels(LoaderCustom screen) {
        ListView list = ((AppListFragment) screen.getFragmentManager().findFragmentById(R.id.top_bar)).getListView();
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.append(((AppItem) list.getAdapter().getItem(i)).getLabel()).append(", ");
        }
        return labels.toString();
    }

    /** A small PNG, as a contact's photo is stored. */
    static byte[] photo(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    /** Installs an app with one launcher activity, as the package manager would list it. */
    static void install(String packageName, String className, String label) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.name = label;
        app.nonLocalizedLabel = label;
        app.enabled = true;
        try {
            app.sourceDir = File.createTempFile(packageName, ".apk").getPath();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        shadowOf(context().getPackageManager()).installPackage(info);
        ActivityInfo activity = shadowOf(context().getPackageManager()).addActivityIfNotPresent(new ComponentName(packageName, className));
        activity.nonLocalizedLabel = label;
        activity.icon = android.R.drawable.sym_def_app_icon;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(new ComponentName(packageName, className), filter);
    }

    static void installDefaultApps() {
        for (String[] app : DEFAULT_APPS) {
            install(app[0], app[1], app[2]);
        }
    }

    /** Removes a package and sends the broadcast Android would. */
    static void uninstall(String packageName) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        for (ResolveInfo activity : context().getPackageManager().queryIntentActivities(launcher, 0)) {
            shadowOf(context().getPackageManager()).removeActivity(new ComponentName(packageName, activity.activityInfo.name));
        }
        shadowOf(context().getPackageManager()).removePackage(packageName);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, packageName);
    }

    /**
     * Robolectric registers the manifest's receivers with their actions only, so a package
     * broadcast, whose data is package:..., would match none; it is handed to each receiver
     * registered for its action, as Android's matching would.
     */
    static void broadcast(String action, String packageName) {
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        for (ShadowApplication.Wrapper registered : shadowOf(context()).getRegisteredReceivers()) {
            if (registered.getIntentFilter().hasAction(action)) {
                registered.getBroadcastReceiver().onReceive(context(), intent);
            }
        }
        idle();
    }

    static void broadcast(String action) {
        context().sendBroadcast(new Intent(action));
        idle();
    }

    /**
     * The home screen after its first run has stored the default favorites: a second start, whose
     * pages load their shortcuts from the table.
     */
    static AsusEasyLauncherActivity home() {
        Robolectric.buildActivity(AsusEasyLauncherActivity.class).setup();
        while (context().getSharedPreferences("com.teltario.easylauncher.prefs", 0).getBoolean("LAUNCHER_DEF_LAYOUT", false)) {
            idle();
        }
        idle();
        AsusEasyLauncherActivity activity = Robolectric.buildActivity(AsusEasyLauncherActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Whether the soft keyboard was asked for. */
    static boolean keyboardShown() {
        return shadowOf((InputMethodManager) context().getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible();
    }

    /** Lets the launcher's background threads finish and runs what they posted to the UI thread. */
    static void idle() {
        for (int i = 0; i < 10 || i < 1000 && (busy() || !shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Whether another thread is running the launcher's code. */
    private static boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getKey() == Thread.currentThread() ? new StackTraceElement[0] : thread.getValue()) {
                if (frame.getClassName().startsWith("com.teltario.")) {
                    return true;
                }
            }
        }
        return false;
    }
}
