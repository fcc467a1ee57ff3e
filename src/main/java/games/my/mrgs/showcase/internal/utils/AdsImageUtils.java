package games.my.mrgs.showcase.internal.utils;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGService;
import games.my.mrgs.showcase.internal.data.Campaign;
import games.my.mrgs.utils.MRGSStringUtils;

import java.io.File;
import java.util.Locale;

/**
 * Where the showcase keeps its images: one folder per campaign in the showcase cache, one file per
 * quality.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AdsImageUtils
{
    private static final String CACHE_DIR = "mrgs_showcase";

    public enum QUALITY
    {
        LOW,
        HIGH
    }

    private AdsImageUtils()
    {
    }

    @NonNull
    public static File getCacheDir(@NonNull Context context)
    {
        return new File(context.getCacheDir(), CACHE_DIR);
    }

    /**
     * Null when the campaign has no image of that quality.
     */
    @Nullable
    public static File getImageFile(@NonNull Campaign campaign, @NonNull File cacheDir, @NonNull QUALITY quality)
    {
        if (MRGSStringUtils.isEmpty(campaign.getImageLink(quality)))
        {
            return null;
        }
        return new File(new File(cacheDir, campaign.getId()), quality.name().toLowerCase(Locale.ROOT));
    }

    /**
     * The title image spans half the screen's width.
     */
    public static int getTitleImageWidth()
    {
        return MRGService.getAppContext().getResources().getDisplayMetrics().widthPixels / 2;
    }
}
