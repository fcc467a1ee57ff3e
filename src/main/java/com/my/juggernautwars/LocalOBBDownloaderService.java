/*
 * Downloads the app's main OBB expansion file from the "obb" host that MRGSHost returns and writes
 * it to Android/obb/<package>/ on external storage. Each intent is handled on IntentService's
 * worker thread. Progress goes to the ResultReceiver passed in the intent's "receiver" extra. The
 * receiver gets DOWNLOADING_STARTED, then UPDATE with "progress" and "total" after each chunk,
 * then DOWNLOADING_COMPLETED once the streams are closed, or DOWNLOADING_FAILED with a "message"
 * on IOException.
 */
package com.my.juggernautwars;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import games.my.mrgs.internal.MRGSHost;

public class LocalOBBDownloaderService extends IntentService {
    /**
     * Result codes sent to the receiver; UPDATE carries the progress bundle.
     */
    public static final int DOWNLOADING_STARTED = 1;
    public static final int DOWNLOADING_COMPLETED = 2;
    public static final int DOWNLOADING_FAILED = 3;
    public static final int UPDATE = 0;

    public LocalOBBDownloaderService() {
        super("LocalOBBDownloaderService");
    }
    /**
     * Builds the name as main.<number>.<package>.obb from a fixed number and package string.
     */
    private String getOBBName() {
        return String.format("main.%d.%s.obb", 10002773, "com.my.juggernautwars");
    }

    /**
     * Returns null when the URL is malformed, and onHandleIntent then returns without telling the
     * receiver.
     */
    private URL getURL()
    {
        URL url = null;
        try {
            String obb_url = MRGSHost.from(this).getHost("obb") + "/" + this.getOBBName();
            Log.v("[JuggernautWars]", "[LocalOBBDownloaderService]" + obb_url);
            url = new URL(obb_url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    @Override
    public void onHandleIntent(Intent intent) {
        URL url = this.getURL();
        if(url == null){
            return;
        }
        ResultReceiver resultReceiver = intent.getParcelableExtra("receiver");
        try {
            resultReceiver.send(DOWNLOADING_STARTED, new Bundle());
            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();

            // getContentLength gives -1 when the server sends no length, and that -1 is then
            // reported as "total".
            int lengthOfObbFile = urlConnection.getContentLength();

            Log.v("[JuggernautWars]", "[LocalOBBDownloaderService] totalLength = " 
                    +  Integer.toString(lengthOfObbFile));

            InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
            String fileDirPath = Environment.getExternalStorageDirectory().toString()
                    + "/Android/obb/" + this.getBaseContext().getPackageName() + "/";
            File fileDir = new File(fileDirPath);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            Log.v("[JuggernautWars]", "[LocalOBBDownloaderService] fileDir = " + fileDirPath + this.getOBBName());
            OutputStream outputStream = new FileOutputStream(fileDirPath + this.getOBBName());
            // current counts bytes read so far. Each update is sent before its chunk is written.
            byte[] buffer = new byte[1024];

            int current = 0;
            int len;
            try {
                while((len = inputStream.read(buffer)) != -1) {
                    current += len;
                    Bundle bundleToSend = new Bundle();
                    bundleToSend.putInt("progress", current);
                    bundleToSend.putInt("total", lengthOfObbFile);
                    resultReceiver.send(UPDATE, bundleToSend);
                    outputStream.write(buffer, 0, len);
                }

                Log.v("[JuggernautWars]","[LocalOBBDownloaderService] totalLength2 = "
                        + Integer.toString(current));
            } finally {
                // Also when a read or write fails.
                urlConnection.disconnect();

                outputStream.flush();
                outputStream.close();
                inputStream.close();
            }
            // Completion is reported once the file is flushed and closed.
            resultReceiver.send(DOWNLOADING_COMPLETED, new Bundle());
        } catch(IOException e) {
            String message = "LocalOBBDownloaderService error, failed to load obb, exception " + e.getMessage();
            Bundle bundleToSend = new Bundle();
            bundleToSend.putString("message", message);
            resultReceiver.send(DOWNLOADING_FAILED, bundleToSend);
            e.printStackTrace();
        }
    }
}
