/*
 * Connects to a remote WebDAV library on a background thread and reports the outcome to a URL
 * entry dialog. On success the new library, registered through LibraryManager, is handed to the
 * dialog before the result code.
 */
package com.soltano.uinventory.library;

import com.soltano.uinventory.dav.client.WebdavClient;
import com.soltano.uinventory.dialog.URLEntryDialog;

import java.io.IOException;
import java.net.URL;

import org.apache.commons.httpclient.HttpException;

/**
 * A background job to attempt a connection to a remote URL and library and hand the
 * resulting library to the dialog.
 */
public class CreateRemoteLibraryJob implements Runnable {

    /**
     * Result codes passed to connectFinished; run only ever reports SUCCESS, LOGIN_FAILURE or
     * CONNECTION_FAILURE.
     */
    public static final int RUNNING = -1;
    public static final int SUCCESS = 0;
    public static final int LOGIN_FAILURE = 1;
    public static final int CONNECTION_FAILURE = 2;

    private final URL remoteLibURL;
    private final String libraryName;
    private final String username;
    private final String password;
    private final URLEntryDialog dialog;

    public CreateRemoteLibraryJob(final URL remoteLibURL, final String libraryName,
            final String username, final String password, final URLEntryDialog dialog) {
        super();
        this.remoteLibURL = remoteLibURL;
        this.libraryName = libraryName;
        this.username = username;
        this.password = password;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Stays SUCCESS unless one of the catches below replaces it.
        int result = CreateRemoteLibraryJob.SUCCESS;

        try {
            // connect to the library
            final WebdavClient client =
                    new WebdavClient(username, password, remoteLibURL);
            RemoteLibrary remoteLib = null;

            // populate the folder structure
            remoteLib =
                    LibraryManager.getInstance().addRemoteLibrary(this.remoteLibURL,
                            this.libraryName, client);
            // pass the library back to the dialog
            dialog.setLibrary(remoteLib);

        } catch (final HttpException e) {
            // HttpException extends IOException in Commons HttpClient, so it must be caught first;
            // otherwise HTTP errors would be reported as connection failures.
            result = CreateRemoteLibraryJob.LOGIN_FAILURE;
        } catch (final IOException e) {
            result = CreateRemoteLibraryJob.CONNECTION_FAILURE;
        }
        // Reached on success and on both caught failures; setLibrary has been called only when the
        // library was added.
        dialog.connectFinished(result);
    }
}
