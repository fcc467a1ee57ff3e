/*
 * Fills the showcase strip with three placeholder banners. The first view holder created fixes the
 * banner width from the parent's size, and that width stays for the adapter's lifetime. Every
 * holder is laid out at that width and at the parent's full height. Binding draws a rounded
 * placeholder, using a shadowed drawable from Android P on and view elevation with a rounded
 * background below it.
 */
package games.my.mrgs.showcase.internal.data;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;

import games.my.mrgs.showcase.R;
import games.my.mrgs.showcase.internal.common.ClickableRecyclerAdapter;
import games.my.mrgs.showcase.internal.ui.graphics.ShadowBitmapDrawable;
import games.my.mrgs.showcase.internal.ui.graphics.ShadowBitmapDrawableFactory;
import games.my.mrgs.showcase.internal.ui.showcase.BannerViewHolder;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class PlaceholderAdapter extends ClickableRecyclerAdapter<BannerViewHolder>
{
private static final int MAX_PLACEHOLDERS = 3;

private boolean hasInitParentDimensions = false;

private int maxBannerWidth = 0;

/**
 * Record the target size for banner bitmaps; both are rewritten each time a holder is created.
 */
protected int bitmapWidth;
protected int bitmapHeight;

@Override
public int getItemCount()
{
    return MAX_PLACEHOLDERS;
}

@Override
public void onBindViewHolder(@NonNull BannerViewHolder holder, int position)
{
    super.onBindViewHolder(holder, position);

    Resources resources = holder.itemView.getContext().getResources();

    final float radius = resources.getDimensionPixelSize(R.dimen.mrgs_showcase_banner_corner_radius);

    // From API 28 the shadowed drawable takes the corner radius itself. Older releases get the
    // shadow from elevation and the corners from the background resource.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        final ShadowBitmapDrawable drawable = ShadowBitmapDrawableFactory.create(resources, null, R.drawable.mrgs_banner_placeholder);
        drawable.setCornerRadius(radius);
        holder.bannerView.setImageDrawable(drawable);
    }
    else {
        ViewCompat.setElevation(holder.bannerView, resources.getDimensionPixelSize(R.dimen.mrgs_showcase_banner_shadow_radius));
        holder.bannerView.setBackgroundResource(R.drawable.mrgs_banner_placeholder_corner);
    }
}

@NonNull
@Override
public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
{
    // The width is computed once, from whatever size the first parent has.
    if (!hasInitParentDimensions) {
        hasInitParentDimensions = true;

        final Context context = parent.getContext();
        // A parent that is wider than it is tall counts as landscape; a square parent counts as
        // portrait.
        boolean isLandscape = parent.getHeight() < parent.getWidth();

        if (isLandscape) {
            final float maxWidthRatio = ResourcesCompat.getFloat(context.getResources(), R.dimen.mrgs_showcase_banner_max_width_ratio);
            // Example with ratio 1.5 and parent height 600: landscape gives a width of 900 and
            // portrait gives 400. The cast truncates any fraction.
            maxBannerWidth = (int) (parent.getHeight() * maxWidthRatio);
        }
        else {
            final float maxWidthRatio = ResourcesCompat.getFloat(context.getResources(), R.dimen.mrgs_showcase_banner_max_width_ratio);
            maxBannerWidth = (int) (parent.getHeight() / maxWidthRatio);
        }
    }

    bitmapWidth = maxBannerWidth;
    bitmapHeight = parent.getHeight();

    BannerViewHolder holder = new BannerViewHolder(parent);

    holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(maxBannerWidth, ViewGroup.LayoutParams.MATCH_PARENT));

    return holder;
}

}
