/*
 * Creates and upgrades the launcher SQLite database, which has a favorites table and, on
 * voice-capable devices, a contacts table, and it hands out new row ids for both. The constructor
 * seeds maxFavoriteId and maxContactId from each table's largest _id, and nextFavoriteId and
 * nextContactId increment them, so a seed must succeed before an id is requested. onCreate records
 * in shared preferences whether the default layout and the contacts still need loading.
 * loadFavoritesFromXml reads favorite elements from an XML resource, substitutes a fallback app
 * for an unavailable one, inserts each row and adds a matching ShortCutInfo to the caller's list.
 */
package com.teltario.easylauncher;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class LauncherDatabaseHelper extends SQLiteOpenHelper
{
  /**
   * Used by both onCreate and onUpgrade; IF NOT EXISTS lets it run against a database that already
   * has the table.
   */
  static String contactsTableSql = "CREATE TABLE IF NOT EXISTS contacts(_id INTEGER PRIMARY KEY," + "name" + " text, " + "phoneNumber" + " text, " + "photo" + " blob, " + "iconIndex" + " INTEGER," + "modified" + " INTEGER NOT NULL DEFAULT 0," + "rawContactId" + " text," + "version" + " text)";
  private static String favoritesTableSql = "CREATE TABLE IF NOT EXISTS favorites(_id INTEGER PRIMARY KEY," + "packageName" + " text, " + "className" + " text, " + "screen" + " INTEGER, " + "iconIndex" + " INTEGER, " + "modified" + " INTEGER NOT NULL DEFAULT 0)";
  /**
   * -1 means not yet loaded. nextContactId refuses to issue ids while the value is negative;
   * maxFavoriteId follows the same rule.
   */
  long maxContactId = -1L;
  private long maxFavoriteId = -1L;
  private final Context mContext;

  LauncherDatabaseHelper(Context context, String name)
  {
    // Schema version 2: opening a file created at version 1 runs onUpgrade.
    super(context, name, null, 2);
    LauncherProvider.log("DatabaseHelper(" + context + "," + name + ")");
    this.mContext = context;
    try
    {
      // getWritableDatabase opens or creates the file, which runs onCreate or onUpgrade before the
      // query. A failure is only logged and leaves the counter at -1, so nextFavoriteId throws
      // later unless loadFavoritesFromXml reseeds it.
      if (this.maxFavoriteId == -1L)
        this.maxFavoriteId = queryMaxFavoriteId(getWritableDatabase());
    }
    catch (SQLiteFullException localSQLiteFullException1)
    {
      Log.w("EasyLauncher.LauncherProvider", "SQLiteFullException", localSQLiteFullException1);
    }
    catch (SQLiteException localSQLiteException1)
    {
      Log.w("EasyLauncher.LauncherProvider", "SQLiteException", localSQLiteException1);
    }
    catch (Exception localException1)
    {
      Log.w("EasyLauncher.LauncherProvider", "Exception", localException1);
    }
    try
    {
      if (this.maxContactId == -1L)
      {
        Cursor localCursor = getWritableDatabase().rawQuery("SELECT MAX(_id) FROM contacts", null);
        long l;
        if ((localCursor != null) && (localCursor.moveToNext()))
          l = localCursor.getLong(0);
        else
          l = -1L;
        if (localCursor != null)
          localCursor.close();
        // A query that returns no row throws here. The throw is caught by the generic handler
        // below and logged, so maxContactId stays -1.
        if (l == -1L)
          throw new RuntimeException("Error: could not query max item id");
        this.maxContactId = l;
      }
    }
    catch (SQLiteFullException localSQLiteFullException2)
    {
      Log.w("EasyLauncher.LauncherProvider", "SQLiteFullException", localSQLiteFullException2);
      return;
    }
    catch (SQLiteException localSQLiteException2)
    {
      Log.w("EasyLauncher.LauncherProvider", "SQLiteException", localSQLiteException2);
      return;
    }
    catch (Exception localException2)
    {
      Log.w("EasyLauncher.LauncherProvider", "Exception", localException2);
    }
  }

  /**
   * Returns the number of favorite elements parsed, which can exceed the number of rows stored.
   * Attribute indexes 0 to 3 of the favorite styleable are read as className, packageName, screen
   * and iconIndex.
   */
  final int loadFavoritesFromXml(SQLiteDatabase db, int workspaceResId, ArrayList shortcuts)
  {
    ContentValues localContentValues = new ContentValues();
    LauncherProvider.log(String.format("Loading favorites from resid=0x%08x", workspaceResId));
    int count = 0;
    XmlResourceParser parser = null;
    try
    {
      parser = this.mContext.getResources().getXml(workspaceResId);
      AttributeSet attrs = Xml.asAttributeSet(parser);
      beginDocument(parser, "favorites");
      // This is the depth of the root element. The loop stops at the end tag at that depth or at
      // end of document, so only content inside favorites is read.
      int depth = parser.getDepth();
      count = 0;
      while (true)
      {
        int type = parser.next();
        if (((type == XmlPullParser.END_TAG) && (parser.getDepth() <= depth)) || (type == XmlPullParser.END_DOCUMENT))
          break;
        // Text and end tags are skipped; every start tag below the root, at any depth, is treated
        // as a favorite.
        if (type != XmlPullParser.START_TAG)
          continue;
        TypedArray attributes = this.mContext.obtainStyledAttributes(attrs, R.styleable.favorite);
        String packageName = attributes.getString(1);
        String className = attributes.getString(0);
        String screen = attributes.getString(2);
        String iconIndex = attributes.getString(3);
        // Fall back to an installed default app when the configured one is unavailable
        if (!AppAvailability.isAvailable(this.mContext, packageName, className))
        {
          // If no fallback app is found, the original names are kept and still stored.
          String[] defaultApp = findDefaultApp();
          if (defaultApp != null)
          {
            packageName = defaultApp[0];
            className = defaultApp[1];
          }
        }
        // This throws when the counter was never seeded. A non-numeric or missing screen or
        // iconIndex makes parseInt throw. Either RuntimeException is caught below and ends the
        // whole load, while rows already inserted stay.
        long id = nextFavoriteId();
        // The shortcut is added before the insert, so the list still gets an entry when the insert
        // fails.
        shortcuts.add(new ShortCutInfo(id, packageName, className, Integer.parseInt(screen), Integer.parseInt(iconIndex)));
        localContentValues.clear();
        localContentValues.put("_id", Long.valueOf(id));
        localContentValues.put("packageName", packageName);
        localContentValues.put("className", className);
        localContentValues.put("screen", screen);
        localContentValues.put("iconIndex", iconIndex);
        // A failed insert is only logged; count still increases.
        if (LauncherProvider.insertRow(this, db, "favorites", null, localContentValues) < 0L)
        {
          Log.w("EasyLauncher.LauncherProvider", "Failed to insert default favorite:" + id + ">" + packageName);
        }
        count++;
        attributes.recycle();
      }
    }
    catch (XmlPullParserException localXmlPullParserException)
    {
      Log.w("EasyLauncher.LauncherProvider", "Got exception parsing favorites.", localXmlPullParserException);
    }
    catch (IOException localIOException)
    {
      Log.w("EasyLauncher.LauncherProvider", "Got exception parsing favorites.", localIOException);
    }
    catch (RuntimeException localRuntimeException)
    {
      Log.w("EasyLauncher.LauncherProvider", "Got exception parsing favorites.", localRuntimeException);
    }
    if (parser != null)
      parser.close();
    // This seeds the counter from the table when the constructor could not. Any RuntimeException
    // from queryMaxFavoriteId is not caught here and reaches the caller.
    if (this.maxFavoriteId == -1L)
      this.maxFavoriteId = queryMaxFavoriteId(db);
    return count;
  }

  /**
   * Reads MAX(_id) from favorites. A missing row or a value of -1 is treated as failure and
   * throws.
   */
  static long queryMaxFavoriteId(SQLiteDatabase paramSQLiteDatabase)
  {
    long l = -1L;
    Cursor localCursor = paramSQLiteDatabase.rawQuery("SELECT MAX(_id) FROM favorites", null);
    if ((localCursor != null) && (localCursor.moveToNext()))
      l = localCursor.getLong(0);
    if (localCursor != null)
      localCursor.close();
    if (l == -1L)
      throw new RuntimeException("Error: could not query max item id");
    return l;
  }

  /**
   * Runs only while the counter is unset. Unlike the constructor, it has no -1 check, so the
   * counter keeps whatever value the query returns.
   */
  static void loadMaxContactId(LauncherDatabaseHelper paramHelper, SQLiteDatabase paramSQLiteDatabase)
  {
    if (paramHelper.maxContactId == -1L)
    {
      Cursor localCursor = paramSQLiteDatabase.rawQuery("SELECT MAX(_id) FROM contacts", null);
      if (localCursor.moveToNext())
        paramHelper.maxContactId = localCursor.getLong(0);
      localCursor.close();
    }
  }

  /**
   * A failed query counts as empty, as does a table with no rows. The URI is used only in the log
   * line.
   */
  private static boolean isFavoritesTableEmpty(SQLiteDatabase paramSQLiteDatabase, Uri paramUri)
  {
    Cursor localCursor = null;
    LauncherProvider.log("isDbEmpty..." + paramSQLiteDatabase + "|" + paramUri);
    try
    {
      localCursor = paramSQLiteDatabase.rawQuery("SELECT packageName FROM favorites", null);
    }
    catch (Exception localException)
    {
    }
    boolean empty = (localCursor == null) || (localCursor.getCount() == 0);
    if (localCursor != null)
      localCursor.close();
    return empty;
  }

  /**
   * Walks the candidate package array in order and returns the first package that has a launch
   * intent, is not yet in usedDefaultPackages and is available. It records that package, so
   * repeated calls hand out different apps; with candidates [a, b], calls return a, then b, then
   * null.
   */
  private String[] findDefaultApp()
  {
    String[] packages = this.mContext.getResources().getStringArray(2131427331);
    String[] app = new String[2];
    for (int i = 0; i < packages.length; i++)
    {
      Intent localIntent = this.mContext.getPackageManager().getLaunchIntentForPackage(packages[i]);
      if (localIntent == null)
        continue;
      String packageName = localIntent.getComponent().getPackageName();
      String className = localIntent.getComponent().getClassName();
      if ((LauncherProvider.usedDefaultPackages.contains(packageName)) || (!AppAvailability.isAvailable(this.mContext, packageName, className)))
        continue;
      app[0] = packageName;
      app[1] = className;
      LauncherProvider.usedDefaultPackages.add(packageName);
      return app;
    }
    return null;
  }

  /**
   * Removing the key, rather than storing false, makes later reads find it absent.
   */
  final void clearDefaultLayoutFlag()
  {
    SharedPreferences.Editor localEditor = this.mContext.getSharedPreferences("com.teltario.easylauncher.prefs", Context.MODE_PRIVATE).edit();
    localEditor.remove("LAUNCHER_DEF_LAYOUT");
    LauncherProvider.log("setFlagJustLoadedOldDb");
    localEditor.commit();
  }

  final void clearContactInitFlag()
  {
    SharedPreferences.Editor localEditor = this.mContext.getSharedPreferences("com.teltario.easylauncher.prefs", Context.MODE_PRIVATE).edit();
    localEditor.remove("LAUNCHER_INIT_CONTACT");
    localEditor.commit();
  }

  /**
   * A stored true flag marks the contacts table as still needing its initial load.
   */
  final void setContactInitFlag()
  {
    SharedPreferences.Editor localEditor = this.mContext.getSharedPreferences("com.teltario.easylauncher.prefs", Context.MODE_PRIVATE).edit();
    localEditor.putBoolean("LAUNCHER_INIT_CONTACT", true);
    localEditor.commit();
  }

  /**
   * A failed query counts as empty, as does a table with no rows. The URI is used only in the log
   * line.
   */
  static boolean isContactsTableEmpty(SQLiteDatabase paramSQLiteDatabase, Uri paramUri)
  {
    Cursor localCursor = null;
    LauncherProvider.log("isDbEmpty..." + paramSQLiteDatabase + "|" + paramUri);
    try
    {
      localCursor = paramSQLiteDatabase.rawQuery("SELECT name FROM contacts", null);
    }
    catch (Exception localException)
    {
    }
    boolean empty = (localCursor == null) || (localCursor.getCount() == 0);
    if (localCursor != null)
      localCursor.close();
    return empty;
  }

  /**
   * Advances to the first start tag and requires its name to equal firstElementName. Reaching
   * end of document first throws.
   */
  private static final void beginDocument(XmlPullParser parser, String firstElementName)
    throws IOException, XmlPullParserException
  {
    while (true)
    {
      int type = parser.next();
      if ((type == XmlPullParser.START_TAG) || (type == XmlPullParser.END_DOCUMENT))
      {
        if (type != XmlPullParser.START_TAG)
          throw new XmlPullParserException("No start tag found");
        break;
      }
    }
    if (!parser.getName().equals(firstElementName))
      throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() + ", expected " + firstElementName);
  }

  /**
   * Increments before returning, so a stored maximum of 7 yields 8 and leaves 8 stored.
   */
  public final long nextFavoriteId()
  {
    if (this.maxFavoriteId < 0L)
      throw new RuntimeException("Error: max item id was not initialized");
    this.maxFavoriteId = (1L + this.maxFavoriteId);
    return this.maxFavoriteId;
  }

  /**
   * Same rule as nextFavoriteId: a stored maximum of 3 yields 4.
   */
  public final long nextContactId()
  {
    if (this.maxContactId < 0L)
      throw new RuntimeException("Error: max contact item id was not initialized");
    this.maxContactId = (1L + this.maxContactId);
    return this.maxContactId;
  }

  @Override
  public final void onCreate(SQLiteDatabase paramSQLiteDatabase)
  {
    LauncherProvider.log("createing new launcher db");
    // Without voice capability the contacts table is never created, and the contact flag below is
    // left untouched.
    if (LauncherProvider.isVoiceCapable())
    {
      paramSQLiteDatabase.execSQL(contactsTableSql);
    }
    paramSQLiteDatabase.execSQL(favoritesTableSql);
    // An empty favorites table sets LAUNCHER_DEF_LAYOUT; a table with rows removes it.
    if (isFavoritesTableEmpty(paramSQLiteDatabase, FavoritesTable.favoritesUriNoNotify))
    {
      SharedPreferences.Editor editor = this.mContext.getSharedPreferences("com.teltario.easylauncher.prefs", Context.MODE_PRIVATE).edit();
      editor.putBoolean("LAUNCHER_DEF_LAYOUT", true);
      LauncherProvider.log("setFlagLoadFromDefaultXml");
      editor.commit();
    }
    else
    {
      clearDefaultLayoutFlag();
    }

    if (LauncherProvider.isVoiceCapable()) {
      if(isContactsTableEmpty(paramSQLiteDatabase, ContactsTable.contactsUriNoNotify)) {
        setContactInitFlag();
      }
      else
      {
        clearContactInitFlag();
      }
    }
  }

  @Override
  public final void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int oldVersion, int newVersion)
  {
    // Recreate the contacts table when upgrading from version 1
    if ((LauncherProvider.isVoiceCapable()) && (oldVersion < 2))
    {
      // The transaction makes the drop and the recreate apply together. Stored contact rows are
      // discarded, and favorites are not touched.
      paramSQLiteDatabase.beginTransaction();
      paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS contacts");
      paramSQLiteDatabase.execSQL(contactsTableSql);
      paramSQLiteDatabase.setTransactionSuccessful();
      paramSQLiteDatabase.endTransaction();
    }
  }
}
