/*
 * Click handler that puts a LoaderCustom into app search: it hides the list, shows the search
 * container, focuses the search view and clears the list adapter.
 */
package com.teltario.easylauncher;

import android.view.View;

final class SearchOpenListener2 implements View.OnClickListener {
     private LoaderCustom activity;
     
     SearchOpenListener2(LoaderCustom activity) {
         this.activity = activity;
     }
     
     public final void onClick(View v) {
         this.activity.listContainer.setVisibility(View.GONE);
         this.activity.searchContainer.setVisibility(View.VISIBLE);
         LoaderCustom.searchView.requestFocus();
         AppListFragment.clearAdapter();
         LoaderCustom.searchActive = true;
     }
}
