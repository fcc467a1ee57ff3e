package games.my.mrgs.showcase.internal.data;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.showcase.internal.utils.AdsImageUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Downloads campaign images into the showcase cache through FileLoader, one load of a file at a
 * time, and reports each result on the main thread.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CampaignLoader
{
    private static final Executor executor = Executors.newFixedThreadPool(2);

    public interface CampaignLoaderListener
    {
        void onContentLoaded(@NonNull String campaignId);

        void onContentLoadingFailed(@NonNull String campaignId, @NonNull FileLoader.LoadingStatus cause);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    @NonNull private final CampaignLoaderListener listener;
    /**
     * Absolute paths of the files being loaded; used on the main thread only.
     */
    private final Set<String> loading = new HashSet<>();

    public CampaignLoader(@NonNull CampaignLoaderListener listener)
    {
        this.listener = listener;
    }

    /**
     * Must be called on the main thread. A campaign without an image of that quality fails with
     * INVALID_LINK; a file already being loaded is not loaded again.
     */
    public void loadCampaign(@NonNull final Campaign campaign, @NonNull File cacheDir, @NonNull AdsImageUtils.QUALITY quality)
    {
        final File file = AdsImageUtils.getImageFile(campaign, cacheDir, quality);
        if (file == null)
        {
            // Posted, as every result, so that the caller never sees its list change under it.
            mainHandler.post(() -> listener.onContentLoadingFailed(campaign.getId(), FileLoader.LoadingStatus.INVALID_LINK));
            return;
        }

        final String path = file.getAbsolutePath();
        if (!loading.add(path))
        {
            return;
        }

        FileLoader.Job job = new FileLoader.Job(campaign.getImageLink(quality), file, campaign.getImageHash(quality));
        new FileLoader.LoadingTask(campaign.getId(), Collections.singletonList(job), new FileLoader.FileLoadingDelegate()
        {
            @Override
            public void onContentLoaded(String id)
            {
                loading.remove(path);
                listener.onContentLoaded(id);
            }

            @Override
            public void onContentLoadingFailed(String id, FileLoader.LoadingStatus error)
            {
                loading.remove(path);
                listener.onContentLoadingFailed(id, error);
            }
        }).executeOnExecutor(executor);
    }
}
