/*
 * Negative-button handler for the permission dialog; it does nothing, so the only effect is the
 * dialog's own dismissal.
 */
package com.teltario.easylauncher;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    CancelClickListener(PermissionDialogFragment permissionDialogFragment) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
