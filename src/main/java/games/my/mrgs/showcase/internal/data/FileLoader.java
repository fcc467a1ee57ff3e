/*
 * Downloads campaign files to local storage on an AsyncTask and checks each one against an MD5
 * hash. A LoadingTask goes through its jobs in order. For each job it first sends a HEAD request
 * to see whether the local copy still matches; if not, it downloads the file and checks it. The
 * expected hash comes from the response's ETag when that holds an MD5 value, and from the job
 * otherwise. It is kept in hashFromETag between the request and the check. The final LoadingStatus
 * goes to the FileLoadingDelegate once the task completes.
 */
package games.my.mrgs.showcase.internal.data;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.showcase.internal.metrics.AdsMetrics;
import games.my.mrgs.showcase.internal.utils.LinkUtils;
import games.my.mrgs.utils.MRGSStreamUtils;
import games.my.mrgs.utils.MRGSStringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class FileLoader
{

/**
 * link is a full URL or a path placed after the MRGS host. hash is the MD5 expected when the
 * server's ETag gives none.
 */
public static class Job
{
final String link;
final File file;
final String hash;

public Job(String link, File file, String hash)
{
    this.link = link;
    this.file = file;
    this.hash = hash;
}
}

public static class LoadingTask extends AsyncTask<Void, Void, LoadingStatus>
{
private static final String TAG = LoadingTask.class.getSimpleName();
private static final String E_TAG = "ETag";

/*
 * Contains delegate object. Used to send results to parent object. Can be NULL of no delegate
 * attached to object and no need to send message about operation's results.
 */
private final FileLoadingDelegate _delegate;


protected final List<Job> _jobs;

protected final String _campaignId;
/**
 * Rewritten by every extractHash call. After a download, the check in doInBackground therefore
 * uses the hash from the GET response, not the one from the HEAD response.
 */
protected String hashFromETag = null;

public LoadingTask(String campaignId, List<Job> jobs, FileLoadingDelegate delegate)
{
    _jobs = jobs;
    _campaignId = campaignId;
    _delegate = delegate;
}

/**
 * A job whose local file already matches ends the loop with OK, so the jobs after it are neither
 * checked nor downloaded. Any other result from exists, including a missing file, leads to a
 * download. Example: exists gives BROKEN_FILE, the download gives OK, the hashes differ, the
 * result becomes BROKEN_FILE and the loop stops. An empty job list returns OK.
 */
@Override
protected LoadingStatus doInBackground(Void... parameter)
{
    LoadingStatus res = LoadingStatus.OK;
    for (Job job : _jobs) {
        res = exists(job.link, job.file, job.hash);
        if (res == LoadingStatus.OK) {
            break;
        }

        res = downloadFile(job.link, job.file);
        if (res == LoadingStatus.OK && !MRGS.md5File(job.file.getAbsolutePath()).equals(MRGSStringUtils.isNotEmpty(hashFromETag) ? hashFromETag : job.hash)) {
            res = LoadingStatus.BROKEN_FILE;

            AdsMetrics.hashCheckingError(_campaignId);

            MRGSLog.vp(TAG + " advert file broken cause hash file not equals");
        }

        if (res != LoadingStatus.OK) {
            break;
        }
    }
    return res;
}

/**
 * Returns OK only when the file exists, the HEAD request answers 200 and the file's MD5 equals the
 * expected hash.
 */
private LoadingStatus exists(String url, File file,
        String hash)
{
    @NonNull LoadingStatus result = LoadingStatus.OK;

    try {
        if (file.exists()) {
            @NonNull final HttpURLConnection connection = openConnection(url);

            // HEAD fetches only the headers, so the ETag is read without transferring the file.
            connection.setRequestMethod("HEAD");

            MRGSLog.vp(TAG + " request hash by url: " + connection.getURL());

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                extractHash(connection);

                final String existingHash = MRGS.md5File(file.getAbsolutePath());

                final String expectedHash = MRGSStringUtils.isNotEmpty(hashFromETag)
                        ? hashFromETag
                        : hash;

                if (!existingHash.equals(expectedHash)) {
                    result = LoadingStatus.BROKEN_FILE;

                    AdsMetrics.hashCheckingError(_campaignId);

                    MRGSLog.vp(TAG + " advert file broken cause hash file not equals");
                }
                else {
                    MRGSLog.vp(TAG + " skip download advert cause it's already downloaded and hash file equals");
                }
            }
            else {
                result = LoadingStatus.INVALID_REQUEST;

                MRGSLog.vp(TAG + " cannot download hash cause: " + connection.getResponseMessage());
            }
        }
        else {
            // A missing file is reported as BROKEN_FILE, which sends doInBackground on to the
            // download.
            result = LoadingStatus.BROKEN_FILE;

            MRGSLog.vp(TAG + " advert not exist for link: " + url + " at path " + file.getAbsolutePath());
        }
    }
    catch (FileNotFoundException e) {
        result = LoadingStatus.STORAGE_ERROR;
        e.printStackTrace();
    }
    catch (IOException e) {
        result = LoadingStatus.NO_CONNECTION;
        e.printStackTrace();
    }

    return result;
}

/**
 * Returns OK only after a 200 response whose body has been fully written to the file. Any other
 * code gives INVALID_REQUEST.
 */
@NonNull
protected LoadingStatus downloadFile(String url, File file)
{
    @NonNull LoadingStatus result = LoadingStatus.OK;

    try {
        MRGSLog.vp(TAG + " saving content from url: " + url + " at path " + file.getAbsolutePath());

        @NonNull final HttpURLConnection connection = openConnection(url);

        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            extractHash(connection);
            extractFile(connection, file);

            MRGSLog.vp(TAG + " saved content from url: " + connection.getURL() + " at path " + file.getAbsolutePath());
        }
        else {
            result = LoadingStatus.INVALID_REQUEST;

            MRGSLog.vp(TAG + " cannot download file cause: " + connection.getResponseMessage());
        }

    }
    catch (FileNotFoundException e) {
        result = LoadingStatus.STORAGE_ERROR;
        e.printStackTrace();
    }
    catch (IOException e) {
        result = LoadingStatus.NO_CONNECTION;
        e.printStackTrace();
    }
    return result;
}

protected void extractHash(@NonNull HttpURLConnection http)
{
    // Cleared first, so a hash from an earlier response is never reused when this one has no
    // usable ETag.
    hashFromETag = null;

    String eTag = http.getHeaderField(E_TAG);

    if (MRGSStringUtils.isNotEmpty(eTag)) {
        MRGSLog.vp(TAG + " ETag: " + eTag);

        // One leading and one trailing quote are stripped. For example, a 34-character quoted ETag
        // becomes the 32 characters between the quotes (from 1, to 33).
        int from = eTag.startsWith("\"") ? 1 : 0;
        int to = eTag.length();
        int lastQuote = eTag.lastIndexOf("\"");

        if (lastQuote == to - 1) {
            to--;
        }

        try {
            eTag = eTag.substring(from, to);
        }
        catch (IndexOutOfBoundsException e) {
            MRGSLog.vp(TAG + " hash substring failed: " + eTag);
            eTag = null;
        }

        if (MRGS.isMd5Hash(eTag)) {
            hashFromETag = eTag;
            MRGSLog.vp(TAG + " hash from ETag: " + hashFromETag);
        }
        else {
            MRGSLog.vp(TAG + " ETag is broken: " + eTag);
        }
    }
    else {
        MRGSLog.vp(TAG + " cannot extract hash cause ETag is null");
    }
}

private void extractFile(@NonNull HttpURLConnection connection, @NonNull File file) throws IOException
{
    // make parent directories
    //noinspection ResultOfMethodCallIgnored
    file.getParentFile().mkdirs();

    // The file is opened for writing before the request body is read, so any earlier content is
    // replaced.
    OutputStream fileOutputStream = new BufferedOutputStream(new FileOutputStream(file));

    InputStream inputStream = connection.getInputStream();

    // Both streams are closed even when the copy fails.
    try {
        MRGSStreamUtils.copy(inputStream, fileOutputStream);

        fileOutputStream.flush();
    }
    finally {
        fileOutputStream.close();
        inputStream.close();
    }
}

@NonNull
private HttpURLConnection openConnection(String url) throws IOException
{
    // The cast requires the running service to be MRGServiceImpl; any other implementation throws
    // ClassCastException.
    @NonNull final MRGServiceImpl instance = (MRGServiceImpl) MRGService.getInstance();

    // Links that LinkUtils rejects are treated as relative and prefixed with the configured MRGS
    // host.
    final URL validateUrl = LinkUtils.validateLink(url)
            ? new URL(url)
            : new URL(instance.getHost().getMRGSHost() + url);

    return (HttpURLConnection) validateUrl.openConnection();
}

@Override
protected void onPostExecute(LoadingStatus result)
{
    if (_delegate != null) {
        if (result == LoadingStatus.OK) {
            _delegate.onContentLoaded(_campaignId);
        }
        else {
            _delegate.onContentLoadingFailed(_campaignId, result);
        }
    }
}

}

public interface FileLoadingDelegate
{
void onContentLoaded(String id);

void onContentLoadingFailed(String id, LoadingStatus error);
}

public enum LoadingStatus
{
OK,
INCORRECT_PARAMS,
STORAGE_ERROR,
NO_CONNECTION,
INVALID_REQUEST,
SERVER_ERROR, BROKEN_FILE, INVALID_LINK,
}
}
