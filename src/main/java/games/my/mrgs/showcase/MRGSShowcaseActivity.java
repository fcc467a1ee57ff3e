/*
 * Shows the showcase screen: the title bitmap from the showcase's title manager and a horizontal
 * banner list. The list starts with a PlaceholderAdapter. When showBanners finds loaded roller
 * ads, it swaps in a BannerAdapter over a new DataSource, whose loading then follows the
 * activity's onStart and onStop. A tap opens the campaign link and records the campaign in
 * HistoryManager. MRGSShowcase hears of the screen through openScreen at creation and closeScreen
 * at destruction.
 */
package games.my.mrgs.showcase;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import games.my.mrgs.showcase.internal.common.ClickableRecyclerAdapter;
import games.my.mrgs.showcase.internal.data.BannerAdapter;
import games.my.mrgs.showcase.internal.data.Campaign;
import games.my.mrgs.showcase.internal.data.DataSource;
import games.my.mrgs.showcase.internal.data.PlaceholderAdapter;
import games.my.mrgs.showcase.internal.data.RollerAds;
import games.my.mrgs.showcase.internal.history.HistoryManager;
import games.my.mrgs.showcase.internal.utils.AdsImageUtils;

import java.util.List;

/**
 * The showcase screen: the title image, and a row of banners that shows placeholders until the
 * roller ads are loaded. A tap on a banner opens its campaign's link; closing the screen tells the
 * show listener.
 */
public class MRGSShowcaseActivity extends Activity implements ClickableRecyclerAdapter.OnItemClickListener
{
    /**
     * The shared MRGSShowcase singleton, set in onCreate before any other method here uses it.
     */
    private MRGSShowcase showcase;
    private RecyclerView banners;
    /**
     * Both stay null until showBanners finds roller ads; onStart and onStop skip the data source
     * while it is null.
     */
    @Nullable private RollerAds rollerAds = null;
    @Nullable private DataSource dataSource = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mrgs_showcase);
        showcase = MRGSShowcase.getInstance();

        // The title file is loaded when the showcase starts; until it is there the title stays empty.
        ((ImageView) findViewById(R.id.mrgs_showcase_title)).setImageBitmap(showcase.titleManager.getTitleImage());
        findViewById(R.id.mrgs_showcase_close).setOnClickListener(view -> finish());

        banners = findViewById(R.id.mrgs_showcase_banners);
        // Banners scroll sideways in normal, not reversed, order.
        banners.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        banners.setAdapter(new PlaceholderAdapter());
        // Registers this screen with the showcase only after every view and the placeholder
        // adapter are set up.
        showcase.openScreen(this);
    }

    /**
     * Without any loaded roller ads the placeholders stay.
     */
    void showBanners()
    {
        rollerAds = showcase.readRollerAds();
        if (rollerAds == null)
        {
            return;
        }

        // The source reads images from the showcase cache folder, which has one subfolder per
        // campaign id.
        dataSource = new DataSource(rollerAds, AdsImageUtils.getCacheDir(this));
        BannerAdapter adapter = new BannerAdapter(dataSource);
        adapter.setOnItemClickListener(this);
        banners.setAdapter(adapter);
        // Started here by hand, because onStart may already have run while dataSource was null and
        // so did not start it.
        dataSource.onStart();
        // Reported only after the banners are bound to the new adapter.
        showcase.rollerShown(rollerAds);
    }

    @Override
    public void onItemClick(int position)
    {
        // This activity registers itself as the click listener only in showBanners, after
        // rollerAds has been set.
        List<Campaign> campaigns = rollerAds.getCampaigns();
        // Positions past the campaign list are ignored: with 3 campaigns, position 3 does nothing.
        if (position >= campaigns.size())
        {
            return;
        }

        Campaign campaign = campaigns.get(position);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(campaign.getLink())));
        // The campaign is saved to history after the link's activity has been started.
        HistoryManager.getInstance().saveCampaign(campaign);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if (dataSource != null)
        {
            dataSource.onStart();
        }
    }

    @Override
    protected void onStop()
    {
        // Mirrors onStart, so each start of the source after showBanners has a matching stop.
        if (dataSource != null)
        {
            dataSource.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // isFinishing() is true when the screen is closing for good and false when it is destroyed
        // to be recreated, for example on rotation.
        showcase.closeScreen(this, isFinishing());
        super.onDestroy();
    }
}
