/*
 * Loads one row's icon: doInBackground calls AppItem.loadIcon off the UI thread and stores the
 * result in the holder, and onPostExecute sets it on the row's ImageView.
 */
package com.teltario.easylauncher;

import android.os.AsyncTask;

final class IconLoadTask extends AsyncTask {
    
    IconLoadTask() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
    	ViewHolder viewHolder = ((ViewHolder[]) params)[0];
        viewHolder.mIconDrawable = viewHolder.mItem.loadIcon(AsusEasyLauncherApplication.getIconLoader());
        return viewHolder;
    }

    @Override
    protected final void onPostExecute(Object result) {
    	ViewHolder viewHolder = (ViewHolder) result;
        if (viewHolder != null) {
            viewHolder.mIcon.setImageDrawable(viewHolder.mIconDrawable);
        }
    }
}
