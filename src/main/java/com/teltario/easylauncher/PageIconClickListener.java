package com.teltario.easylauncher;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Click handler for one icon slot on a customized page. The index is the slot position and is
 * compared against the fragment's shortcutCount.
 */
final class PageIconClickListener
  implements View.OnClickListener
{
  private CustomizedPageFragment fragment;
  private int index;

  PageIconClickListener(CustomizedPageFragment paramCustomizedPageFragment, int paramInt)
  {
    this.fragment = paramCustomizedPageFragment;
    this.index = paramInt;
  }

  @Override
  public final void onClick(View paramView)
  {
    // In edit mode a click only toggles selection. It never launches an app or opens the picker.
    if (this.fragment.editMode)
    {
      ImageView localImageView = (ImageView)this.fragment.findView(this.fragment.deleteMarkIds[this.index]);
      // Slots at or past shortcutCount hold no shortcut, so they cannot be selected.
      if ((localImageView != null) && (this.fragment.shortcutCount > this.index))
      {
        // Toggles the slot and refreshes the title with the new selection count, e.g. "title(2)".
        if (this.fragment.selectedIndexes.contains(Integer.valueOf(this.index)))
        {
          localImageView.setImageResource(2130837508);
          this.fragment.selectedIndexes.remove(Integer.valueOf(this.index));
          ((TextView)this.fragment.findView(2131689622)).setText(this.fragment.title + "(" + this.fragment.selectedIndexes.size() + ")");
        }
        else
        {
          localImageView.setImageResource(2130837509);
          this.fragment.selectedIndexes.add(Integer.valueOf(this.index));
          ((TextView)this.fragment.findView(2131689622)).setText(this.fragment.title + "(" + this.fragment.selectedIndexes.size() + ")");
        }
      }
      return;
    }
    // The slot right after the last shortcut opens the app picker and passes it the current
    // shortcut list.
    if (this.index == this.fragment.shortcutCount)
    {
      Intent localIntent = new Intent(this.fragment.mContext, LoaderCustom.class);
      localIntent.putExtra("select_apps", true);
      localIntent.putParcelableArrayListExtra("customized_apps_list", this.fragment.shortCuts);
      localIntent.putExtra("call_more_apps", true);
      this.fragment.startActivityForResult(localIntent, CustomizedPageFragment.access$900());
      return;
    }
    // Filled slots launch their stored package and class.
    if (this.index < this.fragment.shortcutCount)
    {
      ((AsusEasyLauncherApplication)this.fragment.mContext).launchComponent(((ShortCutInfo)this.fragment.shortCuts.get(this.index)).mPackageName, ((ShortCutInfo)this.fragment.shortCuts.get(this.index)).mClassName);
      return;
    }
    // Slots beyond the picker slot are empty and ignored.
    Log.d("CustomizedPageFragment", "Empty ShortcutId:" + this.index + " icon has pressed? do nothing");
  }
}
