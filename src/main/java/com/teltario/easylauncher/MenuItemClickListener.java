/*
 * Handles item clicks from the popup built by ButtonMenuClickListener, reaching the launcher
 * through that listener's launcher field. The green item toggles the theme and the white item
 * launches feedback.
 */
package com.teltario.easylauncher;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    private ButtonMenuClickListener buttonMenuClickListener;
    MenuItemClickListener(ButtonMenuClickListener buttonMenuClickListener)
    {
        this.buttonMenuClickListener = buttonMenuClickListener;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem)
    {
        // Case order does not matter here: any other id falls to default and does nothing, and
        // every click returns true as handled.
        switch (menuItem.getItemId())
        {
        default:
            break;
        case R.id.dropdown_green_item:
            LoaderCustom.toggleTheme(buttonMenuClickListener.launcher);
            break;

        case R.id.dropdown_white_item:
            LoaderCustom.launchFeedback(buttonMenuClickListener.launcher);
            break;
        }

        return true;
    }
}
