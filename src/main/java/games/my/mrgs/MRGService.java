package games.my.mrgs;

import android.app.Activity;
import android.content.Context;

import games.my.mrgs.authentication.internal.AuthModule;
import games.my.mrgs.internal.MRGServiceImpl;

/**
 * The SDK's entry point: service(...) starts it, getInstance() gives the running service.
 */
public abstract class MRGService {
    private static volatile Context appContext;
    private static volatile MRGService instance;

    protected MRGService() {}

    /**
     * Keeps the application context and the app id, reads the settings, tracks the current
     * activity (ctx itself when it is one) and asks the SDK server for the server data and the
     * promo banners, which reach the delegate on the main thread.
     */
    public static void service(Context ctx, String projectId, String secretKey,
            MRGSServerData.MRGSServerDataDelegate delegate) {
        MRGSLog.function();
        appContext = ctx.getApplicationContext();
        MRGSApplication.init(projectId);
        MRGServiceImpl service = new MRGServiceImpl(appContext);
        instance = service;
        AuthModule.start(appContext, projectId, secretKey);
        MRGSDevice.getInstance().loadAdvertisingId(appContext);
        service.start(ctx, delegate);
    }

    public static MRGService getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public abstract Activity getCurrentActivity();
}
