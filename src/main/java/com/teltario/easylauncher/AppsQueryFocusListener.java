package com.teltario.easylauncher;

import android.view.View;

/**
 * Shows the keyboard for the focused view of the all-apps search box.
 */
final class AppsQueryFocusListener implements View.OnFocusChangeListener {

    private LoaderCustom activity;

    AppsQueryFocusListener(LoaderCustom activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            LoaderCustom.showKeyboard(activity, v.findFocus());
        }
    }
}
