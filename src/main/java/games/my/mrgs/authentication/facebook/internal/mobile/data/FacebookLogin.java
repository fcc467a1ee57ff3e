package games.my.mrgs.authentication.facebook.internal.mobile.data;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.facebook.internal.Token;

/**
 * The result of a Facebook login or token refresh.
 */
public interface FacebookLogin {
    void onSuccess(Token token);

    void onError(MRGSError error);
}
