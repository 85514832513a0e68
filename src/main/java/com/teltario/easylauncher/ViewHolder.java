/*
 * Row views and item kept as the row's tag; mIconDrawable passes the icon between IconLoadTask's
 * two steps.
 */
package com.teltario.easylauncher;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    
    TextView mLabelView;
    AppItem mItem;
    ImageView mIcon;
    Drawable mIconDrawable;

    ViewHolder() {
    }
}
