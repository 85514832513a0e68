/*
 * Handles a tap on one icon slot of a CustomizedPageFragment, identified by its index. In edit
 * mode the tap toggles that slot's selection for deletion, swaps its mark image and shows the
 * selected count in the hint text. Outside edit mode, the slot right after the last shortcut opens
 * the app picker, a filled slot launches its shortcut's component, and any later slot only logs.
 */
package com.teltario.easylauncher;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class PageIconClickListener
  implements View.OnClickListener
{
  private CustomizedPageFragment fragment;
  private int index;

  PageIconClickListener(CustomizedPageFragment fragment, int index)
  {
    this.fragment = fragment;
    this.index = index;
  }

  @Override
  public final void onClick(View v)
  {
    if (this.fragment.mEditMode)
    {
      ImageView deleteMark = (ImageView)this.fragment.findView(this.fragment.mDeleteMarks[this.index]);
      // Only filled slots can be selected. With 3 shortcuts, slots 0 to 2 toggle, while slot 3 or
      // a slot without a mark does nothing in edit mode.
      if ((deleteMark != null) && (this.fragment.mShortcutCount > this.index))
      {
        if (this.fragment.mSelectedItemIndex.contains(Integer.valueOf(this.index)))
        {
          deleteMark.setImageResource(2130837508);
          this.fragment.mSelectedItemIndex.remove(Integer.valueOf(this.index));
          ((TextView)this.fragment.findView(2131689622)).setText(this.fragment.mHintText + "(" + this.fragment.mSelectedItemIndex.size() + ")");
        }
        else
        {
          deleteMark.setImageResource(2130837509);
          this.fragment.mSelectedItemIndex.add(Integer.valueOf(this.index));
          ((TextView)this.fragment.findView(2131689622)).setText(this.fragment.mHintText + "(" + this.fragment.mSelectedItemIndex.size() + ")");
        }
      }
      return;
    }
    // With 3 shortcuts, index 3 is the add slot. The current shortcut list goes to the picker with
    // the request so the result can be matched to this page.
    if (this.index == this.fragment.mShortcutCount)
    {
      Intent intent = new Intent(this.fragment.mContext, LoaderCustom.class);
      intent.putExtra("select_apps", true);
      intent.putParcelableArrayListExtra("customized_apps_list", this.fragment.mCustScreenShortCuts);
      intent.putExtra("call_more_apps", true);
      this.fragment.startActivityForResult(intent, CustomizedPageFragment.getSelectAppRequestCode());
      return;
    }
    if (this.index < this.fragment.mShortcutCount)
    {
      ((AsusEasyLauncherApplication)this.fragment.mContext).launchComponent(((ShortCutInfo)this.fragment.mCustScreenShortCuts.get(this.index)).mPackageName, ((ShortCutInfo)this.fragment.mCustScreenShortCuts.get(this.index)).mClassName);
      return;
    }
    Log.d("CustomizedPageFragment", "Empty ShortcutId:" + this.index + " icon has pressed? do nothing");
  }
}
