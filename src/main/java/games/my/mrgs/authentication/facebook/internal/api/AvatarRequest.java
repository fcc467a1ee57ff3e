/*
 * Builds the picture URL once at construction, then downloads it through GraphRequest.run, which
 * fetches off the UI thread and hands back either a bitmap or an error. execute splits that pair
 * into the avatar callback's two methods.
 */
package games.my.mrgs.authentication.facebook.internal.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.authentication.MRGSAvatarCallback;
import games.my.mrgs.authentication.facebook.internal.FacebookUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a user's profile picture, at the given size or the default one, from the Graph host
 * in the settings.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AvatarRequest {
    private final String url;

    public AvatarRequest(@NonNull String userId, int width, int height, boolean isGameLogin) {
        String avatarUrl = FacebookUtils.getAvatarUrl(userId, width, height, isGameLogin);
        // The path and query follow the domain, which the settings' Graph host replaces.
        url = GraphRequest.host(isGameLogin) + avatarUrl.substring(avatarUrl.indexOf('/', "https://".length()));
    }

    public AvatarRequest(@NonNull String userId, boolean isGameLogin) {
        this(userId, 0, 0, isGameLogin);
    }

    public void execute(@NonNull MRGSAvatarCallback callback) {
        GraphRequest.<Bitmap>run(() -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null for data that is not an image; throwing IOException
                // sends that case down the error path, where it becomes an API error carrying this
                // message.
                if (bitmap == null) {
                    throw new IOException("No picture at " + url);
                }
                return bitmap;
            } finally {
                // Runs after try-with-resources has closed the stream, and releases the connection
                // even when reading throws.
                connection.disconnect();
            }
        }, (bitmap, error) -> {
            // The call body either returns a non-null bitmap or throws, so when error is null,
            // bitmap is set.
            if (error != null) {
                callback.onError(error);
            } else {
                callback.onSuccess(bitmap);
            }
        });
    }
}
