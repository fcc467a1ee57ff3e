package games.my.mrgs.showcase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGSTransport;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.showcase.internal.data.Campaign;
import games.my.mrgs.showcase.internal.data.RollerAds;
import games.my.mrgs.showcase.internal.data.TitleManager;
import games.my.mrgs.showcase.internal.data.storage.ShowcaseStorage;
import games.my.mrgs.showcase.internal.history.HistoryManager;
import games.my.mrgs.showcase.internal.history.WatchHistory;

import java.util.HashSet;
import java.util.Set;

/**
 * The showcase: once the SDK runs, it asks the SDK server for the roller ads (sending the watch
 * history), keeps them, and tells the new-content listener how many of their campaigns were not
 * shown yet. showContent opens the showcase screen; closing it tells the show listener.
 */
public class MRGSShowcase
{
    private static final String ROLLER_ADS_PATH = "/showcase/rollerAds";
    private static final String TITLE_PATH = "/showcase/title";
    private static final String J_APP_ID = "appId";
    private static final String J_HISTORY = "history";

    private static MRGSShowcase instance;

    public interface OnNewContentListener
    {
        void onNewContent(int countNewContent);
    }

    public interface OnShowListener
    {
        void onShowFinished();
    }

    @NonNull private final MRGService service;
    @NonNull private final ShowcaseStorage storage;
    @NonNull final TitleManager titleManager;
    private boolean loaded = false;
    @Nullable private MRGSShowcaseActivity screen = null;
    @Nullable private OnNewContentListener newContentListener = null;
    @Nullable private OnShowListener showListener = null;

    private MRGSShowcase()
    {
        service = MRGService.getInstance();
        storage = new ShowcaseStorage(MRGService.getAppContext());
        storage.updateStorage();
        titleManager = new TitleManager(((MRGServiceImpl) service).getHost().getMRGSHost() + TITLE_PATH);
        titleManager.loadTitleImageFile();
        loadRollerAds();
    }

    /**
     * Must be called on the main thread once the SDK runs; each start of the SDK gets its own
     * showcase, which loads the roller ads anew.
     */
    public static synchronized MRGSShowcase getInstance()
    {
        if (instance == null || instance.service != MRGService.getInstance())
        {
            instance = new MRGSShowcase();
        }
        return instance;
    }

    public void setNewContentListener(@Nullable OnNewContentListener listener)
    {
        newContentListener = listener;
    }

    public void setShowListener(@Nullable OnShowListener listener)
    {
        showListener = listener;
    }

    public void showContent()
    {
        Activity activity = service.getCurrentActivity();
        Context context = activity != null ? activity : MRGService.getAppContext();
        Intent intent = new Intent(context, MRGSShowcaseActivity.class);
        if (activity == null)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private void loadRollerAds()
    {
        MRGSMap body = new MRGSMap();
        body.put(J_APP_ID, MRGSApplication.getInstance().getAppId());
        WatchHistory history = WatchHistory.from(HistoryManager.getInstance().getShowedAdverts());
        if (history != null)
        {
            body.put(J_HISTORY, history.toMRGSMap());
        }

        MRGSTransport.post(ROLLER_ADS_PATH, body, (answer, error) -> {
            if (answer != null)
            {
                RollerAds rollerAds = RollerAds.fromMRGSMap(answer);
                storage.saveLastLoadedRollerAds(rollerAds);
                if (newContentListener != null)
                {
                    newContentListener.onNewContent(countNewCampaigns(rollerAds));
                }
            }
            else
            {
                // The screen then shows the roller ads of an earlier load, if any.
                MRGSLog.error("MRGSShowcase roller ads failed: " + error);
            }

            loaded = true;
            if (screen != null)
            {
                screen.showBanners();
            }
        });
    }

    /**
     * The campaigns whose ids the shown history of the same roller lacks.
     */
    private int countNewCampaigns(@NonNull RollerAds rollerAds)
    {
        Set<String> shownIds = new HashSet<>();
        RollerAds shown = storage.readShowedRollerAds(rollerAds.getId());
        if (shown != null)
        {
            for (Campaign campaign : shown.getCampaigns())
            {
                shownIds.add(campaign.getId());
            }
        }

        int count = 0;
        for (Campaign campaign : rollerAds.getCampaigns())
        {
            if (!shownIds.contains(campaign.getId()))
            {
                count++;
            }
        }
        return count;
    }

    /**
     * The screen shows its banners once the load has ended, at once if it already has.
     */
    void openScreen(@NonNull MRGSShowcaseActivity screen)
    {
        this.screen = screen;
        if (loaded)
        {
            screen.showBanners();
        }
    }

    void closeScreen(@NonNull MRGSShowcaseActivity screen, boolean finished)
    {
        if (this.screen == screen)
        {
            this.screen = null;
        }
        if (finished && showListener != null)
        {
            showListener.onShowFinished();
        }
    }

    @Nullable
    RollerAds readRollerAds()
    {
        return storage.readLastLoadedRollerAds();
    }

    void rollerShown(@NonNull RollerAds rollerAds)
    {
        storage.saveShowedRollerAds(rollerAds);
        HistoryManager.getInstance().saveRoller(rollerAds.getId());
    }
}
