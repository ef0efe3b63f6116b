/*
 * Loads bitmaps from image URLs away from the calling thread, using two cache levels: an in-memory
 * map of soft references and files in the app's cache directory. On a memory hit, loadImageBitmap
 * answers at once. Otherwise it queues a task on a pool of three threads. That task downloads the
 * image to a file if the file is absent, decodes it, stores the bitmap in memory and reports back
 * through a Handler created on the calling thread. The static urlCache marks URLs whose download
 * is in progress, so only the task that adds a URL first writes its file.
 */
package com.android.crazyquiz.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncImageLoader {

	/**
	 * Three worker threads limit how many downloads and decodes run at once, and further tasks
	 * wait in the pool's queue.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(3);

	/**
	 * Keyed by URL. The soft-reference values let the garbage collector clear bitmaps under memory
	 * pressure. The map is synchronized because worker threads write to it while the caller's
	 * thread reads it.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new WeakHashMap<String, SoftReference<Bitmap>>());
	private String TAG = "AsyncImageLoader";
	/**
	 * The Handler uses these two codes to tell a decoded bitmap from a failure.
	 */
	private int LOAD_IMAGE_SUCCESSED = 0x1;
	private int LOAD_IMAGE_FAILED = 0x2;

	/**
	 * On a memory hit this calls imageCallback synchronously and also returns the bitmap.
	 * Otherwise it returns null at once, and the callback later gets the bitmap, or null on
	 * failure, on the calling thread. The Handler uses the no-argument constructor, so the calling
	 * thread must have a Looper.
	 */
	public Bitmap loadImageBitmap(final Context context, final String imageUrl, final ImageCallback imageCallback) {
		if (TextUtils.isEmpty(imageUrl)) {
			return null;
		}
		// A key can remain after its bitmap was cleared; get() then returns null, and the code
		// falls through to reload.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			Bitmap softBitmap = softReference.get();
			if (softBitmap != null) {
				imageCallback.imageLoaded(softBitmap, imageUrl);
				return softBitmap;
			}
		}

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == LOAD_IMAGE_SUCCESSED) {
					Bitmap bitmap = (Bitmap) msg.obj;
					imageCallback.imageLoaded(bitmap, imageUrl);

				} else if (msg.what == LOAD_IMAGE_FAILED) {
					imageCallback.imageLoaded(null, imageUrl);
				}
			}
		};

		executorService.submit(new Runnable() {
			@Override
			public void run() {
				if (imageUrl == null) {
					Thread.currentThread().interrupt();
					executorService.shutdown();
				} else {

					String fileName = "";
					if (imageUrl==null || imageUrl.length()==0) {
						fileName = "";
					} else {
						// drop the "http://" prefix and flatten the path into a file name
						fileName = imageUrl.substring(7).replace("/", "-");
					}
					if (TextUtils.isEmpty(fileName)) {
						fileName = "test.jpg";
					}

					// The same URL always maps to the same cache file. For example, a URL whose
					// text after its first seven characters is a/b/c.jpg becomes a-b-c.jpg.
					File f = new File(context.getCacheDir(), fileName);
					// add returns false while another task holds this URL, so that task does the
					// download. An existing file is decoded without a new download.
					if (!f.exists() && urlCache.add(imageUrl)) {
						writePngToLocal(f, imageUrl, handler);
					}

					// This is checked again because a failed download deletes the file, and
					// writePngToLocal has then already posted LOAD_IMAGE_FAILED.
					if (f.exists()) {
						createPng(f, handler, imageUrl);
					}
					System.gc();
				}
			}
		});
		return null;
	}

	/**
	 * The file is created before the request is sent. On IOException (an error status or an empty
	 * body counts as one) the partial file is deleted and LOAD_IMAGE_FAILED is posted, so a later
	 * call starts clean.
	 */
	private void writePngToLocal(File f, String imageUrl, Handler handler) {
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			// Opening the stream creates or truncates the file before the request is sent.
			fos = new FileOutputStream(f);

			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(imageUrl);
			HttpResponse response = httpClient.execute(httpGet);
			if (response != null) {
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
				}
				final HttpEntity entity = response.getEntity();
				if (entity != null) {
					// BufferedHttpEntity holds the whole body in memory before it is copied to the
					// file.
					final BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
					is = bufHttpEntity.getContent();
				}
			}

			if (is != null) {
				// 将Http响应转成文件 保存到本地
				byte[] buf = new byte[2048];
				int len = 0;
				while ((len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
					fos.flush();
				}
			}
			// A zero-length file covers both a response with no entity and a body with no bytes.
			if (f.length() == 0) {
				throw new IOException("empty body");
			}
			// Clears the in-progress mark so the URL is no longer treated as downloading.
			urlCache.remove(imageUrl);

		} catch (IOException e) {
			if (f.exists()) {
				f.delete();
			}
			urlCache.remove(imageUrl);
			handler.sendEmptyMessage(LOAD_IMAGE_FAILED);
			Log.e("ImgLoader", "write Png To Local IOException: " + e.getMessage() + " imgUrl: " + imageUrl);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				Log.e("ImgLoader", "write Png To Local IOException: " + e.getMessage());
			}
		}
	}

	/**
	 * 解码本地图片文件，放入缓存，然后通知调用方
	 * */
	private void createPng(File myCaptureFile, Handler handler, String imageUrl) {
		String filestring = myCaptureFile.toString();
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// The first pass reads only the image size and allocates no pixels. A file that
			// doesn't decode gives no positive size, and then no message is posted.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filestring, opt);
			if (opt.outWidth > 0 && opt.outHeight > 0) {

				opt.inJustDecodeBounds = false;
				// RGB_565 takes two bytes per pixel instead of four. The purgeable and
				// input-shareable flags let the decoder reclaim pixel memory and decode it again
				// from the file.
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				Bitmap bm = BitmapFactory.decodeFile(filestring, opt);
				if (bm != null) {
					// The bitmap is cached before the message is posted, so a later call for this
					// URL can hit memory.
					imageCache.put(imageUrl, new SoftReference<Bitmap>(bm));
					Message msg = handler.obtainMessage(LOAD_IMAGE_SUCCESSED, bm);
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(LOAD_IMAGE_FAILED);
				}
			}
		} catch (OutOfMemoryError oom) {
			Log.e("ImgLoader", "create png OutOfMemoryError: " + oom.getMessage());
			handler.sendEmptyMessage(LOAD_IMAGE_FAILED);
		} catch (Exception e) {
			Log.e("ImgLoader", "create png Exception: " + e.getMessage());
		}
	}

	/**
	 * This set is static, so it is shared by every loader instance and all of their worker
	 * threads.
	 */
	public static Set<String> urlCache = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * On failure the bitmap argument is null.
	 */
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, String imageUrl);
	}
}
