/*
 * Wraps an optional Bitmap for DataSource and BannerAdapter; BannerAdapter keeps a banner's
 * placeholder whenever getBitmap() is null.
 */
package games.my.mrgs.showcase.internal.data;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.showcase.internal.utils.AdsImageUtils;

/**
 * A decoded banner bitmap, or the default image, which has no bitmap yet and shows the placeholder.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class Image
{
    /**
     * One shared instance serves every missing image.
     */
    private static final Image DEFAULT_IMAGE = new Image(null);

    /**
     * Null only in the default image, since newImage requires a bitmap.
     */
    @Nullable private final Bitmap bitmap;

    private Image(@Nullable Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    @NonNull
    public static Image defaultImage()
    {
        return DEFAULT_IMAGE;
    }

    @NonNull
    public static Image newImage(@NonNull Bitmap bitmap, @NonNull AdsImageUtils.QUALITY quality)
    {
        return new Image(bitmap);
    }

    @Nullable
    public Bitmap getBitmap()
    {
        return bitmap;
    }
}
