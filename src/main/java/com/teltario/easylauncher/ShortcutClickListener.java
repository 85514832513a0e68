/*
 * Handles a click on shortcut slot shortcutId. In edit mode it toggles that slot's deletion mark.
 * Otherwise, the slot just after the last shortcut opens app selection, filled slots launch their
 * app, and any later slot only logs.
 */
package com.teltario.easylauncher;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class ShortcutClickListener implements View.OnClickListener {
	private MainPageFragment mFragment;
	private int shortcutId;
    
    ShortcutClickListener(MainPageFragment fragment, int id) {
    	mFragment = fragment;
    	shortcutId = id;
    }
    
    @Override
    public final void onClick(View v) {
        if (mFragment.editMode) {
        	ImageView deleteIcon = (ImageView) mFragment.findViewById(mFragment.deleteIconIds[shortcutId]);
            // Only filled slots can be marked, and the delete icon view must exist.
            if (deleteIcon != null && mFragment.shortcutCount > shortcutId) {
                if (mFragment.deleteIndexes.contains(shortcutId)) {
                    deleteIcon.setImageResource(R.drawable.suw_check_box_outline);
                    // Removal passes an Integer so that List.remove removes by value, not by
                    // index. The Done label then shows the mark count, for example titleText
                    // followed by (2) for two marks.
                    mFragment.deleteIndexes.remove(Integer.valueOf(shortcutId));
                    ((TextView) mFragment.findViewById(R.id.delDoneBtn)).setText(mFragment.titleText + "(" + mFragment.deleteIndexes.size() + ")");
                    return;
                } else {
                    deleteIcon.setImageResource(R.drawable.suw_checked_box);
                    mFragment.deleteIndexes.add(Integer.valueOf(shortcutId));
                    ((TextView) mFragment.findViewById(R.id.delDoneBtn)).setText(mFragment.titleText + "(" + mFragment.deleteIndexes.size() + ")");
                    return;
                }
            }
            return;
        } else if (shortcutId == mFragment.shortcutCount) {
            Intent selectApps = new Intent(mFragment.mContext, LoaderCustom.class);
            selectApps.putExtra("select_apps", true);
            selectApps.putParcelableArrayListExtra("customized_apps_list", mFragment.shortCuts);
            selectApps.putExtra("call_more_apps", true);
            mFragment.startActivityForResult(selectApps, MainPageFragment.getSelectAppRequestCode());
            return;
        } else if (shortcutId < mFragment.shortcutCount) {
            // An empty list is first filled from the application's items, so the index lookup
            // below has data.
            if (mFragment.shortCuts.size() == 0) {
                mFragment.shortCuts.addAll(((AsusEasyLauncherApplication) mFragment.mContext).getItems());
            }
            ((AsusEasyLauncherApplication) mFragment.mContext).launchComponent(((ShortCutInfo) mFragment.shortCuts.get(shortcutId)).mPackageName, ((ShortCutInfo) mFragment.shortCuts.get(shortcutId)).mClassName);
            return;
        } else {
            Log.d("MainPageFragment", "Empty ShortcutId:" + shortcutId + " icon has pressed? do nothing");
            return;
        }
    }
}
