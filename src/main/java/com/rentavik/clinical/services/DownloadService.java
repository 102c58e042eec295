/*
 * Downloads one URL per intent into a temporary file in the public Downloads directory and renames
 * it to the requested path once the copy completes, reporting to the application's ResultReceiver
 * with RESULT_STARTED, RESULT_PROGRESS and RESULT_FINISHED. A single Bundle is reused for every
 * send, so each one carries the url, the output path and the latest progress.
 */
package com.rentavik.clinical.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;

import com.rentavik.clinical.DailyRoundApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadService extends IntentService {

    public static final int RESULT_STARTED = 8341, RESULT_FINISHED = 8342, RESULT_PROGRESS = 8343;
    public static final String EXTRA_URL = "url", EXTRA_PROGRESS = "progress", EXTRA_FILE_OUTPUT = "fileName";
    Context mContext = this;

    public DownloadService() {
        super(DownloadService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String urlToDownload = intent.getStringExtra(EXTRA_URL);
        String outPutFile = intent.getStringExtra(EXTRA_FILE_OUTPUT);

        // STARTED goes out even when the url or path is missing, and FINISHED is always sent, so
        // FINISHED alone does not mean success: the file at the target path does.
        ResultReceiver receiver = ((DailyRoundApplication) mContext.getApplicationContext()).getDownloadReceiver();
        Bundle resultData = new Bundle();
        resultData.putString(EXTRA_URL, urlToDownload);
        resultData.putString(EXTRA_FILE_OUTPUT, outPutFile);
        receiver.send(RESULT_STARTED, resultData);

        if (urlToDownload != null && outPutFile != null) {
            File file = new File(outPutFile);

            // The temp name is the current time in milliseconds plus "temp", kept apart from the
            // target so a partial download never sits at the target path.
            String tempFilename = System.currentTimeMillis() + "temp";
            File tempFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), tempFilename);

            if (tempFile.exists())
                tempFile.delete();

            try {
                URL url = new URL(urlToDownload);
                URLConnection connection = url.openConnection();
                connection.connect();
                int fileLength = connection.getContentLength();

                InputStream input = new BufferedInputStream(connection.getInputStream());
                OutputStream output = new FileOutputStream(tempFile.getAbsolutePath());

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Content length is unknown (-1) or zero for some responses
                    if (fileLength > 0) {
                        // Multiplying the long total by 100 before dividing keeps precision and
                        // avoids int overflow: 512 of 2048 bytes gives 25. Without a known length,
                        // PROGRESS is still sent for each chunk but carries no progress value.
                        resultData.putInt(EXTRA_PROGRESS, (int) ((total * 100) / fileLength));
                    }
                    receiver.send(RESULT_PROGRESS, resultData);
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

            } catch (IOException e) {
                if (tempFile.exists())
                    tempFile.delete();
                tempFile = null;
                e.printStackTrace();
            }

            // Only a download that read through to end of stream reaches here with the temp file
            // still in place.
            if (tempFile != null && tempFile.exists()) {
                tempFile.renameTo(file);
            }
        }
        receiver.send(RESULT_FINISHED, resultData);
    }


}
