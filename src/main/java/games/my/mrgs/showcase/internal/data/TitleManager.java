/*
 * Downloads and reads the showcase title image. The image is cached in a fixed file under the ads
 * cache directory, in a folder named after the pseudo campaign id "0". loadTitleImageFile builds
 * the request URL from the app id, a locale and the image width, and runs a one-job FileLoader
 * task on a single-thread executor. Title loads therefore run one at a time, in call order.
 * getTitleImage decodes whatever file is there at that moment.
 */
package games.my.mrgs.showcase.internal.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.showcase.internal.utils.AdsImageUtils;
import games.my.mrgs.utils.MRGSFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class TitleManager
{
private static final String LOGO_FILE_NAME = "logo_title";
private static final String LOGO_CAMPAIGN_ID = "0";

private final String titleUrl;
@NonNull
private final Executor executor;

/**
 * Only logs the outcome. Nothing is reloaded or refreshed after a load.
 */
private final FileLoader.FileLoadingDelegate titleFileLoadingDelegate = new FileLoader.FileLoadingDelegate()
{

    @Override
    public void onContentLoaded(String id)
    {
        MRGSLog.d("Showcase title image file loading successful");
    }

    @Override
    public void onContentLoadingFailed(String id, FileLoader.LoadingStatus error)
    {
        MRGSLog.d("Showcase title image file loading failed with status: " + error);
    }
};

public TitleManager(@NonNull String titleUrl)
{
    this.titleUrl = titleUrl;
    this.executor = Executors.newSingleThreadExecutor();
}

private String getLanguage()
{
    // Any device language other than "ru" falls back to "en".
    return MRGSDevice.getInstance().getLanguage().equals("ru")
            ? MRGSDevice.getInstance().getLanguage()
            : "en";
}

private File getTitleFile()
{
    File cacheDir = AdsImageUtils.getCacheDir(MRGService.getAppContext());

    File titleDir = new File(cacheDir, LOGO_CAMPAIGN_ID);
    // Creates the folder so the file path is usable before any download. The boolean result is
    // ignored because the folder may already exist.
    titleDir.mkdirs();

    return new File(titleDir, LOGO_FILE_NAME);
}

private String getTitleHash()
{
    final String path = getTitleFile().getAbsolutePath();

    final boolean fileExist = MRGSFileManager.existFile(path);

    // The empty string stands for "no local file". When there is a file and the server sends no
    // MD5 ETag, the file's own hash becomes the expected hash, so the existing copy is kept.
    if (!fileExist) {
        return "";
    }

    return MRGS.md5File(path);
}

@Nullable
public Bitmap getTitleImage()
{
    File file = getTitleFile();
    String filePath = file.getAbsolutePath();
    // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
    return BitmapFactory.decodeFile(filePath);
}

public void loadTitleImageFile()
{
    String link = titleUrl + "?appId=" + MRGSApplication.getInstance().getAppId() + "&locale=" + getLanguage() + "&size=" + AdsImageUtils.getTitleImageWidth();
    MRGSLog.d("Title Load by url: " + link);
    List<FileLoader.Job> jobs = new ArrayList<FileLoader.Job>();
    // The title is fetched as a single job, with the current file's hash as the fallback for the
    // check.
    jobs.add(new FileLoader.Job(link, getTitleFile(), getTitleHash()));

    FileLoader.LoadingTask task = new FileLoader.LoadingTask(LOGO_CAMPAIGN_ID, jobs, titleFileLoadingDelegate);

    task.executeOnExecutor(executor);
}

}
