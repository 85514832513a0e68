/*
 * Resolves icons and labels for activities through the PackageManager, and rasterizes and rescales
 * drawables. The constructor reads icon sizes and three parallel shortcut resource arrays. It also
 * stores the context in a static field that every static helper reads, so an instance must be
 * built before any static method is called. getFullResIcon2 loads an extra-high-density icon and
 * falls back to getIconDrawable or the default icon. It then passes the result through
 * drawableToBitmap and scaleBitmapDrawable to get a square bitmap of the requested width.
 */
package android.support.v4.os;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;

import com.teltario.easylauncher.AsusEasyLauncherApplication;
import com.teltario.easylauncher.ExtAppsInfo;
import com.teltario.easylauncher.R;
import com.teltario.easylauncher.ShortCutInfo;

public class AppIconRetriever {

	private PackageManager mPackageManager;
	/**
	 * Static, so each constructor call replaces the context seen by all static methods.
	 */
	private static Context mContext;

	private static int iconSize;
	private static int asusIconSize;
	private static int fallbackIconSize;

	/**
	 * packageNames, classNames and iconArray are parallel: entry i of each describes the same
	 * shortcut, which findShortcutIndex and getIconResourceId rely on.
	 */
	private String packageNames[];
	private String classNames[];
	private TypedArray iconArray;

	public AppIconRetriever(Context context) {
		mContext = context;
		mPackageManager = mContext.getPackageManager();
		iconSize = context.getResources().getDimensionPixelSize(R.dimen.icon_default_size);
		asusIconSize = context.getResources().getDimensionPixelSize(R.dimen.asus_icon_size);
		fallbackIconSize = context.getResources().getDimensionPixelSize(R.dimen.fallback_icon_size);
		packageNames = context.getResources().getStringArray(R.array.shortcut_packagenames);
		classNames = context.getResources().getStringArray(R.array.shortcut_classnames);
		iconArray = context.getResources().obtainTypedArray(R.array.shortcut_icons);
	}

	// convert drawable to bitmap
	public static Bitmap drawableToBitmap(Drawable drawable) {

		// Bitmap drawables already hold a bitmap and are returned as they are; anything else is
		// drawn onto a new ARGB_8888 bitmap at its intrinsic size.
		if (drawable instanceof BitmapDrawable) {

			return ((BitmapDrawable) drawable).getBitmap();

		} else {

			int width = drawable.getIntrinsicWidth();
			// Drawables without an intrinsic size report -1; clamping to 1 keeps
			// Bitmap.createBitmap from rejecting a zero or negative dimension.
			width = width > 0 ? width : 1;

			int height = drawable.getIntrinsicHeight();
			height = height > 0 ? height : 1;

			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bitmap);

			// A drawable's default bounds are empty, so without this it would draw nothing.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

			drawable.draw(canvas);

			return bitmap;
		}

	}

	// scale bitmapDrawable to specific size
	public static BitmapDrawable scaleBitmapDrawable(BitmapDrawable d, int newHeightPx, int newWidthPx) {

		int previousDensity = d.getBitmap().getDensity();

		int w = d.getBitmap().getWidth();
		int h = d.getBitmap().getHeight();

		if (previousDensity == 0) {

			d.setTargetDensity(mContext.getResources().getDisplayMetrics());
		}

		// X and y factors are separate, so a non-square source is stretched to fit; for example, a
		// 96x96 bitmap with a target of 144 gives 1.5 on both axes.
		float scaleWidth = (float) newWidthPx / w;
		float scaleHeight = (float) newHeightPx / h;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap bit = Bitmap.createBitmap(d.getBitmap(), 0, 0, w, h, matrix,
				true);

		BitmapDrawable dd = new BitmapDrawable(mContext.getResources(), bit);

		return dd;

	}

	// get icon from PackageManager
	public static Drawable getIconDrawable(String packageName, String className) {

		PackageManager pm = mContext.getPackageManager();
		ComponentName cn = new ComponentName(packageName, className);

		Drawable iconDrawable = null;

		try {

			// loadIcon chooses the icon itself with no density requested; a null result leaves the
			// return value null.
			Drawable icon = pm.getActivityInfo(cn, 0).loadIcon(pm);

			if (icon != null) {

				iconDrawable = icon;

			}

		} catch (PackageManager.NameNotFoundException e) {

			Log.w("AsusAppIconRetriever", "getIconDrawable Fail! from package: " + packageName + " class: " + className);
			e.printStackTrace();

			iconDrawable = mContext.getResources().getDrawable(R.drawable.ic_ic_selectapp_defaulticon);
		}

		return iconDrawable;

	}

	// loads the icon through the application's shared icon loader
	public static Drawable getEasyLauncherIcon(String pkgName, String clsName, boolean useFallback, int width) {

		return AsusEasyLauncherApplication.getIconLoader().getFullResIcon2(pkgName, clsName, width);
	}

	public static Parcelable.Creator createParcelableCreator(ParcelableCompatCreatorCallbacks creator) {
		// Class-loader-aware creators exist from API 13 (HONEYCOMB_MR2) on; older releases get the
		// plain creator.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			return new ResultReceiverClassLoaderCreator(creator);
		} else {
			return new ResultReceiverCreator(creator);
		}
	}

	public static String getAppLabel(String pkg, String cls) {

		String appTitle = null;
		ComponentName cn = new ComponentName(pkg, cls);
		PackageManager pm = mContext.getPackageManager();

		try {
			// The stored context must be the application class; any other context throws
			// ClassCastException, which is not caught here.
			AsusEasyLauncherApplication app = (AsusEasyLauncherApplication) mContext;
			appTitle = null;

			// For stk the lookup order is the stored label for the class, then the package, then
			// the shared stklabel key; stk2 skips the class key.
			if (pkg.equals("com.android.stk")) {
				// prefer the stored label of the current stk component
				appTitle = app.getSimPreference(cls);
				if (appTitle == null) {
					appTitle = app.getSimPreference(pkg);
					if (appTitle == null) {
						appTitle = app.getSimPreference("stklabel");
					}
				}
			}
			if (pkg.equals("com.android.stk2")) {
				appTitle = app.getSimPreference(pkg);
				if (appTitle == null) {
					appTitle = app.getSimPreference("stklabel");
				}
			}
			// A missing or empty stored label falls back to the activity's own label, with
			// surrounding whitespace trimmed.
			if (appTitle == null || (appTitle != null && appTitle.equals(""))) {
				// use the activity info to get the label
				appTitle = pm.getActivityInfo(cn, 0).loadLabel(pm).toString().trim();
			}
			return appTitle;
		} catch (PackageManager.NameNotFoundException e) {
			// the activity is not installed; try the external apps below
		}

		Log.d("AsusAppIconRetriever", "UnavailableApp: " + pkg);
		// Only packages reported as external get a label from ExtAppsInfo; for any other package
		// the method returns null.
		if (AsusEasyLauncherApplication.isExternalApp(pkg)) {
			appTitle = ExtAppsInfo.getAppLabel(mContext, pkg);
		}
		return appTitle;
	}

	public int findShortcutIndex(ShortCutInfo info) {

		if (packageNames != null) {

			// Linear search that returns the first i where both names match, or -1; classNames
			// must be at least as long as packageNames.
			for (int i = 0; i < packageNames.length; i++) {

				if (info.getPackageName().equals(packageNames[i])
						&& info.getClassName().equals(classNames[i])) {

					return i;
				}

			}

		}

		return -1;
	}

	// get icon resource from package name and class name
	public Drawable getFullResIcon2(String packageName, String className,
			int width) {

		Drawable iconDrawable = null;
		ComponentName cn = new ComponentName(packageName, className);

		// A zero or negative width means no size was requested: packages under the prefix below
		// get the second dimension, and all others get the default one.
		if (width <= 0) {

			if (packageName.startsWith("com.teltario.")) {

				width = asusIconSize;

			} else {

				width = iconSize;

			}

		}

		try {

			try {

				ActivityInfo info = mPackageManager.getActivityInfo(cn, 0);
				// Loads the icon from the owning app's resources at DENSITY_XXHIGH (480 dpi),
				// whatever the screen density.
				iconDrawable = mPackageManager.getResourcesForApplication(info.applicationInfo).getDrawableForDensity(info.getIconResource(), DisplayMetrics.DENSITY_XXHIGH);

				if (iconDrawable != null) {

					Log.d("AsusAppIconRetriever", "getFullResIcon(" + cn + ") :density: 480 iconSize: " + iconDrawable.getIntrinsicHeight() + " x " + iconDrawable.getIntrinsicWidth() + " to " + width + "x" + width);

				}

			} catch (PackageManager.NameNotFoundException e) {

				// Name-not-found leaves the drawable null, which leads to the default icon at
				// fallbackIconSize below.
				Log.w("AsusAppIconRetriever", cn + "getFullRes Fail because name not found");
				e.printStackTrace();

			} catch (Resources.NotFoundException e) {

				Log.w("AsusAppIconRetriever", cn + "getFullRes Fail because resource not found");
				e.printStackTrace();

				// A missing resource falls back to loadIcon through getIconDrawable, which returns
				// the default icon if the activity is gone.
				iconDrawable = getIconDrawable(packageName, className);

			}

		} catch (Throwable e) {

			// on an unexpected failure only an already loaded non-bitmap icon is returned
			if (iconDrawable == null) {

				mContext.getResources().getDrawable(R.drawable.ic_ic_selectapp_defaulticon);

			} else if (!(iconDrawable instanceof BitmapDrawable)) {

				Drawable realDrawable = new BitmapDrawable(null, drawableToBitmap(iconDrawable));

				return scaleBitmapDrawable((BitmapDrawable) realDrawable, width, width);

			}

			throw e;

		}

		if (iconDrawable == null) {

			// The default icon is cast straight to BitmapDrawable, so that resource must be a
			// bitmap; it is scaled to fallbackIconSize, not to width.
			iconDrawable = mContext.getResources().getDrawable(R.drawable.ic_ic_selectapp_defaulticon);
			width = fallbackIconSize;

			return scaleBitmapDrawable((BitmapDrawable) iconDrawable, width, width);

		}

		// Non-bitmap icons are first rasterized at their intrinsic size, then scaled to width x
		// width.
		if (!(iconDrawable instanceof BitmapDrawable)) {

			Drawable realDrawable = new BitmapDrawable(null, drawableToBitmap(iconDrawable));

			return scaleBitmapDrawable((BitmapDrawable) realDrawable, width, width);

		} else {

			return scaleBitmapDrawable((BitmapDrawable) iconDrawable, width, width);

		}

	}

	public int getIconResourceId(int index) {

		// Returns -1 when the entry at index is not a resource reference.
		return iconArray.getResourceId(index, -1);
	}

}
