/*
 * Runs a remote library's connection check, meant for a background thread, and hands the
 * true/false result to the progress dialog.
 */
package com.soltano.uinventory.library;

import com.soltano.uinventory.dialog.LibraryProgressDialog;

public class CheckConnectionJob implements Runnable {
    private final RemoteLibrary remote;
    private final LibraryProgressDialog dialog;

    public CheckConnectionJob(final RemoteLibrary remote, final LibraryProgressDialog dialog) {
        super();
        this.remote = remote;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        final boolean connected = remote.checkConnection();
        // A null dialog is allowed; the check still runs but its result is dropped.
        if (dialog != null) {
            dialog.libraryComplete(connected);
        }
    }
}
