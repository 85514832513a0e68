/*
 * Builds a non-cancelable permission dialog from its arguments: title, message, the missing
 * permissions, a show_allow flag and a request_code that PermissionGrantClickListener reads later.
 * The positive button is handled by that listener, and the negative button only closes the dialog.
 */
package com.teltario.easylauncher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import java.util.ArrayList;

public final class PermissionDialogFragment extends DialogFragment {
    
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and outside touches cannot close the dialog, so a button must be chosen.
        // The arguments bundle must be set before the dialog is shown.
        setCancelable(false);
        Bundle args = getArguments();
        ArrayList missingPermissions = args.getStringArrayList("permissions");
        boolean showAllow = args.getBoolean("show_allow");
        return new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog)
        .setTitle(args.getString("title"))
        .setMessage(args.getString("message"))
        .setPositiveButton(getActivity().getResources().getString(2131165368), new PermissionGrantClickListener(this, showAllow, missingPermissions, args))
        .setNegativeButton(getActivity().getResources().getString(android.R.string.cancel), new CancelClickListener(this))
        .create();
    }

    /**
     * A full-width, content-height dialog centered on screen.
     */
    @Override
    public final void onStart() {
        super.onStart();
        WindowManager.LayoutParams dialogWindowParams = getDialog().getWindow().getAttributes();
        dialogWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindowParams.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(dialogWindowParams);
    }
}
