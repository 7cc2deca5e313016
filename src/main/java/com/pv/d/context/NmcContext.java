package com.pv.d.context;

import android.util.Log;

import com.pv.bitmap.cache.ImageCache;
import com.pv.bitmap.cache.MetadataRecord;
import com.pv.cp.NmcException;
import com.pv.metrics.StatsRegistry;
import com.pv.metrics.StopWatch;
import com.pv.nmc.tm_device_icon_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Wrapper for the native NMC contexts.
 * 
 * Use this wrapper to issue commands to a native NMC context.
 *
 */
public abstract class NmcContext {

	/* native result code tolerated when deleting a renderer context */
	protected static int maxLevel = 11;
	
	/* the native NMC context handle */
	private int handle = 0;
	
	/* context state */
	private boolean valid = true;

	/* the context change listeners */
	protected LinkedList listeners = new LinkedList();
	
	/** the browse level corresponding to the context's current bookmark */
	protected int level = -1;
	
	/** this context's current bookmark, if any */
	protected String bookmark;

	/**
	 * Creates a new NMC context.
	 * 
	 */
	protected NmcContext() throws NmcException {
		// createHandle runs before any subclass field initialiser or constructor body, so it must
		// not rely on subclass fields.
		handle = createHandle();
	}
	
	/**
	 * Finalizes the Java object, if not already destroyed.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Only a live handle is destroyed; destroy sets valid to false and handle to 0, so this
		// check then fails.
		if(valid && (handle > 0))
			destroy();		
	}
	
	/**
	 * Destroys the native context. 
	 */
	public final void destroy() throws NmcException {
		// deleteHandle must run while the handle is still positive, because getHandle throws once
		// it is 0. If it throws, the context stays valid with its handle and listeners.
		deleteHandle();
		listeners.clear();
		valid = false;
		handle = 0;
	}
	
	/**
	 * Resets the context by going back to its current bookmark.
	 * 
	 * Throws if the level reached differs from the level stored before.
	 * 
	 */
	public void reset() throws NmcException {
		if(bookmark != null) {
			int priorLevel = level;
			String priorBookmark = bookmark;
			// goToBookmark overwrites bookmark and level through updateBookmark, so the prior pair
			// is saved first.
			goToBookmark(priorBookmark, false);
			int newLevel = level;
			// A prior level of -1 means no level was ever recorded, so the comparison is skipped.
			if((priorLevel >= 0) && (newLevel != priorLevel)) {
				// The saved pair is restored before throwing, so the context keeps its old
				// bookmark and level.
				updateBookmark(priorBookmark, priorLevel);
				throw new NmcException("Level changed from " + priorLevel + " to " + newLevel + " on reset.", 7);
			}
		}
		String resetText = "Context " + handle + " reset.";
	}

	/**
	 * Gets the value of a property for the current item. 
	 * 
	 * @param name
	 * 			the name of the property
	 * @return
	 * 			the value of the property, or null if not applicable
	 */
	public final String getProperty(String name) {
		return getPropertyValue(name, 0);
	}
	
	/**
	 * Extracts the requested properties into a new <code>MetadataRecord</code>.
	 * 
	 * @param properties
	 * 			an array of property names
	 * 
	 * @return
	 * 			a MetadataRecord
	 */
	public final MetadataRecord getItemProperties(String[] properties) {
		MetadataRecord record = null;
		try {
			HashMap map = new HashMap();
			// The icon property holds its own name as a placeholder; the real icons are attached
			// as a bitmap cache after the record is built.
			boolean getIcon = false;
			for(int i = 0; i < properties.length; i++) {
				String property = properties[i];
				if("nmc:icon".equals(property)) {
					getIcon = true;
					map.put(property, property);
				} else {
					String value = getPropertyValue(property, 0);
					// Null and empty values are left out of the map.
					if((value != null) && (value.length() > 0))
						map.put(property, value);
				}
			}
			record = new MetadataRecord(getIndex(), map);
			String nameText = "Name is " + record.getString("friendlyName");
			if(getIcon)
				record.setBitmapCache("nmc:icon", collectItemResources("nmc:icon"));
		} catch(NmcException e) {
			// Listeners get the error; record stays null if getIndex failed before it was built.
			notifyError(e);
		}
		return record;
	}
	
	/**
	 * Gets the URL of the best thumbnail.
	 * 
	 * @return the URL
	 */
	public final String getThumbnailUrl() {
		ImageCache icons = collectItemResources(null);
		if((icons == null) || (icons.findBestEntry(72, 72) == null))
			return null;
		return icons.findBestEntry(72, 72).getUrl();
	}
	
	/**
	 * Builds a "|"-separated key from the object type, a name and type-specific fields, or returns
	 * null without ObjectType. Example: Audio titled "Song" by "Ann" lasting "0:03:10" gives
	 * "Audio|Song|Ann|0:03:10".
	 */
	public final String getDisplayKey() throws NmcException {
		String result = null;
		String objectType = getPropertyValue("ObjectType", 0);
		if(objectType != null) {
			result = new String(objectType);
			// Type 0 items are named by friendlyName, all others by Title.
			if(getType() == 0)
				result += "|" + getPropertyValue("friendlyName", 0);
			else
				result += "|" + getPropertyValue("Title", 0);
			if((objectType.equals("Server")) || (objectType.equals("Renderer"))) {
				String udn = getPropertyValue("UDN", 0);
				if(udn != null)
					result += "|" + udn;
			} else if(objectType.equals("Audio")) {
				String artist = getPropertyValue("Artist", 0);
				if(artist != null)
					result += "|" + artist;
				String duration = getPropertyValue("Resource@Duration", 0);
				if(duration != null)
					result += "|" + duration;
			} else if(objectType.equals("Image")) {
				String date = getPropertyValue("Date", 0);
				if(date != null)
					result += "|" + date;
				String size = getPropertyValue("Resource@Size", 0);
				if(size != null)
					result += "|" + size;
			} else if(objectType.equals("Video")) {
				String duration = getPropertyValue("Resource@Duration", 0);
				if(duration != null)
					result += "|" + duration;
			}
		}
		return result;
	}
	
	/**
	 * Type 0 items take icons from the native device icon list; others take AlbumArtURI entries,
	 * falling back to image resources that have a resolution.
	 */
	private ImageCache collectItemResources(String privateKey) {
		ImageCache icons = new ImageCache(privateKey);
		try {
			if(getType() == 0) {		
				tm_int32_class_j hintNum = new tm_int32_class_j(0);
				int res = tm_device_icon_j.tm_get_device_icon_count_jni(getHandle(), hintNum);
				// A failing count call yields null, while a count of zero yields the empty cache.
				if(res != 0) {
					icons = null;
				} else if(hintNum.Value > 0) {
					StatsRegistry.getInstance();
					StopWatch timer = StatsRegistry.startTimer("NMCContext.getCurrentItemIcon (device icon resolving)").start();
					for(int i = 0; i < hintNum.Value; i++) {
						tm_int32_class_j width = new tm_int32_class_j(0);
						tm_int32_class_j height = new tm_int32_class_j(0);
						tm_string_class_j mimeType = new tm_string_class_j(new String());
						tm_string_class_j uri = new tm_string_class_j(new String());
						res = tm_device_icon_j.tm_get_device_icon_info_jni(getHandle(), i, width, height, mimeType, uri);
						if(res != 0) {
							// One failing icon-info call returns null, dropping entries already
							// added.
							return null;
						}
						String iconText = "Icon info found. Width=" + width.Value + ", height=" + height.Value + 
								", mimeType=" + mimeType.Value + ", uri=" + uri.Value + ".";
						icons.addEntry(uri.Value, mimeType.Value, width.Value, height.Value);
					}
					timer.stop();
					return icons;
				}
			} else {
				int thumbnail = 0;
				String thumbUrl = getPropertyValue("AlbumArtURI", thumbnail);
				// AlbumArtURI indices are read from 0 upward until the first null.
				while(thumbUrl != null) {
					icons.addUrl(thumbUrl);
					thumbnail++;
					thumbUrl = getPropertyValue("AlbumArtURI", thumbnail);					
				}
				// Image resources are scanned only when no album art was found.
				if(thumbnail <= 0) {
					String countStr = getPropertyValue("Resource.Count", 0);
					if(countStr != null) {
						StatsRegistry.getInstance();
						StopWatch timer = StatsRegistry.startTimer("NMCContext.getCurrentItemIcon (photo thumbnail resolving)").start();
						int count = Integer.parseInt(countStr);
						for(int i = 0; i < count; i++)
							if("Image".equals(getPropertyValue("Resource@MediaType", i))) {
								String version = getPropertyValue("Resource@URI", i);
								if(version != null) {
									// The format is the last alphanumeric run of the text after
									// the last dot; for example "a/b.JPG" gives "jpg". URIs
									// without a dot are skipped.
									String[] chunks = version.split("\\.");
									if((chunks != null) && (chunks.length > 1)) {
										String[] names = chunks[chunks.length - 1].split("[^a-zA-Z0-9]");
										String mime = names[names.length - 1].toLowerCase();
										String resolution = getPropertyValue("Resource@Resolution", i);
										if(resolution != null) {
											// Resolution must be "WIDTHxHEIGHT"; for example
											// "640x480" gives 640 and 480, and any other shape is
											// skipped.
											String[] dims = resolution.split("x");
											if((dims.length == 2)) {
												icons.addEntry(version, mime, Integer.parseInt(dims[0]), Integer.parseInt(dims[1]));
												String versionText = "Photo version found: resolution=" + resolution + ", ext=" + mime + ", uri=" + version + ".";
											}
										}
									}
								}
							}
						timer.stop();
					}
				}
			}
		} catch (NmcException e) {
			/* resolving icons is best effort */
		}
		return icons;
	}
	
	/**
	 * Listeners are held weakly, so a collected listener is skipped; callers must keep their own
	 * strong reference.
	 */
	protected final synchronized void notifyItemDetected(String bookmark) {
		String detectedText = "Item detected. Bookmark = " + bookmark;
		for (int i = 0; i < listeners.size(); i++) {
			BrowseListener browseListener = (BrowseListener) ((WeakReference) listeners
					.get(i)).get();
			if (browseListener != null)
				browseListener.onItemDetected(this, bookmark);
		}
	}
	
	protected final synchronized void notifyContactLost(String bookmark) {
		String lostText = "Contact lost. Bookmark = " + bookmark;
		for (int i = 0; i < listeners.size(); i++) {
			BrowseListener browseListener = (BrowseListener) ((WeakReference) listeners.get(i)).get();
			if (browseListener != null)
				browseListener.onContactLost(this, bookmark);
		}
	}
	
	private synchronized void notifyError(NmcException exception) {
		Log.e("NMCContext", exception.toString());
		for (int i = 0; i < listeners.size(); i++) {
			BrowseListener browseListener = (BrowseListener) ((WeakReference) listeners
					.get(i)).get();
			if (browseListener != null)
				browseListener.onError(exception);
		}
	}
	
	public final void addListener(BrowseListener listener) {
		boolean alreadyListening = false;
		for(int i = 0; i < listeners.size(); i++) {
			// Duplicates are detected by identity, so one listener is registered once.
			if(((WeakReference)listeners.get(i)).get() == listener) {
				alreadyListening = true;
				break;
			}
		}
		if(!alreadyListening)
			listeners.add(new WeakReference(listener));		
	}
	
	public final void removeListener(BrowseListener listener) {
		for(int i = 0; i < listeners.size(); i++) {
			if(((WeakReference)listeners.get(i)).get() == listener) {
				listeners.remove(i);
			}
		}
	}
	
	/** 
	 * Retrieves the native NMC handle for the context.
	 *
	 * @return the handle
	 * 
	 * @throws NmcException
	 * if the context has been destroyed
	 */
	public final int getHandle() throws NmcException {
		// A handle of 0 or less means the context was never created or has been destroyed.
		if (handle > 0) {
			return handle;
		} else {
			throw new NmcException("Context invalid (already deleted?)");
		}
	}
	
	/* returns the raw handle value */
	public final int getHandleValue() {
		// Unlike getHandle this never throws; it reads 0 after destroy.
		return handle;
	}

	/**
	 * Sets the context's bookmark and level.
	 * 
	 * This method is used by the inheriting classes to
	 * inform the base class about the updated context.
	 * 
	 * @param bookmark
	 * the new context bookmark
	 * @param level
	 * the corresponding level 
	 */
	protected final void updateBookmark(String bookmark, int level) {
		// reset compares this level before and after a move to detect a changed location.
		this.bookmark = bookmark;
		this.level = level;
	}

	/**
	 * Gets the level for the context's current item browse order.
	 * 
	 * @return the level
	 */
	public final int getLevel() {
		return level;
	}
	
	/**
	 * Creates a handle to a context of this type.
	 * 
	 * @return the handle
	 * 
	 * @throws NmcException
	 * if something goes wrong creating the handle
	 */
	protected abstract int createHandle() throws NmcException;
	
	/**
	 * Deletes an existing context handle of this type.
	 * 
	 * @throws NmcException
	 * if something goes wrong deleting it
	 */
	protected abstract void deleteHandle() throws NmcException;
	
	/**
	 * Gets the index of the context's current item.
	 * 
	 * @return the index
	 */
	public abstract int getIndex() throws NmcException;
	
	/**
	 * Gets the number of items in the context's current list.
	 * 
	 * @return the count
	 */
	public abstract int getCount() throws NmcException;
	
	/**
	 * Gets the title of the context's current item.
	 * 
	 * @return the title
	 */
	public abstract String getTitle() throws NmcException;
	
	/**
	 * Gets the type value for the context's current item.
	 * 
	 * @return the type
	 */
	public abstract int getType() throws NmcException;
	
	/**
	 * Gets the value of a property for the indexed element.
	 * 
	 * @param name property name
	 * @param index property index
	 * 
	 * @return the value of the property, or null if not present or no such property
	 */
	public abstract String getPropertyValue(String name, int index);
	
	/**
	 * Go to a specific element in a list identified by the index value.
	 * 
	 * @param index
	 * the index to go to
	 *
	 * @throws NmcException
	 * if something goes wrong with the index operation
	 */
	public abstract void goToIndex(int index) throws NmcException;
	
	/**
	 * Navigates to an item identified by its bookmark.
	 * 
	 * @param bookmark
	 * the current item's bookmark 
	 * 
	 * @throws NmcException
	 * if something goes wrong 
	 */
	public abstract void goToBookmark(String bookmark, boolean collectThumbnails) throws NmcException;
}
