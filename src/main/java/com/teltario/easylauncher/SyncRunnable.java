package com.teltario.easylauncher;

/**
 * Runs a full contacts sync for the page off the UI thread.
 */
final class SyncRunnable implements Runnable {
    private ContactsPageFragment mFragment;

    SyncRunnable(ContactsPageFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public final void run() {
        ContactsPageFragment.syncContactDB(mFragment);
    }
}
