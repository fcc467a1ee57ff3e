/*
 * Fetches profile images for social networks and returns them to native code as Base64 text.
 * downloadImage runs its choice through MCSocialCpp.invokeUiThreadIfNeeded. Google Games ids load
 * through Play Services ImageManager with the shared LoadListener, which re-encodes the bitmap as
 * PNG; other ids start a DownloadImageTask that reads the URL's raw bytes in the background. Both
 * paths call onImageDownloaded through threadHelper with the social id, the URL and the Base64
 * text, or "" on failure.
 */
package com.my.mcsocial;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.images.ImageManager;

import games.my.mrgs.MRGSAuthenticationNetwork;
import games.my.mrgs.MRGService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class MCSocialImageLoader
{
	private static native void onImageDownloaded(int socialId, String url, String image);

	/**
	 * One listener serves all Google Games loads; it holds no per-request state, so the URL is
	 * what tells the results apart.
	 */
	private static final LoadListener mListener = new LoadListener();

	private static class LoadListener implements ImageManager.OnImageLoadedListener
	{
		@Override
		public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable)
		{
			final String url = uri.toString();
			// Anything other than the requested drawable backed by a bitmap counts as a failure
			// and sends "".
			if (!isRequestedDrawable || drawable == null || !(drawable instanceof BitmapDrawable))
			{
				MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable()
				{
					@Override
					public void run()
					{
						// This path always reports the GOOGLE_GAMES id, since only that id is
						// loaded through ImageManager.
						onImageDownloaded(MRGSAuthenticationNetwork.GOOGLE_GAMES.getValue(), url, "");
					}
				});
			}
			else
			{
				Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// PNG is lossless, so Android ignores the quality value of 100.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				final String text = bytesToBase64(stream.toByteArray());
				MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable()
				{
					@Override
					public void run()
					{
						onImageDownloaded(MRGSAuthenticationNetwork.GOOGLE_GAMES.getValue(), url, text);
					}
				});
			}
		}
	};

	public static void downloadImage(final int socialId, final String url)
	{
		MCSocialCpp.invokeUiThreadIfNeeded(new Runnable()
		{
			@Override
			public void run()
			{
				if (socialId == MRGSAuthenticationNetwork.GOOGLE_GAMES.getValue())
				{
					ImageManager.create(MRGService.getAppContext()).loadImage(mListener, Uri.parse(url));
				}
				else
				{
					// Each call gets a new task, because an AsyncTask instance can be executed
					// only once.
					new DownloadImageTask(socialId).execute(url);
				}
			}
		});
	}

	private static String bytesToBase64(byte[] arrayOfBytes)
	{
		// NO_WRAP keeps the Base64 text on one line, with no newline characters.
		return Base64.encodeToString(arrayOfBytes, Base64.NO_WRAP);
	}

	private static class DownloadImageTask extends AsyncTask<String, Void, Void>
	{
		private final int mSocialId;

		public DownloadImageTask(int socialId)
		{
			mSocialId = socialId;
		}

		@Override
		protected Void doInBackground(String... urls)
		{
			final String url = urls[0];
			InputStream input = null;
			try
			{
				input = new URL(url).openStream();
				ByteArrayOutputStream output = new ByteArrayOutputStream();

				int bytesRead = 0;
				byte[] buffer = new byte[4096];
				// read returns -1 at end of stream. A 10,000-byte image arrives as reads of 4096,
				// 4096 and 1808 bytes before the loop stops.
				while ((bytesRead = input.read(buffer)) > 0)
				{
					output.write(buffer, 0, bytesRead);
				}

				// The bytes are encoded exactly as the server sent them, without PNG re-encoding.
				final String text = bytesToBase64(output.toByteArray());
				MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable()
				{
					@Override
					public void run()
					{
						onImageDownloaded(mSocialId, url, text);
					}
				});
			}
			catch (Exception e)
			{
				Log.e("MCSocialCpp.log", "Error while loading image '" + url + "': " + e.getMessage());
				// Any failure, such as a malformed URL or an I/O error, is sent on as "", the same
				// failure value the Google Games path uses.
				MCSocialCpp.threadHelper.runOnNecessaryThread(new Runnable()
				{
					@Override
					public void run()
					{
						onImageDownloaded(mSocialId, url, "");
					}
				});
			}
			finally
			{
				// input stays null if openStream threw, so it is closed only after a stream was
				// opened.
				if (input != null)
				{
					try
					{
						input.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			return null;
		}
	}
}
