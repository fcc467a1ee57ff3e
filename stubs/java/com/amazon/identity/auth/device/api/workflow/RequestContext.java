// Stand-in for Login with Amazon's RequestContext: the context and the listener that authorize()
// reports to.
package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

public final class RequestContext {
    private final Context context;
    private AuthorizeListener listener;

    private RequestContext(Context context) {
        this.context = context;
    }

    public static RequestContext create(Context context) {
        return new RequestContext(context);
    }

    public void registerListener(AuthorizeListener listener) {
        this.listener = listener;
    }

    public Context getContext() {
        return context;
    }

    public AuthorizeListener getListener() {
        return listener;
    }
}
