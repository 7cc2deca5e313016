package com.pv.bitmap.fetch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.pv.bitmap.cache.BitmapInfo;
import com.pv.bitmap.cache.ImageCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.CancellationException;

/**
 * Class that loads an image and, if possible, returns a Bitmap version
 * of it.
 */
public final class BitmapFetcher extends Fetcher
{
    /**
     * A weak reference to the cache entry used to check for
     * an existing Bitmap.
     */
    private static  WeakReference cacheRef = null;
    /**
     * Temp files are written directly in this directory, named by getTempPath().
     */
    private final String cacheDir = "/sdcard/examplemedia/tmscache/";
    
    /**
     * The image URL.
     */
    private String mUrl = null;
    
    private int mIndex = -1;
    
    /**
     * The Bitmap object that was retrieved.
     */
    private Bitmap mBitmap = null;
    
    /**
     * The requested size is kept in unscaled units. load() multiplies it by
     * ImageCache.getDensity() before comparing it with pixel sizes, except in the cached-size
     * check.
     */
    private int mReqWidth = 0;
    
    private int mReqHeight = 0;
    
    /**
     * Full-size dimensions, taken from the bounds pass or from an unsampled decode. The value is 0
     * until known.
     */
    private int mOriWidth = 0;

    private int mOriHeight = 0;
    
    /**
     * Builds a BitmapFetcher to fetch the provided Bitmap path.
     * @param url The URL of the image.
     * @param index The index of the image.
     * @param width The requested width.
     * @param height The requested height.
     */
    public BitmapFetcher(String url, int index, int width, int height)
    {
        mUrl = url;
        mIndex = index;
        mReqWidth = width;
        mReqHeight = height;
    }

    /**
     * Attempts to fetch the image referenced by the URL that was 
     * provided on the constructor.
     */
    @Override
    public final void load()
    {
        try
        {
            boolean shouldLoad = true;

            // Look for image in cache.
            BitmapInfo entry = getCachedEntry();
            if (entry != null)
            {
            	
            	mBitmap = entry.getBitmap();
                if (mBitmap != null) 
                {
                	// A cached bitmap is rejected only when both sides, grown by 1.5, are still
                	// below the requested size. For example, a 100x100 cached copy fails a 200x200
                	// request because 150 < 200, while a 100x300 copy is kept. The requested size
                	// is not multiplied by the density in this check.
                	double scale = 1.5;
                	 String tmp = "mBitmap width is " + mBitmap.getWidth();
                	 tmp = "mBitmap height is " + mBitmap.getHeight();
                    // If the cached image is much smaller than requested in both dimensions, ignore it.
                    if (((mBitmap.getWidth() * scale) < mReqWidth)
                    		&& ((mBitmap.getHeight() * scale) < mReqHeight))
                    {
                    	Log.w(
                                "BitmapFetcher",
                                "Bitmap " + mUrl
                                        + " cached size is smaller than requested size, ignoring cached version.");
                    }
                    else
                    {
                        // Use this file.
                        Log.i(
                                "BitmapFetcher",
                                "Bitmap " + mUrl + " loaded from cache. Size = "
                                        + mBitmap.getWidth() + "x"
                                        + mBitmap.getHeight() + ".");
                        shouldLoad = false;
                        // Marks the fetch done and notifies listeners now. The finish() that run()
                        // calls afterwards is then ignored because the finished flag is already
                        // set.
                        finish();
                    }
                }
            }
           
            // If we couldn't load it from the cache file, fetch it from the source.
            if (shouldLoad)
            {
                // Ask for a garbage collection before loading the next image.
                System.gc();                   
                
                if (isCancelled())
                {
                    throw new CancellationException("Bitmap fetching canceled.");
                }
                
                URL imageURL = new URL(mUrl);
                URLConnection urlConnection = imageURL.openConnection();
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                // The bounds pass and the full decode share this stream. Before reconnecting,
                // reset() is tried below to start over from the first byte.
                InputStream is = new BufferedInputStream(inputStream, 1024);
                
                // The target decode size is the cache entry's size when one exists, else the
                // requested size, scaled by ImageCache.getDensity(). For example, 200x150 at
                // density 1.5 gives 300x225.
                int prefWidth = (getCachedEntry() != null ? getCachedEntry().getWidth() : mReqWidth);
                prefWidth = (int)(prefWidth * ImageCache.getDensity());
                int prefHeight = (getCachedEntry() != null ? getCachedEntry().getHeight() : mReqHeight);
                prefHeight = (int)(prefHeight * ImageCache.getDensity());
                
                // First pass, preload.
                BitmapFactory.Options options = new BitmapFactory.Options();
                // If either target side is zero or negative, no sample size is computed. The
                // options stay at their defaults, so the second pass decodes at full size.
                if (prefWidth > 0 && prefHeight > 0)
                {
                    // Found know preferred sizes, so we can try to do partial loading of the Bitmap.
                    BitmapFactory.Options preloadOpt = new BitmapFactory.Options();
                    // With inJustDecodeBounds set, only outWidth and outHeight are filled in. No
                    // pixels are allocated and decodeStream returns null.
                    preloadOpt.inJustDecodeBounds = true;
                    
                    if (isCancelled())
                    {
                        is.close();
                        inputStream.close();
                        throw new CancellationException("Bitmap fetching canceled.");
                    }
                    
                    // Try with the URI stream.
                    BitmapFactory.decodeStream(is, null, preloadOpt);
                    
                    // Got the image size information on the first try?
                    if (preloadOpt.outWidth > 0 && preloadOpt.outHeight > 0)
                    {
                        setOriginalSize(preloadOpt.outWidth, preloadOpt.outHeight);
                    
                        // Reset the stream, so we can try with it.
                        try
                        {
                            // The bounds pass consumed part of the stream, and the full decode
                            // must begin at the first byte. If the rewind fails, the connection is
                            // opened anew.
                            is.reset();
                        }
                        catch (IOException ex)
                        {
                            // Couldn't reset the connection stream, so start a new one.
                            if (this.isCancelled())
                            {
                                is.close();
                                inputStream.close();
                                throw new CancellationException("Bitmap fetching canceled.");
                            }
                            
                            Log.w("BitmapFetcher", "Input stream for " + mUrl + " couldn't be reset, reconnecting instead.");
                            // Both wrappers are closed first so the first connection's stream is
                            // released before reconnecting.
                            inputStream.close();
                            is.close();
                            
                            urlConnection = imageURL.openConnection();
                            urlConnection.connect();
                            inputStream = urlConnection.getInputStream();
                            is = new BufferedInputStream(inputStream, 1024);
                        }
                    }
                    else
                    {
                    	// TIFF URLs fail here without being downloaded. The exception reaches the
                    	// Throwable handler below and is reported through notifyError.
                    	if(mUrl.toLowerCase().contains(".tif"))
                    	{
                    		throw new NullPointerException("Could not load image "
                                    + mUrl + ": TIFF format not supported.");
                    	}

                        // Bitmap couldn't be loaded from the network stream. Try with the file.
                                             
                        if (this.isCancelled())
                        {
                            is.close();
                            inputStream.close();
                            throw new CancellationException("Bitmap fetching canceled.");
                        }
                        
                        // The bounds could not be read from the network stream. The whole body is
                        // downloaded to the temp file, and from here both passes read from that
                        // file.
                        Log.w("BitmapFetcher", "Image " + mUrl + " couldn't be preloaded from network stream, switching to file stream.");
                        inputStream.close();
                        is.close();

                        // Reconnect.
                        urlConnection = imageURL.openConnection();
                        urlConnection.connect();
                        inputStream = urlConnection.getInputStream();

                        // Save the image to a file.
                        this.writeTempFile(inputStream);
                        
                        // Load image preloading from file stream.
                        InputStream stream = new FileInputStream(getTempPath());
                        
                        if (this.isCancelled())
                        {
                            stream.close();
                            throw new CancellationException("Bitmap fetching canceled.");
                        }
                        
                        BitmapFactory.decodeStream(stream, null, preloadOpt);
                        
                        // Close the file stream.
                        stream.close();
                        
                        // Replace the main stream with one based on the file.
                        // IMPORTANT: The file will only be temporary, so the file 
                        // stream will only be available as long as the file exists.
                        is = new FileInputStream(getTempPath());
                    }
                    
                    // Check that we at least have the original size worked out...
                    if (preloadOpt.outWidth > 0 && preloadOpt.outHeight > 0)
                    {
                        setOriginalSize(preloadOpt.outWidth, preloadOpt.outHeight);

                        // Calculate the best resampling.
                        int reqWidth = prefWidth;
                        int reqHeight = prefHeight;

                        // Rounding up makes each factor shrink its own side to at most the target.
                        // Taking the smaller factor leaves the other side larger. For example,
                        // 2000x1500 for 500x500 gives factors 4 and 3; a sample of 3 decodes about
                        // 666x500.
                        int minSamplingWidth = divideRoundUp(
                                (float) preloadOpt.outWidth, (float) reqWidth);
                        int minSamplingHeight = divideRoundUp(
                                (float) preloadOpt.outHeight, (float) reqHeight);

                        int finalSize = Math.min(minSamplingWidth,
                                minSamplingHeight);

                        // A factor of 1 or less means the image already fits the target.
                        // inSampleSize is then left unset and the decode is full size.
                        if (finalSize > 1)
                        {
                            options.inSampleSize = finalSize;
                            float percentage = 1.0f / finalSize;
                            String message = "Resample " + mUrl + " at 1:"
                                    + finalSize + " " + preloadOpt.outWidth
                                    + "x" + preloadOpt.outHeight + "->"
                                    + ((int) (preloadOpt.outWidth * percentage))
                                    + "x"
                                    + ((int) (preloadOpt.outHeight * percentage))
                                    + " to fit " + reqWidth + "x" + reqHeight
                                    + ".";
                            
                        }
                        else
                        {
                            String message = "No resampling needed for "
                                    + mUrl + ": size = " + preloadOpt.outWidth
                                    + "x" + preloadOpt.outHeight
                                    + ", preferred = " + reqWidth + "x"
                                    + reqHeight + ".";
                            
                        }
                    }
                    else
                    {
                        Log.w("BitmapFetcher", "Image " + mUrl + " dimensions couldn't be preloaded.");
                    }
                }
                else
                {
                    Log.w("BitmapFetcher",
                    		"Couldn't calculate resampling for " + mUrl + ": destination size " + prefWidth + "x" + prefHeight + ".");
                }

                // Second pass, actual load.
                try
                {
                    if (this.isCancelled())
                    {
                        throw new CancellationException("Bitmap fetching canceled.");
                    }

                    // After the file fallback, is reads the temp file. That file exists until the
                    // deletion at the end of load(), and is is closed right after this decode.
                    mBitmap = BitmapFactory.decodeStream(is, null, options);
                }
                finally
                {
                    is.close();
                    inputStream.close();
                }

                // Did the load fail?
                if (mBitmap == null && !(is instanceof FileInputStream))
                {
                    // Decoding from the network stream failed, so save the
                    // image to a file and try again.
                    
                    if (this.isCancelled())
                    {
                        throw new CancellationException("Bitmap fetching canceled.");
                    }
                    
                    // Reached only when a network-stream decode returned null. A file-based stream
                    // was already the fallback and gets no second attempt.
                    Log.w("BitmapFetcher", "Retrying image " + mUrl + " using file stream.");
                    
                    // Reconnect.
                    urlConnection = imageURL.openConnection();
                    urlConnection.connect();
                    inputStream = urlConnection.getInputStream();
                    try
                    {
                        // Save the image to a file.
                        this.writeTempFile(inputStream);

                        // Actually load the image from file stream.
                        InputStream stream = new FileInputStream(getTempPath());
                        try
                        {
                            // The same options are reused, so a sample size computed from the bounds still
                            // applies to this decode.
                            mBitmap = BitmapFactory.decodeStream(stream, null, options);
                        }
                        finally
                        {
                            // Close the file stream.
                            stream.close();
                        }
                    }
                    finally
                    {
                        inputStream.close();
                    }
                }
                
                // Did the load fail twice?
                if (mBitmap == null)
                {
                    // Both attempts failed.
                    throw new NullPointerException("Could not load image "
                            + mUrl + ".");
                }
                else
                {
                    Log.i("BitmapFetcher", "Bitmap " + mUrl + " loaded from URI.");

                    // Prepare a version of the Bitmap for the cache entry.
                    entry = getCachedEntry();
                    if (entry != null && mBitmap != null)
                    {
                        // The bounds were never read, so inSampleSize was never set and this
                        // bitmap is full size. Its dimensions are therefore the original ones.
                        if(mOriWidth == 0 || mOriHeight == 0)
                        {
                            setOriginalSize(mBitmap.getWidth(), mBitmap.getHeight());
                        }
                        // Resample down if needed.
                        
                        int maxWidth = (int)(getCachedEntry().getWidth() * ImageCache.getDensity());
                        int maxHeight = (int)(getCachedEntry().getHeight() * ImageCache.getDensity());
                        Bitmap resampled = mBitmap;
                        
                       
                        // Scales only when both sides exceed the cache limit. The larger ratio
                        // makes the result cover the limit on both sides, up to truncation. For
                        // example, 1200x800 for 600x300 gives ratios 0.5 and 0.375, so scaling by
                        // 0.5 yields 600x400.
                        if (mBitmap.getWidth() > maxWidth && mBitmap.getHeight() > maxHeight)
                        {
                            float widthPerc = (float)maxWidth / mBitmap.getWidth();
                            float heightPerc = (float)maxHeight / mBitmap.getHeight();
                            float maxPerc = Math.max(widthPerc, heightPerc);
                            
                            int newWidth = (int)(mBitmap.getWidth() * maxPerc);
                            int newHeight = (int)(mBitmap.getHeight() * maxPerc);
                            
                            Log.w("BitmapFetcher", "Resample " + mUrl + " " + 
                            		Math.round(maxPerc * 100) + "% for cache, " + 
                            		mBitmap.getWidth() + "x" + mBitmap.getHeight() + "->" + newWidth + "x" + newHeight + " to fit " + maxWidth + "x" + maxHeight + ".");
                            
                            // Create a resized version of the image.
                            resampled = Bitmap.createScaledBitmap(mBitmap, newWidth, newHeight, true);
                            
                            // If the resampled version still has dimensions at least as big as the requested size, replace.
                            if (newWidth >= (int)(mReqWidth * ImageCache.getDensity()) && newHeight >= (int)(mReqHeight * ImageCache.getDensity()))
                            {
                            	 // The scaled copy replaces mBitmap only if it still covers the
                            	 // requested size times density. Otherwise mBitmap stays as
                            	 // decoded, and the copy is used only in the log below.
                            	 Log.w("BitmapFetcher", "Replacing bitmap " + mUrl + " with resampled version.");
                            	mBitmap = resampled;
                            }
                        }
                                              
                        // Format check with no effect.
                        if (!mUrl.toLowerCase().contains(".jpg")
                                || !mUrl.toLowerCase().contains(".jpeg"))
                        {
                        }   
                        
                        if(entry.isLoaded())
                        {
                            Log.i(
                                    "BitmapFetcher",
                                    "Bitmap " + mUrl + " cached. Size = "
                                            + resampled.getWidth() + "x"
                                            + resampled.getHeight() + ".");  
                        }
                    }
                }
            }

            // Resample down after loading if needed.
            int reqWidth = mReqWidth;
            int reqHeight = mReqHeight;
            // This final downscale runs after both the cache path and the network path. mBitmap is
            // non-null here: a null decode threw above, and a null cached bitmap leaves shouldLoad
            // true.
            if (reqWidth > 0 && reqHeight > 0)
            {
                reqWidth = (int)(reqWidth * ImageCache.getDensity());
                reqHeight = (int)(reqHeight * ImageCache.getDensity());
                
                float widthPerc = (float)reqWidth / mBitmap.getWidth();
                float heightPerc = (float)reqHeight / mBitmap.getHeight();
                // The larger ratio keeps the result covering the requested box. Scaling happens
                // only at 60% or less and never upward. For example, 1000x800 for 400x300 gives
                // 0.4 and 0.375, so 0.4 yields 400x320.
                float maxPerc = Math.max(widthPerc, heightPerc);

                // If the image is scaled to 60% of the original or less,
                // resample.
                if (maxPerc <= 0.6)
                {
                    int newWidth = (int)(mBitmap.getWidth() * maxPerc);
                    int newHeight = (int)(mBitmap.getHeight() * maxPerc);
                    
                    Log.w("BitmapFetcher", "Resample " + mUrl + " " + 
                    		Math.round(maxPerc * 100) + "% after loading, " + 
                    		mBitmap.getWidth() + "x" + mBitmap.getHeight() + "->" + newWidth + "x" + newHeight + " to fit " + reqWidth + "x" + reqHeight + ".");
                    
                    mBitmap = Bitmap.createScaledBitmap(mBitmap, newWidth, newHeight,
                            true);
                }
            }
        }
        catch (CancellationException ex)
        {
            // Cancellation from any check, including inside writeTempFile, is reported as
            // cancelled, not as an error.
            this.notifyCancelled();
        }
        catch (Throwable ex)
        {
            // Any other failure, including a bitmap that could not be decoded, reaches listeners
            // through onError. run() still calls finish() afterwards unless the fetch was
            // cancelled.
            this.notifyError(ex);
            Log.e("BitmapFetcher", "Exception fetching Bitmap: " + ex.toString());
        }

        // Delete the temporary file.
        try
        {
            // Runs after success, error and cancellation alike, so the temp file does not outlive
            // this load.
            File tempFile = new File(getTempPath());
            if (tempFile.exists())
            {
                tempFile.delete();
            }
        }
        catch (Throwable ex)
        {
            Log.e("BitmapFetcher", "Error deleting temp file " + getTempPath()
                    + ": " + ex);
        }
    }

    /**
     * Returns the URL of the image fetched by this fetcher.
     * @return The image URL.
     */
    public final String getUrl()
    {
        return mUrl;
    }

    /**
     * Returns the Bitmap object for the fetched image.
     * @return The Bitmap that was loaded.
     */
    public final Bitmap getBitmap()
    {
        return mBitmap;
    }

    /**
     * Returns the original width of the image.
     * @return The original width.
     */
    public final int getOriginalWidth()
    {
        return mOriWidth;
    }
    
    public final int getOriginalHeight()
    {
        return mOriHeight;
    }
    
    public final int getIndex()
    {
    	return mIndex;
    }
    
    /**
     * Fetches the image cached entry.
     */
    private static final BitmapInfo getCachedEntry()
    {
        // The referent can be cleared by the garbage collector between calls, so each call may
        // return null on its own.
        return (cacheRef != null ? (BitmapInfo)cacheRef.get() : null);
    }
    
    /**
     * Gets an integer division result, rounding up.
     * @param num The numerator.
     * @param denum The denominator.
     * @return The rounded up result.
     */
    private static int divideRoundUp(float num, float denum)
    {
        // For example, 1000 / 300 gives 3, plus 1 for the remainder of 100, so 4. 900 / 300 gives
        // exactly 3.
        int ret = (int)(num / denum);
        ret += ((num % denum) > 0 ? 1 : 0);
        return ret;
    }

    /**
     * Gets the cache temp file to use.
     */
    private String getTempPath()
    {
        // Named after this object's hash code, so a fetcher always maps to the same file and
        // writeTempFile overwrites it.
        return cacheDir + hashCode();
    }

    /**
     * Downloads the image and saves it in a temporary file, so we can get a
     * stream from the file and preload image information.
     * 
     * @param urlInputStream The stream to read the image from.
     * @throws IOException If reading the stream or writing the file fails.
     */
    private void writeTempFile(InputStream urlInputStream) throws IOException
    {
        String tempPath = getTempPath();

        OutputStream output = null;
        try
        {
            byte[] data = new byte[4096];
            int count;
            output = new FileOutputStream(tempPath);
            // read() returns -1 at the end of the stream. Cancellation is checked after each chunk
            // of up to 4096 bytes, which stops the download partway through the file.
            while ((count = urlInputStream.read(data)) > 0)
            {
                output.write(data, 0, count);
                if (this.isCancelled())
                {
                    output.close();
                    throw new CancellationException("Bitmap fetching canceled.");
                }
            }

            output.close();
        }
        catch (IOException ex)
        {
            // The output is closed before rethrowing so the file handle is released. Any close
            // failure is dropped to keep the original exception, including the one raised when
            // opening failed and output is still null.
            try
            {
                output.close();
            }
            catch (Exception ex2)
            {
            }
            throw ex;
        }
    }

    /**
     * Sets the original size of the Bitmap.
     * @param width The width.
     * @param height The height.
     */
    private void setOriginalSize(int width, int height)
    {
        String message = "Image " + mUrl + " original version size set to "
                + width + "x" + height + ".";
      
        mOriWidth = width;
        mOriHeight = height;
    }
}
