/*
 * Decodes an image file on an executor the caller supplies, producing a bitmap near a requested
 * size, and reports to a listener on the main thread. with() builds a BitmapLoaderTask holding the
 * file, size and index. load() reads the bounds, picks a power-of-two sample size, decodes, and
 * posts progress and completion. cancel() suppresses those callbacks if it is called before the
 * posted message runs.
 */
package games.my.mrgs.showcase.internal.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * Decodes image files off the main thread, subsampled to about the wanted size.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class BitmapLoaderUtils
{
    /**
     * Called on the main thread.
     */
    public interface BitmapLoaderListener
    {
        /**
         * A null bitmap means that the file could not be decoded; errorCause is "" otherwise.
         */
        void onLoadComplete(@Nullable Bitmap bitmap, String filePath, int index, @NonNull String errorCause);

        /**
         * Reported once per load, just before onLoadComplete, with the file's size in bytes.
         */
        void onLoadProgress(int index, int bytesLoaded);
    }

    private BitmapLoaderUtils()
    {
    }

    @NonNull
    public static BitmapLoaderTask with(@NonNull File file, int dstWidth, int dstHeight, int index)
    {
        return new BitmapLoaderTask(file, dstWidth, dstHeight, index);
    }

    public static final class BitmapLoaderTask
    {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        @NonNull private final File file;
        private final int dstWidth;
        private final int dstHeight;
        private final int index;
        /**
         * Written by cancel and read on the main thread in the posted callback; volatile makes a
         * cancel from another thread visible there.
         */
        private volatile boolean cancelled = false;

        private BitmapLoaderTask(@NonNull File file, int dstWidth, int dstHeight, int index)
        {
            this.file = file;
            this.dstWidth = dstWidth;
            this.dstHeight = dstHeight;
            this.index = index;
        }

        public void load(@NonNull Executor executor, @NonNull final BitmapLoaderListener listener)
        {
            executor.execute(() -> {
                final String path = file.getAbsolutePath();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // This first pass fills only outWidth and outHeight, without allocating pixels.
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
                options.inJustDecodeBounds = false;
                final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                // File.length() is 0 for a missing file; the long is narrowed to int.
                final int bytesLoaded = (int) file.length();

                mainHandler.post(() -> {
                    // Checked on the main thread right before delivery, so a cancel that runs
                    // before this message suppresses both callbacks.
                    if (cancelled)
                    {
                        return;
                    }
                    listener.onLoadProgress(index, bytesLoaded);
                    listener.onLoadComplete(bitmap, path, index, bitmap != null ? "" : "cannot decode " + path);
                });
            });
        }

        /**
         * No listener call follows a cancel. A decode already running is not interrupted.
         */
        public void cancel(boolean mayInterruptIfRunning)
        {
            cancelled = true;
        }

        /**
         * The largest power of two that keeps the bitmap at least the wanted size; 1 without one.
         */
        private int sampleSize(int width, int height)
        {
            int sample = 1;
            if (dstWidth <= 0 || dstHeight <= 0)
            {
                return sample;
            }
            // Example: a 1000x600 file with a 300x200 target passes the check for 2 (500x300) but
            // not for 4 (250x150), so the sample is 2. A failed bounds read leaves negative sizes
            // and a sample of 1.
            while (width / (sample * 2) >= dstWidth && height / (sample * 2) >= dstHeight)
            {
                sample *= 2;
            }
            return sample;
        }
    }
}
