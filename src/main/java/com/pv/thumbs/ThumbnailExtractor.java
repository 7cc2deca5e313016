/*
 * Lists every video in the device's external media table and, for each one that MediaStore returns
 * a thumbnail for, writes that thumbnail as a JPEG into a cache folder on external storage, named
 * after the video file. run reads the rows into VideoInfo objects in the shared videos list and
 * then calls createThumbnails, which walks that list. The cursor and list live in fields that run
 * creates and releases, so createThumbnails depends on run having filled videos first. Thumbnail
 * files that already exist are left untouched.
 */
package com.pv.thumbs;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * class for creation of JPEG thumbnails for the videos on external storage
 */

public final class ThumbnailExtractor implements Runnable
{
  
	/** context */
	private Context 	context;

	/** URI of the external video media table */
	private final static Uri videosUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

	/** list of Video info */
	private ArrayList videos;

	/** db cursor */
	private Cursor cursor;
	
	/** cache folder */
	private final static String cacheDir = Environment.getExternalStorageDirectory()
	.toString() + "/twonkymedia/tmscache/albumarts/";
	
	
	/**
	 * Constructor
	 * 
	 * @param context
	 *            Application context
	 */

	public ThumbnailExtractor(Context context)
	{
		this.context = context;
	}

	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run()
	{
		// The projection asks only for the four columns that are copied into each VideoInfo.
		String[] proj = new String[] { MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.MIME_TYPE
				 };
		
		// With no selection and no sort order, all external videos come back in the provider's
		// default order; a null result is handled below.
		cursor = context.getContentResolver().query(videosUri, proj, null, null,
				null);

		videos = new ArrayList();

		if (cursor != null)
		{
			// For an empty result moveToFirst returns false, so the loop body never runs and
			// videos stays empty.
			for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext())
			{
				VideoInfo video = new VideoInfo();
				
				// getColumnIndexOrThrow throws IllegalArgumentException if the named column is
				// absent from the cursor.
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
				video.videoId = cursor.getInt(columnIndex);

				columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
				video.path = cursor.getString(columnIndex);

				columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
				video.title = cursor.getString(columnIndex);
				
				columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE);
				video.mimeType = cursor.getString(columnIndex);
				
				
				videos.add(video);
			}
			Log.i("ThumbExt", "found " + videos.size() + " videos");
		}
		
		// This also runs when the query returned null; the list is then empty and no files are
		// written.
		createThumbnails();
		
		if (cursor != null)
		{
			cursor.close();
			cursor = null;
		}
	
		// The list is emptied and dropped after each run, so the next run rebuilds it from a fresh
		// query.
		videos.clear();
		videos = null;
		
	}
	
	/**
	 * writes a thumbnail for every listed video that has none yet
	 * 
	 * @return number of thumbnail files created
	 */
	private Integer createThumbnails() {
		File file;
		FileOutputStream fout = null;
		Bitmap thumb;
		Integer counter=0;
		for (Iterator it = videos.iterator(); it.hasNext();)
		{
			VideoInfo video = (VideoInfo) it.next();
			long id = video.videoId;
			thumb = null;
			// The video thumbnail call needs API level 7, so the SDK string is parsed to an int
			// and compared.
			if ( Integer.parseInt(Build.VERSION.SDK) >= 7)
			{
				thumb = MediaStore.Video.Thumbnails.getThumbnail(
							context.getContentResolver(), id,
							MediaStore.Video.Thumbnails.MICRO_KIND,
							null);
			}
			else
			{
				Log.w("ThumbExt", "SDK does not support Thumbnail");
			}
			
			if(thumb!=null) {
				try {
					
					// thumbnail
					file = new File(video.path);
					// The name is cut at its last dot, so "/sdcard/a.b.mp4" becomes "a.b.jpg".
					// Videos with the same file name in different folders map to one thumbnail,
					// and the first one written is kept.
					String fileName = file.getName().substring(0, file.getName().lastIndexOf('.')) + ".jpg";
					String tnPath = cacheDir + fileName;
					boolean createFile = false;
					File tnfile = new File(tnPath);
					if (tnfile.exists())
					{
						// thumbnail already exists
						createFile = false;
					}
					else
					{
						// only if the path has a separator after its first character
						if (tnPath.indexOf('/',1) > 0) {
							// Creates any missing cache folders before the stream is opened.
							tnfile.getParentFile().mkdirs();
							createFile = true;
						}
					}
			
					if (createFile)
					{
						// Passing false makes the stream overwrite the file instead of appending
						// to it.
						fout = new FileOutputStream(new File(tnPath), false);
			        	thumb.compress(Bitmap.CompressFormat.JPEG, 100, fout);
			        	counter++;
					}
				} catch (Exception x) {
					// An exception is logged for this video only, and the loop goes on with the
					// next one.
					Log.e("ThumbExt", "Exception caught in creating thumbnail file");
					x.printStackTrace();
				} finally {
					if (fout != null) {
						try {
							fout.close();
						} catch (IOException e) {
							Log.e("ThumbExt", "error");
						}
						
					}
				}
			}
			else
			{
				Log.e("ThumbExt", "failed to get bitmap for " + video.path);
			}
		}//for
		
		// Counts only the files written in this call; existing thumbnails are not included.
		return counter;
        
        
	}	//createThumbnails
}//ThumbnailExtractor
