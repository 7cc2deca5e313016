/*
 * Keeps a sparse, index-addressed set of MetadataRecord objects for a list view, loading missing
 * ranges, bitmaps and commands through three fetcher queues and telling CacheListener observers
 * about changes. Reads such as getItem or getItemProperty find an unloaded run around the index,
 * enqueue a WindowFetcher and mark its slots pending. startFetchers runs commands first, then
 * data, then bitmaps, each up to its own limit, and the onFinished and onCancelled callbacks free
 * slots and start the next fetchers. Mutations go through postRunnable, which runs tasks directly
 * on the main thread and otherwise queues them for a UiQueueRunner. The items map, the recency
 * lists, size and the suspended flag are shared with the task classes in this package.
 */
package com.pv.bitmap.metadata;

import android.app.ActivityManager;
import android.database.Observable;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pv.bitmap.cache.BitmapEntry;
import com.pv.bitmap.cache.MetadataRecord;
import com.pv.bitmap.fetch.BitmapFetcher;
import com.pv.bitmap.fetch.Fetcher;
import com.pv.bitmap.fetch.FetchListener;
import com.pv.bitmap.fetch.Window;
import com.pv.bitmap.fetch.WindowFetcher;
import com.pv.cp.NmcException;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Set;

/**
 * Extends android.database.Observable so mObservers holds the listeners; the notify methods cast
 * each observer to CacheListener, so only CacheListener instances may be registered.
 */
public class MetadataCache extends Observable implements FetchListener {

	/**
	 * Runnables waiting to run on the main thread; postRunnable fills it and UiQueueRunner drains
	 * it, both under this list's lock.
	 */
	LinkedList uiRunnables = new LinkedList();
	/**
	 * Index to record: an absent key means unloaded, a key mapped to null means a fetch is
	 * pending, and a non-null value means loaded.
	 */
	HashMap<Integer, MetadataRecord> items = new HashMap<Integer, MetadataRecord>();
	/**
	 * Item indices in most-recently-used order with the newest at the head; touchIndex promotes
	 * entries and purgeItems trims from the tail.
	 */
	LinkedList recentIndices = new LinkedList();
	/**
	 * Same ordering for indices whose bitmaps were asked for, walked by purgeBitmaps.
	 */
	private LinkedList recentBitmapIndices = new LinkedList();
	
	/**
	 * Upper bound on mapped entries before purgeItems trims; unlimited until limitItems sets 500.
	 */
	private int maxSize = Integer.MAX_VALUE;
	/**
	 * Largest number of slots findUnloadedRange puts into one data request.
	 */
	private int windowSize = 10;
	
	/**
	 * Each queue pairs a list with a cap on how many may run at once and a count of started
	 * entries; startFetchers raises the count and removeFetcher lowers it.
	 */
	private LinkedList commandFetchers = new LinkedList();
	private int maxActiveCommands = 1;
	private int activeCommands = 0;
	
	private LinkedList dataFetchers = new LinkedList();
	private int maxActiveData = 1;
	private int activeData = 0;
	
	private LinkedList bitmapFetchers = new LinkedList();
	private int maxActiveBitmaps = 1;
	private int activeBitmaps = 0;
	/**
	 * Byte total reported by BitmapEntry above which notifyBitmapLoaded calls purgeBitmaps; zero
	 * turns the check off.
	 */
	private long purgeThreshold = 0;
	
	/**
	 * While true, enqueue drops new fetchers and startFetchers starts nothing; resize sets it and
	 * ResizeTask clears it.
	 */
	boolean suspended = false;
	/**
	 * Logical item count, which can exceed the number of mapped entries; scans and range searches
	 * stop at it.
	 */
	int size = 0;
	String statusText = null;
	/**
	 * Until notifyReady sets this, every notify method except notifyError sends nothing, and
	 * postRunnable posts no runner for queued tasks unless forced.
	 */
	private boolean ready = false;
	
	private String uniqueKey;
	
	private String[] projection = null;
	private boolean loadingEnabled = true;
	/**
	 * Range currently shown; reprioritize cancels fetchers far from it and both purge methods
	 * spare indices inside it.
	 */
	Window priorityRange = new Window();
	
	Comparator comparator = null;
	private LinkedList filters = new LinkedList();
	
	/**
	 * Thread priority for bitmap fetchers, equal to Thread.MIN_PRIORITY, so they yield to command
	 * fetchers started at MAX_PRIORITY.
	 */
	private int bitmapPriority = 1;

	private static ActivityManager activityManager = null;

	private static final long MAX_BITMAP_MEMORY = 5 * 1024 * 1024;

	/**
	 * The purge threshold is a fifth of the heap, capped at 5 MiB: a 16 MiB heap gives 3355443
	 * bytes, a 64 MiB heap gives 5242880.
	 */
	public MetadataCache(String[] projection) {
		this.projection = projection;
		
		long heapSize = Runtime.getRuntime().maxMemory();
		long bitmapThreshold = Math.min(heapSize / 5, MAX_BITMAP_MEMORY);
		
		String message = "Bitmap purge threshold set to " + bitmapThreshold + ".";
		
		this.purgeThreshold = bitmapThreshold;
		
	}
	
	/**
	 * Cancels every queued fetcher through resize(0) before detaching all listeners.
	 */
	public void dispose() 
			throws NmcException {

		resize(0);
		
		this.unregisterAll();
	}
	
	/**
	 *  Clear the contents of the cache.
	 * 
	 */
	public final void clear() {
		this.resize(0);
	}
	
	/**
	 *  Resizes the cache to the given size, clearing current
	 *  contents.
	 * 
	 * @param newSize	Desired size
	 */
	public final void resize(int newSize) {
		
		// If cache is empty, don't bother clearing it out
		if (size > 0 || newSize != size) {
					
			// Cancel any command fetchers
			synchronized (commandFetchers) {
				// This block runs unless both the old and the new size are zero. Every queue is
				// cancelled and emptied with its active count zeroed, because the old indices no
				// longer name the same items; suspended then blocks new fetchers until ResizeTask
				// clears the map, sets the size and lifts it.
				for (Fetcher fetcher : (LinkedList<Fetcher>) commandFetchers) {
		    		Log.w("MetadataCache", "Fetcher " + fetcher.hashCode() + " canceling.");
					fetcher.cancel(false);
				}
				commandFetchers.clear();
				activeCommands = 0;
			}
			
			// Cancel any data fetchers
			synchronized (dataFetchers) {
				for (WindowFetcher fetcher : (LinkedList<WindowFetcher>) dataFetchers) {
		    		Log.w("MetadataCache", "DataFetcher " + fetcher.hashCode() + " canceling.");
					fetcher.cancel(false);
				}
				dataFetchers.clear();
				activeData = 0;
			}
			
			// Cancel any bitmap fetchers
			synchronized (bitmapFetchers) {
				for (BitmapFetcher fetcher : (LinkedList<BitmapFetcher>) bitmapFetchers) {
		    		Log.w("MetadataCache", "BitmapFetcher " + fetcher.hashCode() + " canceling.");
					fetcher.cancel(false);
				}
				bitmapFetchers.clear();
				activeBitmaps = 0;
			}
			
			suspended = true;
			
			// Set new size
			postRunnable(new ResizeTask(this, newSize), false);
			
		}
	}

	/**
	 *  Return current logical size of the cache, reflecting
	 *  items marked as ready or pending.
	 */
	public final int getSize() {
		return size;
	}
	
	/**
	 * From now on purgeItems keeps at most 500 entries, pending ones included; the first trim
	 * happens right away.
	 */
	public final void limitItems() {
		this.maxSize = 500;
		this.purgeItems();
	}
	
	/**
	 * Keeps the property at this index of the projection in every fetch.
	 */
	public final void keepPropertyIndex(int index) {
		// Out-of-range indices and a null projection are ignored.
		if (projection != null && index >= 0 && index < projection.length)
			keepProperty(projection[index]);
	}

	/**
	 * Keeps the property in every fetch, adding it to the projection when it is missing.
	 */
	public final void keepProperty(String property) {
		// A null projection is treated as empty, so the first kept property becomes a one-element
		// projection; an existing match returns without change. Only fetchers created after this
		// call see the new array.
		String[] current = (projection != null) ? projection : new String[0];
		for (int i = 0; i < current.length; i++) {
			if (current[i].equals(property))
				return;
		}
		String[] kept = new String[current.length + 1];
		System.arraycopy(current, 0, kept, 0, current.length);
		kept[current.length] = property;
		projection = kept;
	}
	
	public final String[] getProjection() {
		return projection;
	}
	
	public final int getWindowSize() {
		return windowSize;
	}

	public void setWindowSize(int windowSize) {
		this.windowSize = windowSize;
	}
	
	
	public final boolean isReady() {
		return ready;
	}
	
	/**
	 * Uses the record's hashCode as the key; gives -1 for unloaded and for pending slots, since
	 * neither has a record.
	 */
	public final long getItemKey(int index) {
		long ret = -1;
		
		if (items.containsKey(new Integer(index))) {
			MetadataRecord item = (MetadataRecord) items.get(new Integer(index));
			
			if (item != null) {
				ret = item.hashCode();
			}
		}
		
		return ret;
	}


	/**
	 * 	Returns the string value of the given property
	 * 
	 * @param index			Desired index
	 * @param property		Name of property
	 * 
	 * @return				Value of property, null if not (yet) loaded.
	 */
	final public String getItemProperty(int index, String property) {
		// Returns null in three cases: the slot was unloaded (a data fetch around it is queued
		// first), it is pending, or reading the property throws. Only a loaded record counts as a
		// use in the recency list.
		String ret = null;
		
		Window unloadedRange = findUnloadedRange(index, windowSize);
		
		if (unloadedRange != null) {
			
			// createDataFetcher returns null in this class, so nothing is queued unless a subclass
			// supplies the fetcher.
			WindowFetcher fetcher = createDataFetcher(unloadedRange, projection);

			if (fetcher != null) {
				enqueue(fetcher);
			}
			
		} else if (isPending(index)) {
			ret = null;
		} else if (items.containsKey(new Integer(index))) {
			this.touchIndex(index);
			
			try {
				ret = ((MetadataRecord) items.get(new Integer(index))).getString(property);
			} catch (Exception e) {
				Log.e("MetadataCache", "geItemProperty() failed");
			}
		}
		
		return ret;
	}
	
	
	
	
	/**
	 * Returns whatever bitmap the record holds now, possibly null, and enqueues the fetcher the
	 * record hands back, if any, so a later onBitmapLoaded prompts the caller to ask again.
	 * Unloaded and pending slots return null without starting a data fetch; exceptions are logged
	 * and give null.
	 */
	final public Bitmap getBitmap2(int index, String property, int width, int height) {
		 Integer i = new Integer(index);
		 Bitmap ret = null;
		 
		 try {
			 if (items.containsKey(i)) {
				 this.touchBitmapIndex(index);
				 
				 MetadataRecord mdr = (MetadataRecord) items.get(i);
				 
				 if (mdr != null) {
					 ret = ((MetadataRecord) items.get(i)).getBitmap(property, width, height);
					 
					 BitmapFetcher fetcher = mdr.requestFetcher(property, width, height);

					 if (fetcher != null) {
						 enqueue(fetcher);
					 }
				 }
			 }
		 } catch (Exception e) {
			Log.e("MetadataCache", "Error in getBitmap()");
		 }
		 
		return ret;
	 }
	 
	 
	 /**
	  * Same flow as getBitmap2, but returns a Drawable and lets exceptions propagate.
	  */
	 public Drawable getDrawable(int index, String property, int width, int height) {
		 Integer i = new Integer(index);
		 
		 if (items.containsKey(i)) {
			 this.touchBitmapIndex(index);
			 
			 MetadataRecord mdr = (MetadataRecord) items.get(i);
			 
			 if (mdr != null) {
				 Drawable d = ((MetadataRecord) items.get(i)).getDrawable(property, width, height);
				 BitmapFetcher fetcher = mdr.requestFetcher(property, width, height);

				 if (fetcher != null) {
					 enqueue(fetcher);
				 }
				 return d;
			 }
		 } 
		 
		 return null;
	 }

	 
	
	/**
	 * 	Returns the item with the given index
	 * 
	 * @param index			Desired index
	 * 
	 * @return				Metadata object, null if not (yet) loaded.
	 */
	final public MetadataRecord getItem(int index) {
		// Same three-way choice as getItemProperty; only the loaded case returns a record and
		// marks it recently used.
		MetadataRecord ret = null;
		
		Window unloadedRange = findUnloadedRange(index, windowSize);
		
		if (unloadedRange != null) {
			
    		WindowFetcher fetcher = createDataFetcher(unloadedRange, projection);

			if (fetcher != null) {
				enqueue(fetcher);
			}
			
		} else if (isPending(index)) {
			ret = null;
		} else {
			this.touchIndex(index);
			ret = (MetadataRecord) items.get(new Integer(index));
		}
		
		return ret;
	}
	
	/**
	 * Linear scan over 0 to size-1 that skips unloaded and pending slots, so a value held only by
	 * a record still being fetched is not found; returns the first match or -1.
	 */
	public final int indexOfProperty(String property, String value) {
		int ret = -1;
		
		for (int i = 0; i < size; i++) {
			MetadataRecord item = (MetadataRecord) items.get(new Integer(i));
			
			if (item != null) {
				String item_value = item.getString(property);
		
				if (item_value != null && item_value.equals(value)) {
					ret = i;
					break;
				}
			}
		}
		
		return ret;
	}
	
	public final boolean isLoaded(int index) {
		Integer i = new Integer(index);
		return (items.containsKey(i) && items.get(i) != null);
	}

	/**
	 * Pending means the key exists with a null value, as enqueue places for each slot of a data
	 * window.
	 */
	private boolean isPending(int index) {
		Integer i = new Integer(index);
		return (items.containsKey(i) && items.get(i) == null);
	}

	/**
	 * The visible range also caps concurrent bitmap fetchers: ten visible rows allow ten, and zero
	 * or less falls back to one.
	 */
	public final void setFetchLimits(int first, int count) {
		priorityRange.set(first, count);
		
		if (count > 0) {
			this.maxActiveBitmaps = count;
		} else {
			this.maxActiveBitmaps = 1;
		}
	}
	
	
	/**
	 * Does nothing without a valid priority range. The margin equals the range length, so fetchers
	 * within one screen's length on either side are kept.
	 */
	private void reprioritize() {
		// Since a new range is visible, move the data fetchers in that range to the front of the queue
		if (priorityRange.isValid()) {

			int margin = priorityRange.getLength();
			int promotions = 0;
			
			if (dataFetchers.size() > 0) {
				synchronized(dataFetchers) {			
					// Walks from the back. Each promoted fetcher moves to the head, shifting the
					// entries before it up one, so i is raised to re-check the entry that slid
					// into position i; the loop stops at promotions because the head now holds
					// promoted fetchers. Started fetchers in range stay where they are.
					for (int i = dataFetchers.size() - 1; i > promotions; i--) {

						WindowFetcher windowFetcher = (WindowFetcher) dataFetchers.get(i);
						// With the range starting at 20 and length 10, a window passes the first
						// half of the test below when it ends at 10 or later.
						Window window = windowFetcher.getWindow();

						// Overlap test between the priority range and the fetcher's window, widened by the margin
						if (priorityRange.getStart() <= window.getEnd() + margin
								&& priorityRange.getEnd() >= window.getStart() - margin) {
					
							if (windowFetcher.isStarted() == false) {
						   		Log.i("MetadataCache", "Moving DataFetcher " + windowFetcher.hashCode() + 
				    			 	": range " + windowFetcher.getWindow().getStart() + "-" + windowFetcher.getWindow().getEnd() + 
				    			 	" to front of queue.");
								dataFetchers.addFirst(dataFetchers.remove(i));
								promotions++;
								if (i > promotions)
									i++;
							}
						} else {
							// Out-of-range fetchers are only cancelled here; taking them off the
							// list is left to removeFetcher.
							if (!windowFetcher.isCancelled()) {
								Log.w("MetadataCache", "Canceling DataFetcher " + windowFetcher.hashCode() + 
									": range " + windowFetcher.getWindow().getStart() + "-" + windowFetcher.getWindow().getEnd() + 
									" outside priority range " + priorityRange.getStart() + "-" + priorityRange.getEnd() + ".");
								windowFetcher.cancel();
							}
						}
					}
				}
			}
			
			if (bitmapFetchers.size() > 0) {
				synchronized(bitmapFetchers) {
					for (int i = bitmapFetchers.size() - 1; i >= 0; i--) {
		
						BitmapFetcher bitmapFetcher = (BitmapFetcher) bitmapFetchers.get(i);
						
						// Bitmap fetchers face the same margin around the visible range, tested
						// against their single index.
						if (!priorityRange.containsWithMargin(bitmapFetcher.getIndex(), margin)) {
							Log.w("MetadataCache", "Canceling BitmapFetcher " + bitmapFetcher.hashCode() +
								": index " + bitmapFetcher.getIndex() + 
								" outside priority range " + priorityRange.getStart() + "-" + priorityRange.getEnd() + ".");
							bitmapFetcher.cancel();
						} 
					}
				}
			}
		}
	}


	/**
	 * Only a change acts; turning loading back on reprioritizes, starts waiting fetchers and
	 * reports the visible range as changed so views query it again.
	 */
	public final void setLoadingEnabled(boolean enabled) {
		if (enabled != loadingEnabled) {
			loadingEnabled = enabled;
			if (loadingEnabled) {
				reprioritize();
				startFetchers();
				notifyItemsChanged(priorityRange.getStart(), priorityRange.getLength());
			}
		}
	}


	/**
	 * Subclasses return the fetcher for a range; returning null, as here, makes the read methods
	 * queue nothing.
	 */
	protected WindowFetcher createDataFetcher(Window range, String[] projection2) {
		return null;
	}

	/** 
	 * 		Sets the contents of the given index in the cache.
	 * 
	 * @param index		Index
	 * @param item		Item to add
	 */
	public final void setItem(int index, MetadataRecord item) {
		
		// Runs SetItemTask at once on the main thread and otherwise queues it; the other
		// postRunnable wrappers below behave the same way.
		postRunnable(new SetItemTask(this, index, item), false);
		
	}
	
	
	public final void setComparator(CompositeComparator comparator) {
		this.comparator = comparator;
	}
	

	
	public void addItem(MetadataRecord item) {
		
		// Filtering happens on the calling thread before posting, so uniqueness is checked against
		// the records loaded at that moment.
		if (item != null && canAddItem2(item)) {
		
			postRunnable(new InsertItemTask(this, item), false);
			
		} else {
			Log.i("MetadataCache", "Metadata record filtered from addItem(), ignored.");
		}
	}

	


	/**
	 *  	Checks whether a given item should be filtered out.
	 * 
	 * @param item	Item to screen
	 * 
	 * @return		True if item passes filter, false if it should be omitted from list.
	 */
	public final boolean canAddItem2(MetadataRecord item) {
		// Uniqueness only applies when a unique key is set and the item has a value for it. Every
		// filter must match; with no filters, any item passes.
		if (uniqueKey != null) {
			String uniqueValue = item.getString(uniqueKey);
			
			if (uniqueValue != null && indexOfProperty(uniqueKey, uniqueValue) >= 0) {
				Log.i("MetadataCache", "Duplicate proeprty key found, canAddItem() returning false. key=" + uniqueKey + ", value=" + uniqueValue + ".");
				return false;
			}
		}
		
		for (Iterator f = filters.iterator(); f.hasNext(); ) {
			if (!((ColumnFilter) f.next()).matches(item)) {
				return false;
			}
		} 
		
		return true;
	}
	
	public final void addFilter(ColumnFilter filter) {
		filters.add(filter);
	}


	public final void removeItem(int index) {
		postRunnable(new DeleteItemTask(this, index), false);
	}
	
	
	public final void setSize(int size) {
		postRunnable(new SetSizeTask(this, size), false);
	}
	

	/**
	 * The only caller that forces a post, so tasks queued before the cache is ready still get
	 * drained.
	 */
	public final void flushQueue() {
		
		postRunnable(new NotifyReadyTask(this), true);
		
	}


	protected final void markNotReady() {
		
		this.ready = false;

	}
	
	public final void setUniqueKeyAsync(String property) {
		postRunnable(new SetNameTask(this, property), false);
	}
	
	
	public void enqueue(Fetcher fetcher) {
		
		// Fetchers are dropped silently while suspended; the cache registers itself as listener
		// before queuing so it receives the finish, cancel and error callbacks.
		if (!this.suspended) {
		
			fetcher.addListener(this);
			
			if (fetcher instanceof BitmapFetcher) {
			
				synchronized (bitmapFetchers) {
					BitmapFetcher bitmapFetcher = (BitmapFetcher) fetcher;
					
					bitmapFetchers.add(bitmapFetcher);
		    		String message = "BitmapFetcher " + fetcher.hashCode() + " queued for cache " + hashCode() + " index " + bitmapFetcher.getIndex() + ".";
				}
				
			} else if (fetcher instanceof WindowFetcher) {
				
				synchronized (dataFetchers) {
					WindowFetcher windowFetcher = (WindowFetcher) fetcher;
					 
					// Add placeholders for window range
					if (windowFetcher.getWindow().getStart() < size) {
						for (int i = windowFetcher.getWindow().getStart(); i <= windowFetcher.getWindow().getEnd(); i++) {
							items.put(new Integer(i), null);
						}
					}
					
					// Add data fetcher to queue	
					dataFetchers.add(windowFetcher);
		    		String message = "DataFetcher " + fetcher.hashCode() + " queued for cache " + hashCode() + ", indices " + 
		    			windowFetcher.getWindow().getStart() + "-" + windowFetcher.getWindow().getEnd() + ".";
				}
				
			} else {
				
				synchronized (commandFetchers) {
					commandFetchers.add(fetcher);
		    		String message = "Fetcher " + fetcher.hashCode() + " queued for cache " + hashCode() + ".";
				}
				
			}
				
    		String queueMessage = "Cache " + hashCode() + " fetcher queues: commands=" + commandFetchers.size() + 
    				", data=" + dataFetchers.size() + 
    				", bitmaps=" + bitmapFetchers.size() + ".";
    		String activeMessage = "Cache " + hashCode() + " active fetchers: commands=" + activeCommands + 
    				", data=" + activeData + 
    				", bitmaps=" + activeBitmaps + ".";
				
			// Starting on every enqueue lets a new fetcher run as soon as a slot in its tier is
			// free.
			startFetchers();
		}
	}

	/**
	 * Returns whether the fetcher was queued. The active count drops only for a started fetcher
	 * and never below zero, since resize may already have reset it.
	 */
	private boolean removeFetcher(Fetcher fetcher) {
		boolean ret = false;
		
		if (fetcher != null) {
			if (fetcher instanceof WindowFetcher) {
				synchronized (dataFetchers) {
					ret = dataFetchers.remove(fetcher);
					if (fetcher.isStarted() && activeData > 0) {
						activeData--;
					}
					Log.i("MetadataCache", "DataFetcher " + fetcher.hashCode() + " removed, " + dataFetchers.size() + " DataFetchers remaining.");
				}
			} else if (fetcher instanceof BitmapFetcher) {
		
				synchronized (bitmapFetchers) {
					ret = bitmapFetchers.remove(fetcher);
					if (fetcher.isStarted() && activeBitmaps > 0) {
						activeBitmaps--;
					}
					Log.i("MetadataCache", "BitmapFetcher " + fetcher.hashCode() + " removed, " + bitmapFetchers.size() + " BitmapFetchers remaining.");
				}
		
			} else {
				synchronized (commandFetchers) {
					ret = commandFetchers.remove(fetcher);
					if (fetcher.isStarted() && activeCommands > 0) {
						activeCommands--;
					}
					Log.i("MetadataCache", "Fetcher " + fetcher.hashCode() + " removed, " + commandFetchers.size() + " command Fetchers remaining.");
				}
			}
		}
		
		return ret;
	}
	
	/**
	 *  Called when a fetcher task has completed, so we can expunge it from the queue.
	 */
	@Override
	public final void onFinished(Fetcher fetcher) {
		
		// After removal, a bitmap result is announced; a data result may update size (only a
		// positive count that differs from it) and announces its window. Then the next fetchers
		// start.
		Log.i("MetadataCache", "Fetcher " + fetcher.hashCode() + " done.");

		removeFetcher(fetcher);
		
		// If this was a bitmap fetcher, notify of loaded bitmap
		if (fetcher instanceof BitmapFetcher) {
			notifyBitmapLoaded(((BitmapFetcher) fetcher).getIndex());
		}
		
		// If this was a data fetcher, notify of update
		else if (fetcher instanceof WindowFetcher) {
			
			// If the fetcher included a count, then update the cache's size
			int count = ((WindowFetcher) fetcher).getCount();
			if (count > 0) {
				if (count != size) {
					size = count;
					notifySizeChanged(size);
				}
			}
			
			Window range = ((WindowFetcher) fetcher).getWindow();
			if (range != null) {
				// The window's offset is passed as the changed count.
				notifyItemsChanged(range.getStart(), range.getOffset());
			}
			
		}
		
		startFetchers();
	}


	@Override
	public final void onCancelled(Fetcher fetcher) {
		
		Log.w("MetadataCache", "Cache " + hashCode() + " received Fetcher " + fetcher.hashCode() + " canceled.");
		
		removeFetcher(fetcher);
		
		if (fetcher instanceof WindowFetcher) {
			
			// Remove entries from cache
			
			Window range = ((WindowFetcher) fetcher).getWindow();
			// Cleared slots return to unloaded so the next read requests them again; indices
			// before start plus offset keep their entries.
			int start = range.getStart() + range.getOffset();
			int end = range.getEnd();
			
			Log.w("MetadataCache", "Cache " + hashCode() + " clearing indices " + start + "-" + end + ".");
			
			for (int i = start; i <= end; i++) {
				items.remove(new Integer(i));
			}
			
		}
		
		startFetchers();
		
	}

	
	/**
	 * Only broadcasts; the fetcher is not removed here.
	 */
	@Override
	public final void onError(Fetcher fetcher, Throwable e) {
		// Broadcast error
		notifyError(e);
	}
	
		
	
	/**
	 * Strict tiers: data fetchers start only when the command queue is empty, and bitmap fetchers
	 * only when the data queue is empty as well and loading is enabled. Each tier scans from the
	 * head and starts unstarted entries until its active count reaches its cap.
	 */
	private void startFetchers() {
			
		if (!suspended) {
			
			// First, see if there are any command fetchers in the queue
			if (commandFetchers.size() > activeCommands) {
				synchronized(commandFetchers) {
					for (int i = 0; i < commandFetchers.size() && activeCommands < maxActiveCommands; i++) {
						Fetcher fetcher = (Fetcher) commandFetchers.get(i);
						
						if (!fetcher.isStarted()) {
							String message = "Cache " + hashCode() + " starting Fetcher " + fetcher.hashCode() + ".";
							fetcher.setPriority(Thread.MAX_PRIORITY);
							fetcher.start();
							activeCommands++;
						}
					}
				}
			} else if (activeCommands == 0) {
	
				// Now, if there are no commands waiting, start any pending data fetchers
		
				// Check for any new pending data fetchers visible in the view window.
				reprioritize();
				
				if (dataFetchers.size() > activeData) {
					
					synchronized (dataFetchers) {
						
						for (int i = 0; i < dataFetchers.size() && activeData < maxActiveData; i++) {
							WindowFetcher dataFetcher = (WindowFetcher) dataFetchers.get(i);
							
							if (!dataFetcher.isStarted()) {
					    		String message = "Cache " + hashCode() + " starting DataFetcher " + dataFetcher.hashCode() + 
					    			", range " + dataFetcher.getWindow().getStart() + "-" + dataFetcher.getWindow().getEnd() + ".";
								
								dataFetcher.start();
								activeData++;
							}
						}
								
					}		
					
				} else if (activeData == 0 && loadingEnabled) {
						
					// Launch bitmap fetcher
					
					if (bitmapFetchers.size() > activeBitmaps) {
						
						synchronized (bitmapFetchers) {
							
							for (int i = 0; i < bitmapFetchers.size() && activeBitmaps < maxActiveBitmaps; i++) {
								BitmapFetcher bitmapFetcher = (BitmapFetcher) bitmapFetchers.get(i);
								
								if (!bitmapFetcher.isStarted()) {
						    		String message = "Cache " + hashCode() + " starting BitmapFetcher " + bitmapFetcher.hashCode() + 
						    			", index " + bitmapFetcher.getIndex() + ".";
						    		
						    		bitmapFetcher.setPriority(bitmapPriority);
									
									bitmapFetcher.start();
									activeBitmaps++;
		
								}
							}
							
						 }		
					}		
				}
			}
		}
	}
	

	/**
	 * Skipped until ready. Each change notice is followed by purgeItems, so the map is trimmed as
	 * data arrives.
	 */
	protected final void notifyItemsChanged(int index, int count) {
		if (ready) {
			String message = "Notifying " + count + " items updated at index " + index + ".";
	
			// Call the base class to notify all listeners
			for (int i = 0; i < mObservers.size(); i++) {
	            ((CacheListener) mObservers.get(i)).onItemsChanged();
	        }
		
			purgeItems();
		}
	}

	// Note that this bypasses the normal queue mechanism and is run directly in the caller thread
	private void notifyBitmapLoaded(int index) {
		if (ready) {
			String message = "Notifying bitmap loaded at index " + index + ".";
	
			// Call the base class to notify all listeners
			for (int i = 0; i < mObservers.size(); i++) {
	            ((CacheListener) mObservers.get(i)).onBitmapLoaded();
	        }
		
			// Free bitmaps once their total size exceeds the purge threshold
			if (purgeThreshold > 0) {
				if (BitmapEntry.getTotalBytes() > purgeThreshold) {
					purgeBitmaps((purgeThreshold / 2) + BitmapEntry.getTotalBytes() - purgeThreshold);
				}
			}
		}
	}

	public final boolean hasDataFetchers() {
		return (dataFetchers.size() > 0);
	}
	
	
	protected final void notifyItemsAdded(int index) {
		if (ready) {
			String message = "Notifying " + 1 + " items added at index " + index + ".";
	
			// Call the base class to notify all listeners
			for (int i = 0; i < mObservers.size(); i++) {
	            ((CacheListener) mObservers.get(i)).onItemsAdded();
	        }
		
			purgeItems();
		}
	}
	
	protected final void notifyItemsDeleted(int index) {
		if (ready) {
			String message = "Notifying " + 1 + " items deleted at index " + index + ".";
	
			// Call the base class to notify all listeners
			for (int i = 0; i < mObservers.size(); i++) {
	            ((CacheListener) mObservers.get(i)).onItemsDeleted();
	        }
		}
	}
	
	protected final void notifyItemsInvalidated() {
		if (ready) {
			// Call the base class to notify all listeners
			for (int i = 0; i < mObservers.size(); i++) {
	            ((CacheListener) mObservers.get(i)).onItemsInvalidated();
	        }
		}

	}
	
	protected final void notifySizeChanged(int size) {
		if (ready) {
			String message = "Notifying size changed to " + size + ".";
			
			// Call the base class to notify all listeners
			for (int i = 0; i < mObservers.size(); i++) {
	            ((CacheListener) mObservers.get(i)).onSizeChanged();
	        }
		}
	}
	

	/**
	 * Sends onReady once; later calls do nothing until markNotReady clears the flag.
	 */
	protected void notifyReady() {
		if (!ready) {
			ready = true;
			String message = "Notifying ready. Initial size=" + size + ".";
			
			// Call the base class to notify all listeners
			for (int i = 0; i < mObservers.size(); i++) {
	            ((CacheListener) mObservers.get(i)).onReady();
	        }
		}
	}
	
	/**
	 * Sent even before the cache is ready.
	 */
	protected final void notifyError(Throwable e) {
		
		// Write exception to the log before broadcasting it, because otherwise it will 
		// be lost from the call stack.
		Log.e("MetadataCache", e.toString());
		
		// Call the base class to notify all listeners
		for (int i = 0; i < mObservers.size(); i++) {
			((CacheListener) mObservers.get(i)).onError(e);
		}

	}
	
	/**
	 * Moves the index to the head; position 0 is already the newest and is left alone.
	 */
	private void touchIndex(int index) {
		synchronized (recentIndices) {
			
			 int pos = recentIndices.indexOf(index);
			
			if (pos > 0) {
				recentIndices.addFirst(recentIndices.remove(pos));
			} else if (pos < 0) {
				recentIndices.addFirst(new Integer(index));
			}
		}
	}
	
	/**
	 * Walks from the oldest index and drops those outside the visible range until mapped entries,
	 * pending ones included, number at most maxSize: with 520 mapped and a limit of 500, up to 20
	 * go. Visible indices are skipped, so the map can stay above the limit.
	 */
	private void purgeItems() {
		
		synchronized (recentIndices) {
			ListIterator iterator = recentIndices.listIterator(recentIndices.size());
			int purged = 0;
			
			int itemsMapped = items.size();
			
			while (iterator.hasPrevious() && (itemsMapped - purged > maxSize)) {
				Integer removeMe = (Integer) iterator.previous();
				
					// Delete only items outside the viewport
					if (priorityRange != null && !priorityRange.contains(removeMe.intValue())) {
						iterator.remove();
						
						items.remove(removeMe);
						
						purged++;
					}
			}
			
			
			
			if (purged > 0) {
				String purgeMessage = String.valueOf(purged) + " items purged.";
			}
		}
	}
	
	/**
	 * Unlike touchIndex, an index already at the head is removed and added again, with the same
	 * result.
	 */
	private void touchBitmapIndex(int index) {
		synchronized (recentBitmapIndices) {
			
			int pos = recentBitmapIndices.indexOf(new Integer(index));
			
			if (pos >= 0) {
				recentBitmapIndices.addFirst(recentBitmapIndices.remove(pos));
			} else {
				recentBitmapIndices.addFirst(new Integer(index));
			}
		}
	}
	
	/**
	 * Drops indices from the bitmap recency list, oldest first, adding up each record's reported
	 * byte total until the request is met; indices within one of the visible range are kept. The
	 * returned count can fall short when few indices remain.
	 */
	private long purgeBitmaps(long bytes) {
	
		long purgedBytes = 0;
		
		if (bytes > 0) {
		
			synchronized (recentBitmapIndices) {
				ListIterator iterator = recentBitmapIndices.listIterator(recentBitmapIndices.size());
				
				while (iterator.hasPrevious() && purgedBytes < bytes) {
					Integer removeMe = (Integer) iterator.previous();
					
					// Skip any items in the view window
					if (priorityRange != null && priorityRange.containsWithMargin(removeMe.intValue(), 1)) {
						continue;
					}
						
					iterator.remove();
					
					MetadataRecord item = (MetadataRecord) items.get(removeMe);

					if (item != null) {
						purgedBytes += item.getTotalBytes();
					}
				}
			}
				
			String message = "Purge bitmaps: " +  bytes + " bytes requested, " + purgedBytes + " bytes freed.";
			
		} else {
			Log.e("MetadataCache", "Purge bitmaps error: no byte count provided.");
		}
		
		return  purgedBytes;
	}
	
	/**
	 * Sums the byte totals of every loaded record and empties the bitmap recency list; returns
	 * that sum.
	 */
	public final long purgeAllBitmaps() {
		
		long purgedBytes = 0;
		
		synchronized (items) {
		
			for (Integer i : (Set<Integer>) items.keySet()) {

				MetadataRecord item = (MetadataRecord) items.get(i);
				
				if (item != null) {
					purgedBytes += item.getTotalBytes();
				}
			}
		}
		
		synchronized (recentBitmapIndices) {
			recentBitmapIndices.clear();
		}
		
		String message = "Purge all bitmaps: " + purgedBytes + " bytes freed.";
			
		return purgedBytes;
	}
	
	/**
	 *  Searches around the "index" for the nearest empty slots in the cache
	 *  
	 * @param index		Starting index
	 * @param count		Maximum number to include in the Window
	 * 
	 * @return			Window spanning the unpopulated range (inclusive), or null if range already populated
	 * 
	 */
	private Window findUnloadedRange(int index, int count) {
			
		// Grows forward first, then backward, so the window holds at most count slots and never
		// crosses a loaded or pending slot, index 0 or size. With size 100 and count 10 in an
		// empty cache, index 50 gives 50 to 59, while index 95 gives 90 to 99 because the forward
		// run stops at 99 and the rest is filled backward.
		Window ret = null;

		if (!isLoaded(index) && !isPending(index)) {
		
			int first = index;
			int last = index;
			int i;
			
			for (i = index + 1; !isLoaded(i) && !isPending(i) && (i - index < count) && i < size; i++) {
				last = i;
			}
			
			for (i = index - 1; !isLoaded(i) && !isPending(i) && (last - i < count) && i >= 0; i--) {
				first = i;
			}
			
			ret = new Window(first, last - first + 1);
		}
		
		return ret;
	}

	// If we are on the UI thread, run it directly, otherwise shove
	// it into a queue for later execution on the UI thread.
	private void postRunnable(Runnable runnable, boolean force) {
		
		// On the main thread, or with no main looper, the task runs now. Otherwise it is queued,
		// and a runner is posted only when this add left one task in the queue while ready, or
		// when forced; before ready, tasks pile up until flushQueue forces a runner.
		if (Looper.getMainLooper() != null && Looper.getMainLooper() != Looper.myLooper()) {
	
			String message = "Queueing Runnable " + runnable.hashCode() + " to run on UI thread.";

			synchronized (uiRunnables) {
				uiRunnables.add(runnable);
			}

			if ((uiRunnables.size() == 1 && ready) || force) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new UiQueueRunner(this));
			}
		} else {

			String message = "Executing Runnable " + runnable.hashCode() + " directly, not on UI thread.";
			
			runnable.run();
		}
		
	}

	public final void post(Runnable runnable) {
		postRunnable(runnable, false);
	}

	public final void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}
}
