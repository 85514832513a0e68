/*
 * Shows a themed popup menu under the launcher's more button when clicked. The theme is a style
 * resource looked up by name from the "ColorData" preference "SETTING_THEME_NEW". The menu layout
 * is chosen by "BUTTON_STATE_NEW". Item clicks go to a MenuItemClickListener, which reaches the
 * launcher through this listener's launcher field.
 */
package com.teltario.easylauncher;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.PopupMenu;

final class ButtonMenuClickListener implements View.OnClickListener {

    ButtonMenuClickListener(LoaderCustom launcher)
    {
        this.launcher = launcher;
    }

    /**
     * Package-private so MenuItemClickListener can read the launcher through this listener.
     */
    final LoaderCustom launcher;

    @Override
    public final void onClick(View view)
    {
        SharedPreferences colorSharedPreferences = launcher.getSharedPreferences("ColorData", Context.MODE_PRIVATE);
        // getIdentifier resolves the saved style name in the app's own package, falling back to
        // "SettingTheme" when nothing is saved.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(launcher.getBaseContext(),
         launcher.getResources().getIdentifier(colorSharedPreferences.getString("SETTING_THEME_NEW", "SettingTheme"), "style", "com.teltario.easylauncher"));
        PopupMenu popupMenu = new PopupMenu(wrapper, launcher.moreButton);
        String buttonState = colorSharedPreferences.getString("BUTTON_STATE_NEW", "allapp_button_state");
        // Only the default state "allapp_button_state" picks the white menu; any other stored
        // value picks the green one.
        if (buttonState.equals("allapp_button_state"))
            popupMenu.getMenuInflater().inflate(R.menu.dropdown_white_menu, popupMenu.getMenu());
        else
            popupMenu.getMenuInflater().inflate(R.menu.dropdown_green_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(this));
        popupMenu.show();
    }
}
