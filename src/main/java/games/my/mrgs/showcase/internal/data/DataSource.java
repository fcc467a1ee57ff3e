/*
 * Supplies banner bitmaps for the campaigns held in a RollerAds, reading them from the cache
 * directory and falling back to network downloads. getBitmap answers at once with whatever is
 * already decoded in memory. For what is missing, it schedules a disk decode through
 * BitmapLoaderUtils or a download through CampaignLoader. Those jobs report back through the
 * listener callbacks here, which cache the bitmap, drop campaigns whose files fail, and tell the
 * SourceUpdateListener which position changed, failed or made progress. The completion callbacks
 * look the campaign's position up again by id or file path, since removals shift positions.
 */
package games.my.mrgs.showcase.internal.data;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.collection.LruCache;
import androidx.collection.SparseArrayCompat;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.showcase.internal.utils.AdsImageUtils;
import games.my.mrgs.showcase.internal.utils.BitmapLoaderUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class DataSource implements BitmapLoaderUtils.BitmapLoaderListener, CampaignLoader.CampaignLoaderListener
{
private static final String TAG = DataSource.class.getSimpleName();

/**
 * Every decode from storage is handed this pool, so at most three decodes run at the same time.
 */
private final Executor executor = Executors.newFixedThreadPool(3);

/**
 * Decodes in flight, keyed by absolute file path. An entry blocks a second decode of the same file
 * until onLoadComplete removes it.
 */
private final HashMap<String, BitmapLoaderUtils.BitmapLoaderTask> tasks = new HashMap<>();
/**
 * Decoded bitmaps, keyed by absolute file path. LruCache counts each entry as one by default, so
 * at most ten bitmaps are kept and the least recently used is evicted.
 */
private final LruCache<String, Bitmap> images = new LruCache<>(10);
@NonNull
private final CampaignLoader campaignLoader = new CampaignLoader(this);
@NonNull
private final File cacheDir;
@NonNull
private final RollerAds slider;

private final SparseArrayCompat<Integer> _status;
@Nullable
private SourceUpdateListener _listener = null;

interface SourceUpdateListener
{

void onProgress(int index, int bytesLoaded);

void onItemChanged(int index);

void onItemFailed(Campaign campaign, String reason);
}

public void onStart()
{
}

public void onStop()
{
    for (BitmapLoaderUtils.BitmapLoaderTask task : tasks.values()) {
        task.cancel(false);
    }

    // Clearing the map lets the next getBitmap start a fresh decode for any file whose task was
    // cancelled here.
    tasks.clear();
}

public void setDelegate(SourceUpdateListener listener)
{
    _listener = listener;
}

public DataSource(@NonNull RollerAds slider, @NonNull File cacheDir)
{
    this.slider = slider;
    this.cacheDir = cacheDir;
    _status = new SparseArrayCompat<>(this.slider.getCampaignsSize());
}

private void loadImageFromStorage(@NonNull File file, int dstWidth, int dstHeight, int index)
{
    BitmapLoaderUtils.BitmapLoaderTask task = tasks.get(file.getAbsolutePath());
    // Only the first request for a path starts a task; repeated getBitmap calls while it runs add
    // nothing.
    if (task == null) {
        task = BitmapLoaderUtils.with(file, dstWidth, dstHeight, index);
        tasks.put(file.getAbsolutePath(), task);
        task.load(executor, this);
    }
}

@NonNull
private Image lowQualityImage(@NonNull Campaign item)
{
    final File file = AdsImageUtils.getImageFile(item, cacheDir, AdsImageUtils.QUALITY.LOW);
    if (file == null || !file.exists()) {
        return Image.defaultImage();
    }

    Bitmap image = images.get(file.getAbsolutePath());
    return image != null
            ? Image.newImage(image, AdsImageUtils.QUALITY.LOW)
            : Image.defaultImage();
}

/**
 * Prefers the high-quality file. If it is decoded, it is returned; if it is only on disk, its
 * decode starts and the decoded low-quality bitmap or the default is shown meanwhile. Without a
 * high-quality file, a decoded low-quality bitmap is returned while the high-quality download
 * starts; otherwise the low-quality file is decoded or downloaded and the default is shown.
 * Example for a new campaign: the first call downloads LOW, a later call decodes it, and the next
 * returns LOW and fetches HIGH.
 */
@NonNull
public Image getBitmap(int dstWidth, int dstHeight, int position)
{
    @NonNull
    List<Campaign> items = slider.getCampaigns();
    // A position past the end yields the default image instead of an IndexOutOfBoundsException
    // from get.
    if (position >= items.size()) {
        MRGSLog.vp(TAG + " trying to get bitmap at position: " + position + " but has only: " + items.size());

        return Image.defaultImage();
    }

    @NonNull Campaign item = items.get(position);

    File file = AdsImageUtils.getImageFile(item, cacheDir, AdsImageUtils.QUALITY.HIGH);
    if (file != null && file.exists()) {
        @Nullable Bitmap image = images.get(file.getAbsolutePath());
        if (image != null) {
            return Image.newImage(image, AdsImageUtils.QUALITY.HIGH);
        }

        loadImageFromStorage(file, dstWidth, dstHeight, position);

        // lowQualityImage only reads the memory cache and starts no decode of its own.
        return lowQualityImage(item);
    }

    file = AdsImageUtils.getImageFile(item, cacheDir, AdsImageUtils.QUALITY.LOW);
    if (file != null && file.exists()) {
        Bitmap image = images.get(file.getAbsolutePath());
        if (image != null) {
            loadImageFromNetwork(item, AdsImageUtils.QUALITY.HIGH);

            return Image.newImage(image, AdsImageUtils.QUALITY.LOW);
        }

        loadImageFromStorage(file, dstWidth, dstHeight, position);

        return Image.defaultImage();
    }

    loadImageFromNetwork(item, AdsImageUtils.QUALITY.LOW);

    return Image.defaultImage();
}

public int getSize()
{
    return slider.getCampaignsSize();
}

public void loadImageFromNetwork(@NonNull Campaign campaign, @NonNull AdsImageUtils.QUALITY quality)
{
    campaignLoader.loadCampaign(campaign, cacheDir, quality);
}

/**
 * The id is matched against the current list. If no campaign has it, the listener still receives
 * -1.
 */
@Override
public void onContentLoaded(@NonNull String campaignId)
{
    if (_listener != null) {
        List<Campaign> items = slider.getCampaigns();

        int position = -1;

        for (int i = 0; i < slider.getCampaignsSize(); i++) {
            if (campaignId.equals(items.get(i).getId())) {
                position = i;
                break;
            }
        }

        _listener.onItemChanged(position);
    }
}

@Override
public void onContentLoadingFailed(@NonNull String campaignId, @NonNull FileLoader.LoadingStatus cause)
{
    MRGSLog.vp(TAG + " onContentLoadingFailed campaignId: " + campaignId + ", cause: " + cause.name());

    if (_listener == null) {
        return;
    }

    // Only a corrupt file or a bad link removes the campaign. Connection, storage and request
    // errors just log and leave it in the list.
    if (cause != FileLoader.LoadingStatus.BROKEN_FILE && cause != FileLoader.LoadingStatus.INVALID_LINK) {
        return;
    }

    List<Campaign> items = slider.getCampaigns();
    int position = -1;

    for (int i = 0; i < slider.getCampaignsSize(); i++) {
        if (campaignId.equals(items.get(i).getId())) {
            position = i;
            break;
        }
    }

    if (position >= 0) {
        // Removal shifts every later campaign down one position.
        Campaign item = slider.removeCampaign(position);

        _listener.onItemFailed(item, "cannot load file");
    }
}

@Override
public void onLoadComplete(@Nullable Bitmap bitmap, String filePath, int index, @NonNull String errorCause)
{
    // Dropping the task first lets a later getBitmap retry this file.
    tasks.remove(filePath);

    if (bitmap != null) {
        images.put(filePath, bitmap);
    }

    if (_listener != null) {
        // The index given when the decode was asked for goes stale once an earlier campaign is
        // removed, so the file's campaign is looked up again.
        index = positionOf(filePath);
        if (bitmap != null) {
            _listener.onItemChanged(index);
        }
        else if (index >= 0) {
            Campaign item = slider.removeCampaign(index);
            _listener.onItemFailed(item, errorCause);
        }
    }
}

/**
 * The current position of the campaign that the file belongs to, or -1 when it is gone.
 */
private int positionOf(@NonNull String filePath)
{
    List<Campaign> items = slider.getCampaigns();
    for (int i = 0; i < items.size(); i++) {
        // Each quality is tried because the decoded file may be either the high- or the
        // low-quality image of a campaign.
        for (AdsImageUtils.QUALITY quality : AdsImageUtils.QUALITY.values()) {
            File file = AdsImageUtils.getImageFile(items.get(i), cacheDir, quality);
            if (file != null && filePath.equals(file.getAbsolutePath())) {
                return i;
            }
        }
    }
    return -1;
}

@Override
public void onLoadProgress(int index, int bytesLoaded)
{
    // Keeps the last byte count reported for each index.
    _status.put(index, bytesLoaded);

    if (_listener != null) {
        _listener.onProgress(index, bytesLoaded);
    }
}

}
