package com.jaldevex.wanjuzonghui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL: each is downloaded once into the image folder, decoded (scaled down to the
 * asked size) and kept in memory. DisplayImage works in the background and sets the image on the
 * main thread, unless the view was asked for another image meanwhile.
 */
public class ImageLoader
{
	private static final String TAG = "ImageLoader";
	private static ImageLoader sInstance;

	private final int mLoadingRes;
	private final File mDir;
	/**
	 * At most three images download or decode at once; further requests wait in the queue.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Maps each view to the last URL asked for it. Weak keys mean a view that is no longer used is
	 * not kept alive by a pending entry.
	 */
	private final Map<ImageView, String> mPending = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * The limit is in bytes because sizeOf returns a bitmap's bytes. For example, an 800×600
	 * ARGB_8888 bitmap is 1,920,000 bytes, so about four fit.
	 */
	private final LruCache<String, Bitmap> mMemory = new LruCache<String, Bitmap>(8 * 1024 * 1024)
	{
		@Override
		protected int sizeOf(String key, Bitmap value)
		{
			return value.getByteCount();
		}
	};

	/** One request: the image's URL, the view to show it in, and the height to scale it to (0: as is). */
	public static class Imager
	{
		final String url;
		final ImageView view;
		final int size;

		public Imager(String url, ImageView view)
		{
			this(url, view, 0, 0);
		}

		/** The last argument is not used (every caller passes 0). */
		public Imager(String url, ImageView view, int size, int unused)
		{
			this.url = url;
			this.view = view;
			this.size = size;
		}
	}

	private ImageLoader(int loadingRes, File dir)
	{
		mLoadingRes = loadingRes;
		mDir = dir;
		// download creates its temp file in this folder, so the folder must exist.
		mDir.mkdirs();
	}

	/**
	 * @param loadingRes drawable shown while an image loads, 0 for none
	 * @param dir folder of the downloaded images
	 */
	public static void init(Context context, int loadingRes, File dir)
	{
		// Each call replaces the instance. getInstance returns null until init has run.
		sInstance = new ImageLoader(loadingRes, dir);
	}

	public static ImageLoader getInstance()
	{
		return sInstance;
	}

	public void DisplayImage(final Imager imager)
	{
		final ImageView view = imager.view;
		if (view == null || Util.isEmpty(imager.url))
		{
			return;
		}
		// The key is the height followed by the URL, so one image asked at two sizes is cached
		// twice: "0" + url and "120" + url.
		Bitmap bmp = mMemory.get(imager.size + imager.url);
		if (bmp != null)
		{
			// Clearing the pending entry stops a slower, earlier load for this view from
			// overwriting this image.
			mPending.remove(view);
			view.setImageBitmap(bmp);
			return;
		}
		mPending.put(view, imager.url);
		if (mLoadingRes != 0)
		{
			// The placeholder stays if the load fails.
			view.setImageResource(mLoadingRes);
		}
		mExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				final Bitmap loaded = getBitmap(imager);
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// Runs on the main thread. The image is dropped if the load failed or the
						// view has since been asked for another URL, as when a list row is
						// recycled.
						if (loaded != null && imager.url.equals(mPending.get(view)))
						{
							mPending.remove(view);
							view.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	/** Loads the image on the calling thread; null when it can't be had. */
	public Bitmap getBitmap(Imager imager)
	{
		if (Util.isEmpty(imager.url))
		{
			return null;
		}
		String key = imager.size + imager.url;
		Bitmap bmp = mMemory.get(key);
		if (bmp != null)
		{
			return bmp;
		}
		File file = getImgPath(imager.url);
		try
		{
			// download only gives the final name to a complete file, so an existing file is
			// decoded without any network access.
			if (!file.exists())
			{
				download(imager.url, file);
			}
			bmp = decode(file, imager.size);
		}
		catch (Exception e)
		{
			Log.w(TAG, imager.url + ": " + e);
		}
		if (bmp == null)
		{
			// A file that won't decode is removed, so the next request downloads it again.
			file.delete();
			return null;
		}
		mMemory.put(key, bmp);
		return bmp;
	}

	/** The file the image of this URL is (or will be) kept in. */
	public File getImgPath(String url)
	{
		// The name is the URL's hash in hex. A negative hash gives eight hex digits with no minus
		// sign.
		return new File(mDir, Integer.toHexString(url.hashCode()));
	}

	/** Deletes the kept images older than the given number of days. */
	public void clearFile(int days)
	{
		File[] files = mDir.listFiles();
		// The 24L keeps the sum in long. 30 days is 2,592,000,000 ms, which is more than an int
		// holds. Leftover .part files are swept here too.
		long oldest = System.currentTimeMillis() - days * 24L * 3600 * 1000;
		for (int i = 0; files != null && i < files.length; ++i)
		{
			if (files[i].lastModified() < oldest)
			{
				files[i].delete();
			}
		}
	}

	private void download(String url, File file) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The temp file sits in the same folder, so the rename stays within one file system.
		File part = File.createTempFile("img", ".part", mDir);
		try
		{
			// Timeouts are set before getResponseCode, because that call opens the connection.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
			{
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			// The image appears under its final name in a single step, only after it is fully
			// written.
			part.renameTo(file);
		}
		finally
		{
			// After a successful rename the part file no longer exists, so this only removes a
			// failed download.
			part.delete();
			conn.disconnect();
		}
	}

	private static Bitmap decode(File file, int height)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (height > 0)
		{
			// This first pass reads only the size, without decoding pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			options.inSampleSize = 1;
			// Picks the largest power of two that keeps the decoded height at or above the asked
			// one. For example, outHeight 1000 and height 200 give 4, so the decoded height is
			// 250.
			while (options.outHeight / (options.inSampleSize * 2) >= height)
			{
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
		}
		// With height 0 the options are left as they are and the image decodes at full size.
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
