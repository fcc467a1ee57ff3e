/*
 * Stand-in for Google Play services' ImageManager: loads the image at a URI (http(s), or anything
 * the content resolver opens) on a worker thread and hands the drawable to the listener on the main
 * thread; a failed load gives a null drawable.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;

public final class ImageManager {
    private final Context context;

    private ImageManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public interface OnImageLoadedListener {
        void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
    }

    public static ImageManager create(Context context) {
        return new ImageManager(context);
    }

    public void loadImage(OnImageLoadedListener listener, Uri uri) {
        new Thread(() -> {
            Drawable drawable = null;
            String scheme = uri.getScheme();
            try (InputStream input = "http".equals(scheme) || "https".equals(scheme)
                    ? new URL(uri.toString()).openStream()
                    : context.getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                if (bitmap != null) {
                    drawable = new BitmapDrawable(context.getResources(), bitmap);
                }
            } catch (Exception e) {
                // the listener gets no drawable
            }
            Drawable loaded = drawable;
            new Handler(Looper.getMainLooper()).post(() -> listener.onImageLoaded(uri, loaded, loaded != null));
        }).start();
    }
}
