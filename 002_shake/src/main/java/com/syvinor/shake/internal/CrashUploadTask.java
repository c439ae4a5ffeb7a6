package com.syvinor.shake.internal;

import android.os.AsyncTask;

import java.io.File;

import retrofit2.Response;

/**
 * Uploads one stored SDK crash archive and deletes it once the server took it; a failed upload
 * leaves it for the next start.
 */
class CrashUploadTask extends AsyncTask<Void, Void, Void> {

    private final File crashFile;

    CrashUploadTask(File crashFile) {
        this.crashFile = crashFile;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        TicketRepository ticketRepository = ComponentRegistry.getTicketRepository();
        // Without a repository the file stays for a later attempt.
        if (ticketRepository == null) return null;

        try {
            Response<?> response = ticketRepository.createCrashCall(crashFile).execute();
            if (response.isSuccessful()) {
                // Deleted only on a 2xx response; other responses and exceptions keep the file.
                FileUtils.deleteFile(crashFile, false);
            }
        } catch (Exception e) {
            Logger.debug("Failed to upload crash report.", e);
        }
        return null;
    }
}
