/*
 * Loads thumbnails for image views off the main thread and keeps them in a memory cache of soft
 * references. setImageFromUri either sets a cached bitmap at once or pushes a request onto the
 * shared stack. Five worker threads pop those requests, load each through fetchBitmap2 and cache
 * the result, and the handler then sets the bitmap on the view. init must run first because it
 * creates the stack, pool and cache; until it has run, setImageFromUri does nothing. The stack's
 * monitor guards pushes, pops and waits, and this object's monitor guards the cache.
 */
package com.pv.twonkyvideo.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.api.ConnectionManager;
import com.pv.twonkyvideo.api.ServerErrorException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpException;
import org.apache.http.client.ClientProtocolException;

public class ImageCache {
    private double          targetHeight;
    private double          targetWidth;
    private LinkedHashMap   memoryCache;
    Stack                   requestStack;
    private ExecutorService executor;
    private boolean         initialized = false;
    private Context         context = null;
    /**
     * Made with the object, so it delivers on the Looper of the thread that constructs the cache.
     */
    final Handler           handler = new ImageHandler(this);
    static final String     TAG = ImageCache.class.getSimpleName();

    ImageCache() { }

    public static ImageCache getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Drops pending requests and stops the pool from taking new tasks.
     */
    public final void shutdown() {
        synchronized (requestStack) {
            requestStack.clear();
            executor.shutdown();
        }
    }
    public final void init(final Context context) {
        requestStack = new Stack();
        // Each of the five pool threads runs one long-lived ImageWorker, so the pool is filled
        // here and not per request.
        executor = Executors.newFixedThreadPool(5, new PriorityThreadFactory(this));
        for (int i = 0; i < 5; i++) {
            executor.execute(new ImageWorker(this));
        }

        final String strScreenDensity = "Scale: " + context.getResources().getDisplayMetrics().density;
        final String tumbHeight = context.getString(R.dimen.video_thumbnail_height);
        final String tumbWidth = context.getString(R.dimen.video_thumbnail_width);
        // Thumbnail bounds in pixels, from the dimension resources; fetchBitmap2 scales downloads
        // against them.
        targetHeight = context.getResources().getDimension(R.dimen.video_thumbnail_height);
        targetWidth = context.getResources().getDimension(R.dimen.video_thumbnail_width);
        final String targetHeightMsg = "WebImageCache target Height: " + targetHeight;
        final String targetWidthMsg = "WebImageCache target Width: " + targetWidth;
        memoryCache = new LruBitmapCache(this);
        initialized = true;
        this.context = context;
    }

    /**
     * Returns the cached bitmap, or else loads one. A valid URL is read twice through
     * ConnectionManager, first for bounds only and then to decode. Any other string is taken as a
     * MediaStore video id, and its micro thumbnail is read. Network and argument failures are
     * logged and give null.
     */
    public final Bitmap fetchBitmap2(final String uri) {
        Bitmap bitmap = null;
        try {
            bitmap = getCachedBitmap(uri);
            if (bitmap == null) {
                if (URLUtil.isValidUrl(uri)) {
                    final InputStream in = ConnectionManager.getCursor().parse(uri);
                    if (in != null) {
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(in, null, options);
                        in.close();
                        // Halves both sides while each half still reaches the target. A 450x300
                        // image against 100x100 stops after one halving, at 225x150, and decodes
                        // with inSampleSize 2.
                        if (options.outHeight > targetHeight || options.outWidth > targetWidth) {
                            int width = options.outWidth;
                            int height = options.outHeight;
                            int scale = 1;
                            while (true) {
                                if (width / 2 < targetWidth || height / 2 < targetHeight) {
                                    break;
                                }
                                width /= 2;
                                height /= 2;
                                scale *= 2;
                            }
                            options.inSampleSize = scale;
                        }
                        options.inJustDecodeBounds = false;
                        // The bounds pass used up the first stream, so a second one is opened for
                        // the real decode.
                        final InputStream in1 = ConnectionManager.getCursor().parse(uri);
                        if (in1 != null) {
                            bitmap = BitmapFactory.decodeStream(in1, null, options);
                            in1.close();
                        } else {
                            bitmap = null;
                        }
                    }
                } else {
                    try {
                        // A non-URL key must parse as an integer id; otherwise the method returns
                        // null without caching anything.
                        bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), Integer.parseInt(uri),
                                MediaStore.Images.Thumbnails.MICRO_KIND, null);
                    } catch (final NumberFormatException nfe) {
                        Log.w(ImageCache.TAG, "Uri was not valid: " + uri);
                        return null;
                    }
                }
                putBitmap(uri, bitmap);
            }
        } catch (final ClientProtocolException e) {
            Log.e(ImageCache.TAG, "fetchBitmap() ClientProtocolException", e);
            bitmap = null;
        } catch (final IOException e) {
            Log.e(ImageCache.TAG, "fetchBitmap() IOException", e);
            bitmap = null;
        } catch (final ServerErrorException e) {
            Log.e(ImageCache.TAG, "fetchBitmap() ReSTException", e);
            bitmap = null;
        } catch (final HttpException e) {
            Log.e(ImageCache.TAG, "fetchBitmap() HttpException", e);
            bitmap = null;
        } catch (final IllegalArgumentException e) {
            Log.e(ImageCache.TAG, "fetchBitmap() IllegalArgumentException", e);
            bitmap = null;
        }
        return bitmap;
    }

    synchronized final Object putBitmap(final String uri, final Bitmap bitmap) {
        return memoryCache.put(uri, new SoftReference(bitmap));
    }

    /**
     * Returns null both for an absent key and for a cleared soft reference, and removes the
     * cleared entry. It is synchronized with putBitmap because workers and callers use the cache
     * at the same time.
     */
    synchronized final Bitmap getCachedBitmap(final String uri) {
        Bitmap bitmap = null;
        final SoftReference ref = (SoftReference) memoryCache.get(uri);
        if (ref != null) {
            bitmap = (Bitmap) ref.get();
            if (bitmap == null) {
                memoryCache.remove(uri);
            }
        }
        return bitmap;
    }

    /**
     * The view is tagged first, and a worker posts the result only when the action's matchesTag
     * holds. An empty string is logged and dropped.
     */
    public final void setImageFromUri(final ImageView imageView, final String uri, final Object tag) {
        if (initialized) {
            if (uri == null || uri.length() != 0) {
                if (imageView != null) {
                    imageView.setTag(tag);
                }
                final Bitmap bitmap = getCachedBitmap(uri);
                if (bitmap != null) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                } else {
                    final ImageAction imageAction = new ImageAction(this, imageView, uri, tag);
                    synchronized (requestStack) {
                        requestStack.push(imageAction);
                        // Wakes workers blocked in wait on this stack.
                        requestStack.notifyAll();
                    }
                }
            } else {
                Log.e(ImageCache.TAG, "setImageFromUri: uri size is 0");
            }
        }
    }
}
