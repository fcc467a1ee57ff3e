/*
 * Builds a ShadowBitmapDrawable with the banner shadow radius from resources, decoding the
 * placeholder drawable when no bitmap is given.
 */
package games.my.mrgs.showcase.internal.ui.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.showcase.R;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class ShadowBitmapDrawableFactory
{
    private ShadowBitmapDrawableFactory()
    {
    }

    /**
     * The bitmap, or without one the placeholder image, with the banner shadow.
     */
    @NonNull
    public static ShadowBitmapDrawable create(@NonNull Resources res, @Nullable Bitmap bitmap, @DrawableRes int placeholderRes)
    {
        // The placeholder is decoded anew on each call that has no bitmap.
        Bitmap shown = bitmap != null ? bitmap : BitmapFactory.decodeResource(res, placeholderRes);
        // The radius dimension is converted to whole pixels.
        return new ShadowBitmapDrawable(shown, res.getDimensionPixelSize(R.dimen.mrgs_showcase_banner_shadow_radius));
    }
}
