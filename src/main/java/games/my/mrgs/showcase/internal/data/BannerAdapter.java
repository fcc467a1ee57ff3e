/*
 * Binds the campaigns of a DataSource to banner views, reusing PlaceholderAdapter's view holders
 * and bitmap sizes. The constructor makes this adapter the source's update listener. Item count
 * comes from the source, and the source's changes and failures turn into RecyclerView
 * notifications. A bound item gets the source's bitmap at the adapter's bitmap size. It is drawn
 * with rounded corners and a shadow from API 28, and as a plain bitmap before that.
 */
package games.my.mrgs.showcase.internal.data;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.showcase.R;
import games.my.mrgs.showcase.internal.ui.graphics.ShadowBitmapDrawable;
import games.my.mrgs.showcase.internal.ui.graphics.ShadowBitmapDrawableFactory;
import games.my.mrgs.showcase.internal.ui.showcase.BannerViewHolder;

/**
 * The banners of a roller, from DataSource: each shows the placeholder until its bitmap is there.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class BannerAdapter extends PlaceholderAdapter implements DataSource.SourceUpdateListener
{
    @NonNull private final DataSource dataSource;

    public BannerAdapter(@NonNull DataSource dataSource)
    {
        this.dataSource = dataSource;
        // From here on the source reports its changes to this adapter.
        dataSource.setDelegate(this);
    }

    @Override
    public int getItemCount()
    {
        return dataSource.getSize();
    }

    @Override
    public void onBindViewHolder(@NonNull BannerViewHolder holder, int position)
    {
        // The superclass binding runs first; when no bitmap is ready, the method returns and
        // leaves that binding as it is.
        super.onBindViewHolder(holder, position);

        // An Image without a bitmap, such as Image.defaultImage(), ends binding here.
        Bitmap bitmap = dataSource.getBitmap(bitmapWidth, bitmapHeight, position).getBitmap();
        if (bitmap == null)
        {
            return;
        }

        Resources resources = holder.itemView.getContext().getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            ShadowBitmapDrawable drawable = ShadowBitmapDrawableFactory.create(resources, bitmap, R.drawable.mrgs_banner_placeholder);
            // The corner radius is a dimension resource, taken in whole pixels.
            drawable.setCornerRadius(resources.getDimensionPixelSize(R.dimen.mrgs_showcase_banner_corner_radius));
            holder.bannerView.setImageDrawable(drawable);
        }
        else
        {
            holder.bannerView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onProgress(int index, int bytesLoaded)
    {
    }

    @Override
    public void onItemChanged(int index)
    {
        // -1: the campaign is no longer in the list.
        if (index >= 0)
        {
            notifyItemChanged(index);
        }
    }

    @Override
    public void onItemFailed(Campaign campaign, String reason)
    {
        // The failed campaign's index is not given, so the whole list is refreshed and
        // getItemCount then reads the source's new size.
        MRGSLog.vp("BannerAdapter campaign " + campaign.getId() + " removed: " + reason);
        notifyDataSetChanged();
    }
}
