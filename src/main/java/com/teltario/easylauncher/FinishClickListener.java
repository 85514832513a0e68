/*
 * Calls finish() on the LoaderCustom given at construction, whatever view was clicked.
 */
package com.teltario.easylauncher;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {


    FinishClickListener(LoaderCustom launcher)
    {
        this.launcher = launcher;
    }

    private LoaderCustom launcher;
    @Override
    public final void onClick(View view)
    {
        launcher.finish();
    }
}
