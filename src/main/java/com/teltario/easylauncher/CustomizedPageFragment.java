/*
 * Shows one customizable launcher screen as a grid of twelve shortcut slots, stored as rows in a
 * favorites content provider. onCreateView reads the screen's rows into mCustScreenShortCuts,
 * deletes indexes flagged by AppAvailability through deleteSelected, then drops shortcuts to
 * missing packages through removeUninstalledShortcuts, which also draws the grid. The shortcut at
 * list position i is drawn into the views that the parallel id arrays name at index i, and
 * mShortcutCount marks the first empty slot, which shows an add button. onPackagesChanged reruns
 * the removal steps, and onActivityResult inserts a new row and fills the next slot. Edit mode
 * shows checkmarks and tracks the chosen slots in mSelectedItemIndex.
 */
package com.teltario.easylauncher;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomizedPageFragment extends Fragment implements SelectionCallback {
	private static final String TAG = "CustomizedPageFragment";
	/**
	 * Zero-based screen index read from the "customScreen" argument. It is also written as the
	 * "screen" column of new rows.
	 */
	private int mScreenIndex;
	private static int counter = 0;
	/**
	 * Count of filled slots and also the position of the add slot while it is below 12.
	 * deleteSelected and removeUninstalledShortcuts reset it to the list size.
	 */
	int mShortcutCount = 0;
	boolean mEditMode = false;
	/**
	 * Raw list of ShortCutInfo in slot order. A shortcut's position here is the iconIndex that
	 * saveIconIndexes writes back, and the slot whose views draw it.
	 */
	ArrayList mCustScreenShortCuts = new ArrayList(12);
	/**
	 * Slot positions as Integers. In edit mode they are the user's selection, and loadShortcuts
	 * replaces the whole list with the indexes that AppAvailability reports for deletion.
	 */
	ArrayList mSelectedItemIndex = new ArrayList(12);
	Context mContext;
	private  View mRootView;
	private LinearLayout mShortcutContainer;
	private View mDoneButton;
	private TextView mDeleteButton;
	/**
	 * mItemIds, mNameViewIds, mIconViewIds and mDeleteMarks are parallel by slot: entry i of each
	 * names the container, label, icon and checkmark view of slot i, for i from 0 to 11.
	 */
	private int[] mItemIds = new int[] { R.id.shortcut1, R.id.shortcut2, R.id.shortcut3,
	  R.id.shortcut4, R.id.shortcut5, R.id.shortcut6, R.id.shortcut7, R.id.shortcut8,
	  R.id.shortcut9, R.id.shortcut10, R.id.shortcut11, R.id.shortcut12 };
	private int[] mNameViewIds = new int[] { R.id.shortcut1_name, R.id.shortcut2_name,
	  R.id.shortcut3_name, R.id.shortcut4_name, R.id.shortcut5_name,
	  R.id.shortcut6_name, R.id.shortcut7_name, R.id.shortcut8_name,
	  R.id.shortcut9_name, R.id.shortcut10_name, R.id.shortcut11_name,
	  R.id.shortcut12_name };
	private int[] mIconViewIds = new int[] { R.id.shortcut1_icon, R.id.shortcut2_icon,
	  R.id.shortcut3_icon, R.id.shortcut4_icon, R.id.shortcut5_icon,
	  R.id.shortcut6_icon, R.id.shortcut7_icon, R.id.shortcut8_icon,
	  R.id.shortcut9_icon, R.id.shortcut10_icon, R.id.shortcut11_icon,
	  R.id.shortcut12_icon };
	int[] mDeleteMarks = new int[] { R.id.shortcut1_img, R.id.shortcut2_img,
	  R.id.shortcut3_img, R.id.shortcut4_img, R.id.shortcut5_img,
	  R.id.shortcut6_img, R.id.shortcut7_img, R.id.shortcut8_img,
	  R.id.shortcut9_img, R.id.shortcut10_img, R.id.shortcut11_img,
	  R.id.shortcut12_img };
	/**
	 * Prefix for the edit-mode hint. The shown text appends the selection count in parentheses,
	 * such as "(0)" or "(3)".
	 */
	String mHintText;
	/**
	 * Looks inside the inflated layout, so it can only be used after onCreateView has assigned
	 * mRootView.
	 */
	final View findView(int id)
	{
	  return mRootView.findViewById(id);
	}
	
	/**
	 * Stores num and also num - 1 as "customScreen", so screen number 1 becomes index 0 in
	 * onCreate. getScreenNumber adds the 1 back.
	 */
	public static CustomizedPageFragment newInstance(int num) {
		CustomizedPageFragment f = new CustomizedPageFragment();
		Bundle args = new Bundle();
		args.putInt("num", num);
		args.putInt("customScreen", num-1);
		f.setArguments(args);

		return f;
	}

	  /**
	   * itemIndex must be 0..11. Disabled slots use INVISIBLE rather than GONE, so the grid
	   * keeps its shape.
	   */
	  private void setItemEnabled(int itemIndex, boolean enable)
	  {
	    ImageView imgIcon = (ImageView)findView(this.mIconViewIds[itemIndex]);
	    TextView tvName = (TextView)findView(this.mNameViewIds[itemIndex]);
	    findView(this.mItemIds[itemIndex]).setClickable(enable);
	    imgIcon.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	    tvName.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	  }
	
	  /**
	   * Writes each shortcut's current list position as its iconIndex, one provider update per
	   * shortcut. This closes the gaps left by removals: with three shortcuts and slot 1 deleted,
	   * the former slot 2 is saved with iconIndex 1.
	   */
	  private void saveIconIndexes()
	  {
	    for (int i = 0; i < this.mCustScreenShortCuts.size(); ++i)
	    {
	      ShortCutInfo scInfo = (ShortCutInfo)this.mCustScreenShortCuts.get(i);
	      ContentResolver cr = this.mContext.getContentResolver();
	      ContentValues values = new ContentValues();
	      values.put("iconIndex", Integer.valueOf(i));
	      cr.update(FavoritesTable.buildFavoriteUri(scInfo.mId, true), values, null, null);
	    }
	  }
	  /**
	   * Shows the counter container again and hides the checkmarks through setEditMode(false).
	   * Emptying the selection and resetting the hint to "(0)" means the next edit session starts
	   * with nothing selected.
	   */
	  final void exitEditMode()
	  {
	    findView(R.id.shortcutCounterContainer).setVisibility(View.VISIBLE);
	    setEditMode(false);
	    findView(R.id.edit_mode_header).setVisibility(View.GONE);
	    this.mSelectedItemIndex.clear();
	    ((TextView)findView(R.id.edit_mode_hint_text)).setText(this.mHintText + "(0)");
	  }
	  
	/**
	 * Leaves filled slots as they are. Slot mShortcutCount becomes the enabled add button, and
	 * every later slot is hidden. With a count of 3, slot 3 shows the add icon and label and slots
	 * 4 to 11 are disabled. With 12 shortcuts nothing changes.
	 */
	private void updateAddButtons() {
		if (mShortcutCount < 12) {
			for (int i = mShortcutCount; i < 12; i++) {
				if (i > mShortcutCount)
					setItemEnabled(i, false);
				else if (i == mShortcutCount) {
					ImageView imgView = (ImageView) findView(this.mIconViewIds[i]);
					TextView txtView = (TextView) findView(this.mNameViewIds[i]);
					imgView.setImageResource(R.drawable.shortcut_add);
					txtView.setText(R.string.shortcut_screen_btn);
					setItemEnabled(i, true);
				} else
					setItemEnabled(i, true);
			}
		}
	}

	  /**
	   * Deletes the shortcuts at the indexes in mSelectedItemIndex from both the provider and the
	   * list, then redraws the grid and saves the new positions.
	   */
	  final void deleteSelected()
	  {
	    if (this.mSelectedItemIndex.size() > 1)
	    {
	      // An ascending sort followed by a walk from the end removes the highest index first.
	      // Each removal then leaves the lower indexes still to be removed in place: {1,4} removes
	      // 4, then 1.
	      Collections.sort(this.mSelectedItemIndex);
	    }

	    int currentCount = this.mCustScreenShortCuts.size();
	    int deleteIndex = 0;
	    int i = this.mSelectedItemIndex.size() - 1;
	    while (i >= 0)
	    {
	      deleteIndex = ((Integer)this.mSelectedItemIndex.get(i)).intValue();
	      // An index at or past the original list size is logged and skipped rather than thrown.
	      if (currentCount > deleteIndex)
	      {
	        deleteShortcutFromDb((ShortCutInfo)this.mCustScreenShortCuts.get(deleteIndex));
	        this.mCustScreenShortCuts.remove(deleteIndex);
	      }
	      else
	      {
	    	Log.d(TAG, "deleteIndex out of mCustScreenShortCuts's bound");
	      }
	      --i;
	    }

	    // A mismatch between the removed count and the number of selected indexes is only logged.
	    if (currentCount - this.mCustScreenShortCuts.size() != this.mSelectedItemIndex.size())
	    {
	    	Log.d(TAG, "ShorcutSize is not match after do delete shortcut");
	    }

	    this.mSelectedItemIndex.clear();
	    ((TextView)findView(R.id.edit_mode_hint_text)).setText(this.mHintText + "(0)");
	    // Computed before mShortcutCount is updated, because it needs the old count. With 5 slots
	    // shown and 3 left, the checkmarks of slots 3 and 4 are hidden and reset to unchecked.
	    int removeCounter = this.mShortcutCount - this.mCustScreenShortCuts.size();
	    if ((this.mEditMode) && (removeCounter > 0))
	    {
	      for (i = 0; i < removeCounter; ++i)
	      {
	        try
	        {
	          ImageView imgView = (ImageView)findView(this.mDeleteMarks[(this.mCustScreenShortCuts.size() + i)]);
	          imgView.setVisibility(View.GONE);
	          imgView.setImageResource(R.drawable.btn_check_off_disable_holo_dark);
	        }
	        catch (Exception e)
	        {
	          // Any exception while looking up a checkmark is logged and ends the loop.
	          Log.d(TAG, e.getMessage());
	          break;
	        }
	      }
	    }
	    this.mShortcutCount = this.mCustScreenShortCuts.size();
	    // Redraws every remaining slot. The icon loader's resource is used when findShortcutIndex
	    // finds one; otherwise a drawable comes from getEasyLauncherIcon. If that is null, the
	    // slot keeps its previous image and an error is logged.
	    for (i = 0; i < this.mCustScreenShortCuts.size(); ++i)
	    {
	      ImageView imgIcon = (ImageView)findView(this.mIconViewIds[i]);
	      TextView tvName = (TextView)findView(this.mNameViewIds[i]);
	      int iconIndex = AsusEasyLauncherApplication.getIconLoader().findShortcutIndex((ShortCutInfo)this.mCustScreenShortCuts.get(i));
	      if (iconIndex >= 0)
	        imgIcon.setImageResource(AsusEasyLauncherApplication.getIconLoader().getIconResourceId(iconIndex));
	      else {
	        Drawable icon = AsusEasyLauncherApplication.getIconLoader().getEasyLauncherIcon(((ShortCutInfo)this.mCustScreenShortCuts.get(i)).mPackageName, ((ShortCutInfo)this.mCustScreenShortCuts.get(i)).mClassName, true, -1);

	        if (icon != null)
	          imgIcon.setImageDrawable(icon);
	        else {
	          Log.e(TAG, "Cannot find drawable icon when called doDeleteApps");
	        }
	      }
	      tvName.setText(getAppLabel(((ShortCutInfo)this.mCustScreenShortCuts.get(i)).mPackageName, ((ShortCutInfo)this.mCustScreenShortCuts.get(i)).mClassName));
	    }

	    // updateAddButtons turns the first freed slot into the add button. saveIconIndexes then
	    // persists the shifted positions.
	    updateAddButtons();
	    saveIconIndexes();
	  }

	  /**
	   * Replaces any current selection with the indexes that AppAvailability flags for this
	   * screen, with 12 as the limit. It deletes them only when there are some. deleteSelected
	   * empties the list afterwards.
	   */
	  private void loadShortcuts()
	  {
		  mSelectedItemIndex = AppAvailability.getDeleteIndexes(mContext, mScreenIndex,12);

	    if (mSelectedItemIndex.size() > 0) {
	      deleteSelected();
	    }
	  }

	  private static String getAppLabel(String packageName, String className)
	  {
	    return AsusEasyLauncherApplication.getIconLoader().getAppLabel(packageName, className);
	  }

	  private void deleteShortcutFromDb(ShortCutInfo info)
	  {
	    // Unlike the update in saveIconIndexes, this builds the row URI with false as the second
	    // argument.
	    Uri itemUri = FavoritesTable.buildFavoriteUri(info.mId, false);
	    mContext.getContentResolver().delete(itemUri, null, null);
	  }

	  /**
	   * Removes the given indexes plus every other shortcut whose package is not installed, from
	   * both the list and the database. A null argument means no indexes were given. In edit mode the
	   * user's selection is remapped to follow the shortcuts that remain.
	   */
	  private void removeUninstalledShortcuts(ArrayList selectedIndexes)
	  {
	    if (selectedIndexes == null) {
	      selectedIndexes = new ArrayList();
	    }

	    // Adds the index of each shortcut whose package isPackageInstalled reports missing,
	    // skipping indexes the caller already passed. This keeps the same index from appearing
	    // twice.
	    for (int i = 0; i < this.mCustScreenShortCuts.size(); ++i)
	    {
	      if (!isPackageInstalled(((ShortCutInfo)this.mCustScreenShortCuts.get(i)).mPackageName) && !selectedIndexes.contains(i))
	      {
	        selectedIndexes.add(Integer.valueOf(i));
	      }
	    }

	    if (selectedIndexes.size() > 0) {
	      if (selectedIndexes.size() > 1)
	      {
	        Collections.sort(selectedIndexes);
	      }

	      if (this.mEditMode)
	      {
	        Collections.sort(this.mSelectedItemIndex);
	        // Mark selected items that are about to be removed with -1
	        for (int i = 0; i < selectedIndexes.size(); ++i)
	        {
	          int selectedIndex = ((Integer)selectedIndexes.get(i)).intValue();

	          if (this.mSelectedItemIndex.contains(selectedIndex))
	          {
	            int replaceIndex = this.mSelectedItemIndex.indexOf(selectedIndex);
	            this.mSelectedItemIndex.set(replaceIndex, Integer.valueOf(-1));
	          }
	        }
	        // Shift the remaining selections down by the number of removed slots before them
	        for (int i = this.mSelectedItemIndex.size() - 1; i >= 0; --i)
	        {
	          // Example: {1,-1,5} with slots 0 and 3 removed turns 1 into 0 and 5 into 3, giving
	          // {0,3} once the -1 entries are dropped.
	          int selectedIndex = ((Integer)this.mSelectedItemIndex.get(i)).intValue();
	          int offset = 0;
	          for (int j = 0; j < selectedIndexes.size(); ++j)
	          {
	            if (((Integer)selectedIndexes.get(j)).intValue() < selectedIndex)
	              ++offset;
	          }
	          // A slot with no removed index below it keeps its position.
	          if ((offset <= 0) || (((Integer)this.mSelectedItemIndex.get(i)).intValue() < 0))
	            continue;
	          this.mSelectedItemIndex.set(i, selectedIndex - offset);
	        }

	        // Walks backwards so that removing a -1 entry does not skip the entry after it.
	        for (int i = this.mSelectedItemIndex.size() - 1; i >= 0; --i)
	        {
	          if (((Integer)this.mSelectedItemIndex.get(i)).equals(Integer.valueOf(-1)))
	          {
	            this.mSelectedItemIndex.remove(i);
	          }
	        }
	        // Hides the checkmarks of all slots filled before the removal. They are shown again
	        // for the surviving slots once the list has shrunk.
	        if (this.mShortcutCount > 0)
	        {
	          for (int i = 0; i < 12; ++i)
	          {
	            ImageView imgView = (ImageView)findView(this.mDeleteMarks[i]);
	            if ((imgView == null) || (i >= this.mShortcutCount))
	              continue;
	            imgView.setVisibility(View.GONE);
	            imgView.setImageResource(R.drawable.btn_check_off_disable_holo_dark);
	          }
	        }
	      }

	    }

	    // Removes from the highest index down, as in deleteSelected, so positions still to be
	    // removed stay valid. Out-of-range indexes are logged and skipped.
	    for (int i = selectedIndexes.size() - 1; i >= 0; --i)
	    {
	      int deleteIndex = ((Integer)selectedIndexes.get(i)).intValue();
	      if (this.mCustScreenShortCuts.size() > deleteIndex)
	      {
	        deleteShortcutFromDb((ShortCutInfo)this.mCustScreenShortCuts.get(deleteIndex));
	        this.mCustScreenShortCuts.remove(deleteIndex);
	      }
	      else
	      {
	    	Log.d(TAG, "deleteIndex out of mCustScreenShortCuts's bound");
	      }

	    }

	    // Empties the caller's list in place, since the argument is the same list the caller
	    // passed in.
	    selectedIndexes.clear();
	    this.mShortcutCount = this.mCustScreenShortCuts.size();
	    // Redraws the surviving slots the same way as deleteSelected. This also redraws when no
	    // index was removed, so onCreateView relies on this call to draw the grid at all.
	    for (int i = 0; i < this.mCustScreenShortCuts.size(); ++i)
	    {
	      ImageView imgIcon = (ImageView)findView(this.mIconViewIds[i]);
	      TextView tvName = (TextView)findView(this.mNameViewIds[i]);
	      int iconIndex = AsusEasyLauncherApplication.getIconLoader().findShortcutIndex((ShortCutInfo)this.mCustScreenShortCuts.get(i));
	      if (iconIndex >= 0)
	        imgIcon.setImageResource(AsusEasyLauncherApplication.getIconLoader().getIconResourceId(iconIndex));
	      else
	      {
	        Drawable icon = AsusEasyLauncherApplication.getIconLoader().getEasyLauncherIcon(((ShortCutInfo)this.mCustScreenShortCuts.get(i)).mPackageName, ((ShortCutInfo)this.mCustScreenShortCuts.get(i)).mClassName, true, -1);

	        if (icon != null)
	          imgIcon.setImageDrawable(icon);
	        else {
	          Log.e(TAG, "Cannot find drawable icon when called checkAppIsExist");
	        }
	      }
	      tvName.setText(getAppLabel(((ShortCutInfo)this.mCustScreenShortCuts.get(i)).mPackageName, ((ShortCutInfo)this.mCustScreenShortCuts.get(i)).mClassName));
	    }

	    // updateAddButtons enables the add slot. In edit mode it is disabled again further down,
	    // so the add button stays hidden while editing.
	    updateAddButtons();
	    if (this.mEditMode)
	    {
	      if (this.mShortcutCount > 0)
	      {
	        // Shows an unchecked mark on every filled slot, then checks the remapped selections.
	        // The hint shows their count, for example "(2)".
	        for (int i = 0; i < 12; ++i)
	        {
	          ImageView imgView = (ImageView)findView(this.mDeleteMarks[i]);
	          if ((imgView == null) || (i >= this.mShortcutCount))
	            continue;
	          imgView.setVisibility(View.VISIBLE);
	          imgView.setImageResource(R.drawable.btn_check_off_disable_holo_dark);
	        }

	        for (int i = 0; i < this.mSelectedItemIndex.size(); ++i)
	        {
	          int selectedId = ((Integer)this.mSelectedItemIndex.get(i)).intValue();
	          ImageView imgView = (ImageView)findView(this.mDeleteMarks[selectedId]);
	          imgView.setImageResource(R.drawable.btn_check_on_holo_dark);
	        }
	        ((TextView)findView(R.id.edit_mode_hint_text)).setText(this.mHintText + "(" + this.mSelectedItemIndex.size() + ")");

	        if ((this.mShortcutCount >= 0) && (this.mShortcutCount < 12))
	          setItemEnabled(this.mShortcutCount, false);
	      }
	      else {
	        // With no shortcuts left there is nothing to edit, so edit mode ends.
	        exitEditMode();
	      }
	    }
	  }

	/**
	 * The flag is set first. Then the checkmarks of filled slots are shown or hidden, always reset
	 * to unchecked, so entering or leaving edit mode discards visible selections. The add slot is
	 * disabled while editing and re-enabled on leaving. With 12 shortcuts there is no add slot to
	 * change.
	 */
	final void setEditMode(boolean mode)
	{
	    this.mEditMode = mode;
	    if (this.mShortcutCount > 0)
	    {
	      for (int i = 0; i < 12; ++i)
	      {
	        ImageView imgView = (ImageView)findView(this.mDeleteMarks[i]);
	        if ((imgView == null) || (i >= this.mShortcutCount))
	          continue;
	        imgView.setVisibility(mode ? View.VISIBLE : View.GONE);
	        imgView.setImageResource(R.drawable.btn_check_off_disable_holo_dark);
	      }

	    }

	    if ((this.mShortcutCount >= 0) && (this.mShortcutCount < 12))
	      setItemEnabled(this.mShortcutCount, !mode);
	}
	
	  /**
	   * A package counts as installed when PackageManager knows it. If PackageManager throws
	   * NameNotFoundException, the answer comes from ExtAppsInfo.isExtAppInstalled instead.
	   */
	  private boolean isPackageInstalled(String packageName)
	  {
	    PackageManager pm = this.mContext.getPackageManager();
	    boolean installed = false;
	    try
	    {
	      PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
	      if (pi != null)
	        installed = true;
	      else
	        installed = false;
	    }
	    catch (PackageManager.NameNotFoundException e)
	    {
	      installed = ExtAppsInfo.isExtAppInstalled(this.mContext, packageName);
	    }
	    return installed;
	  }

	@Override
	public void onPackagesChanged(String[] packageNames, int op) {
		ArrayList uninstalledShortcutIndices = new ArrayList();
		if (op == 2) {
		      for (int i = 0; i < packageNames.length; ++i)
		      {
		        String packageName = packageNames[i];
		        PackageManager packageManager = this.mContext.getPackageManager();
		        Intent mainIntent = new Intent("android.intent.action.MAIN", null);
		        mainIntent.addCategory("android.intent.category.LAUNCHER");
		        mainIntent.setPackage(packageName);
		        List<ResolveInfo> resolveApps = packageManager.queryIntentActivities(mainIntent, 0);
		        if (resolveApps == null) {
		          resolveApps = new ArrayList<ResolveInfo>();
		        }

		        if (resolveApps.size() == 0)
		        {
		          for (int j = this.mCustScreenShortCuts.size() - 1; j >= 0; --j)
		          {
		            if (((ShortCutInfo)this.mCustScreenShortCuts.get(j)).mPackageName.equals(packageName))
		            {
		              uninstalledShortcutIndices.add(Integer.valueOf(j));
		            }
		          }
		        }
		      }
	    }
		
		if (op == 6) {
			loadShortcuts();
	    }
		removeUninstalledShortcuts(uninstalledShortcutIndices);
	}

	/**
	 * Does nothing outside edit mode, so it is safe to call repeatedly.
	 */
	public void cancelEdit() {
		if (this.mEditMode) {
			exitEditMode();
		}
	}

	/**
	 * Converts the zero-based index back to the number given to newInstance.
	 */
	public int getScreenNumber() {
		return mScreenIndex + 1;
	}

	/**
	 * The request code of the app picker, the one onActivityResult accepts.
	 */
	static int getSelectAppRequestCode() {
		return 0;
	}

	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data)
	  {
	    super.onActivityResult(requestCode, resultCode, data);

	    // Only request 0 with RESULT_OK and non-null extras adds a shortcut.
	    if (requestCode == 0)
	      if (resultCode == Activity.RESULT_OK) {
	        // The picked app's package and class arrive as bundle extras under the keys read
	        // below.
	        Bundle bundle = data.getExtras();

	        if (bundle != null)
	        {
	          String selectedAppPackageName = bundle.getString("selected_app_package_name");
	          String selectedAppClassName = bundle.getString("selected_app_class_name");

	          if (this.mCustScreenShortCuts.size() > 12) {
	        	  Log.d(TAG, "add more than 12 shortcuts when calling updateShortcutInfo");
	          } else {
	            // The new shortcut takes over the current add slot at position mShortcutCount.
	            ImageView imgIcon = (ImageView)findView(this.mIconViewIds[this.mShortcutCount]);
	            TextView tvName = (TextView)findView(this.mNameViewIds[this.mShortcutCount]);
	            int oldSize = this.mCustScreenShortCuts.size();
	            ContentResolver cr = this.mContext.getContentResolver();

	            // The same generated id becomes the row's _id and the in-memory ShortCutInfo's id.
	            // Later update and delete URIs built from mId therefore address this row.
	            long tempId = AppAvailability.getInstance().generateNewId();

	            // The slot position is stored as iconIndex, matching what saveIconIndexes would
	            // write for this position.
	            int iconIndex = this.mShortcutCount;
	            ContentValues values = new ContentValues();
	            values.put("_id", Long.valueOf(tempId));
	            values.put("packageName", selectedAppPackageName);
	            values.put("className", selectedAppClassName);
	            values.put("screen", Integer.valueOf(mScreenIndex));
	            values.put("iconIndex", Integer.valueOf(iconIndex));
	            cr.insert(FavoritesTable.CONTENT_URI, values);

	            this.mCustScreenShortCuts.add(new ShortCutInfo(tempId, selectedAppPackageName, selectedAppClassName, mScreenIndex, iconIndex));

	            if (this.mCustScreenShortCuts.size() - oldSize != 1) {
	              Log.d(TAG, "Add more than 1 shortcuts at once");
	            }

	            // Requires the list size to have equalled mShortcutCount before the add, so that
	            // the new entry sits at index mShortcutCount.
	            int iconIdx = AsusEasyLauncherApplication.getIconLoader().findShortcutIndex((ShortCutInfo)this.mCustScreenShortCuts.get(this.mShortcutCount));

	            if (iconIdx >= 0)
	              imgIcon.setImageResource(AsusEasyLauncherApplication.getIconLoader().getIconResourceId(iconIdx));
	            else {
	              Drawable icon = AsusEasyLauncherApplication.getIconLoader().getEasyLauncherIcon(selectedAppPackageName, selectedAppClassName, true, -1);

	              if (icon != null)
	                imgIcon.setImageDrawable(icon);
	              else {
	                Log.e(TAG, "Cannot find drawable icon when called updateShortcutInfo");
	              }
	            }
	            tvName.setText(getAppLabel(selectedAppPackageName, selectedAppClassName));

	            // The following slot becomes the new add button unless the grid is now full. Going
	            // from 11 to 12 shortcuts leaves no add slot.
	            ++this.mShortcutCount;

	            if (this.mShortcutCount < 12) {
	              ImageView imgView = (ImageView)findView(this.mIconViewIds[this.mShortcutCount]);
	              TextView txtView = (TextView)findView(this.mNameViewIds[this.mShortcutCount]);

	              setItemEnabled(this.mShortcutCount, true);

	              imgView.setImageResource(R.drawable.shortcut_add);
	              txtView.setText(R.string.shortcut_screen_btn);
	            }
	          }
	        }
	      }
	  }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is kept rather than the activity. onPackagesChanged and provider
		// calls go through it.
		mContext = getActivity().getApplicationContext();
		mScreenIndex = getArguments().getInt("customScreen");
		// From here on, package changes reach onPackagesChanged.
		ExtAppsInfo.registerCallback(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root must be assigned first, because findView and all later drawing look inside it.
		mRootView = inflater.inflate(R.layout.fragment_shortcut_grid, container, false);

		mHintText = getResources().getString(R.string.edit_mode_hint);
		mShortcutContainer = ((LinearLayout)mRootView.findViewById(R.id.shortcutContainer));
		mDoneButton = findView(R.id.main_edit_done);
	    mDeleteButton = ((TextView)mRootView.findViewById(R.id.delete_app_id));
	    ((TextView)findView(R.id.edit_mode_hint_text)).setText(this.mHintText + "(0)");

		findView(R.id.shortcutCounterContainer).setOnClickListener(new AddButtonClickListener(this));
		findView(R.id.delete_app_id).setOnClickListener(new EditButtonClickListener(this));
		((TextView)findView(R.id.edit_mode_hint_text)).setOnClickListener(new DeleteButtonClickListener(this));
		this.mDoneButton.setOnClickListener(new DoneButtonClickListener(this));

		// Each slot's listener receives its slot index, so clicks map to the same position as
		// mCustScreenShortCuts.
		for (int i = 0; i < 12; ++i)
		{
			findView(this.mItemIds[i]).setOnClickListener(new PageIconClickListener(this, i));
		}
		// Fills the list with this screen's shortcuts, passing 12 as the limit. Flagged indexes
		// are then deleted, and removeUninstalledShortcuts(null) drops missing packages and draws
		// every slot, including the add button.
		AppAvailability.loadShortcuts(this.mContext, this.mScreenIndex, this.mCustScreenShortCuts, 12);

		loadShortcuts();
		removeUninstalledShortcuts(null);
		return mRootView;
	}




	@Override
	public void onResume() {
		super.onResume();
		String backgroundColor = "allapp_button_state";
		String mainButtonEditState = "main_edit_state";
		String editStateDelId = "delete_btn_state";
		SharedPreferences sharePref = mContext.getSharedPreferences("ColorData",
				Context.MODE_PRIVATE);
		// The stored "COLOR" string, or the default resource, must be a format Color.parseColor
		// accepts, such as #RRGGBB; otherwise parseColor throws IllegalArgumentException.
		String color = sharePref.getString("COLOR", getResources()
				.getString(R.string.background_color_default));
        this.mShortcutContainer.setBackgroundColor(Color.parseColor(color));
        // When the background equals the gray color resource, the "_gray" style names are used for
        // all three button groups.
        if (color.equals(getResources()
        		.getString(R.string.background_color_gray))) {
	        	backgroundColor = "allapp_button_state_gray";
	        	mainButtonEditState = "main_edit_state_gray";
	        	editStateDelId =  "delete_btn_state_gray";
        }
        // Each button gets a preference key and a style name. The done and delete buttons share
        // one pair, while the hint text and edit layout get their own.
        LoaderCustom.applyButtonBackground(mContext,this.mDoneButton,sharePref,"BUTTON_STATE_NEW",backgroundColor);
        LoaderCustom.applyButtonBackground(mContext,this.mDeleteButton,sharePref,"BUTTON_STATE_NEW",backgroundColor);
        LoaderCustom.applyButtonBackground(mContext,findView(R.id.edit_mode_hint_text),sharePref,"DEL_BUTTON_STATE_NEW",editStateDelId);
        LoaderCustom.applyButtonBackground(mContext,findView(R.id.main_edit_layout),sharePref,"EDIT_STATE_NEW",mainButtonEditState);
	}
}
