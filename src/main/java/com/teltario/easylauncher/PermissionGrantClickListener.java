/*
 * Handles the dialog's positive button. With show_allow set it requests the listed permissions,
 * and the result arrives in the activity's permission callback; otherwise it opens this app's
 * details screen in system settings.
 */
package com.teltario.easylauncher;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;

final class PermissionGrantClickListener implements DialogInterface.OnClickListener {
    private PermissionDialogFragment mFragment;
    private boolean mShowAllow;
    private ArrayList mPermissions;
    private Bundle args;
    
    PermissionGrantClickListener(PermissionDialogFragment fragment, boolean showAllow,
    		ArrayList missingPermissions, Bundle args) {
        mFragment = fragment;
        mShowAllow = showAllow;
        mPermissions = missingPermissions;
        this.args = args;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (mShowAllow) {
            // The request code comes from the request_code argument and is 0 when that argument is
            // absent.
            ActivityCompat.requestPermissions(mFragment.getActivity(), (String[]) mPermissions.toArray(new String[mPermissions.size()]), args.getInt("request_code"));
            return;
        }
        // The data URI has the form package: followed by this app's package name.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + mFragment.getActivity().getPackageName()));
        mFragment.getActivity().startActivity(intent);
    }
}
