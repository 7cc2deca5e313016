package com.pv.cp;

import android.util.Log;

import com.pv.d.context.NmcServerContext;
import com.pv.d.table.ListingTable;
import com.pv.d.table.SummaryTable;
import com.pv.nmc.tm_nmc_common_j;

/**
 * This class provides access to the low-level NMC library. It is implemented as
 * a singleton.
 * 
 */
public final class NmcService
{
	/**
	 * The properties that will be queried for a new media player.
	 */
	public static final String[] deviceFilter =
	{
		"ObjectType",
		"nmc:hashCode",
		"ObjectClass",
		"friendlyName",
		"nmc:bookmark",
		"nmc:icon",
		"manufacturer",
		"modelName",
		"modelNumber",
		"modelDescription",
		"isLocalDevice",
		"isRemoteDevice",
		"isProxyServer",
		"ExtraInfo",
		"Resource@ProtocolInfo"
	};
	
	/**
	 * The collection of media item metadata that will be queried for a new media item.
	 */
	public static final String[] itemFilter =
	{
		"Object@id",
		"ObjectType",
		"nmc:hashCode",
		"ObjectClass",
		"Title",
		"nmc:bookmark",
		"nmc:icon",
		"nmc:isDirectory",
		"Artist",
		"Resource@Duration",
		"Date",
		"Album",
		"ExtraInfo",
		"Resource@Size"
	};
	
	/**
	 * The singleton instance.
	 */
	private static NmcService instance = null;

	/**
	 * Whether this instance has already released the lower level NMC resources.
	 */
	private boolean released = false;

	/**
	 * Private constructor implementing the singleton pattern.
	 */
	private NmcService()
	{
		Log.i("NMC", "NMC Singleton created.");
		(new Throwable()).printStackTrace();
	}

	/**
	 * Retrieves a reference to this class, initializing it's shared resources if necessary.
	 * 
	 * @return Reference to the NMC singleton.
	 * @throws NmcException
	 *             If NMC could not be initialized.
	 */
	public static NmcService getInstance()
			throws NmcException
	{
		// The library is loaded and initialised only on the first call. Later calls return the
		// existing instance without touching the native layer.
		if (instance == null) {
			Log.e("NMC", "Loading Library");
			int rcode;
			try {
				// A load failure, whether an exception or an UnsatisfiedLinkError, is wrapped, so
				// callers only ever see NmcException from this step.
				System.loadLibrary("nmc-jni");
			} catch (Exception | UnsatisfiedLinkError e) {
				throw new NmcException("Error initializing NMC", e);
			}
			// A non-zero native code aborts before the instance is assigned, so a later call
			// starts again from the load.
			if ((rcode = tm_nmc_common_j.nativeInit()) != 0) {
				throw new NmcException("Error initializing NMC", rcode);
			}
			instance = new NmcService();

			// Switch NMC to standalone mode.
			NmcServerContext ctx = new NmcServerContext();
			// The mode is set before the state is queried, so the logged state reflects the new
			// mode.
			ctx.collectItemResources("SetNMCMode Standalone");

			// Report the current NMC state.
			Object proxyMode = ctx.collectItemResources("GetNMCState");
			Log.w("NMC",
					"server proxy set in " + proxyMode + " mode");

			// Set the user agent used by NMC.
			Object flag = ctx.collectItemResources("SetNMCUserAgent"+" "+"TwonkyMedia-NMC DLNADOC/1.50 mobileview" );
			Log.i("NMC", "SetNMCUserAgent returned " + flag + ".");
			Log.e("NMC", "Done creating NMC");
		}
		return instance;
	}

	/**
	 * Clean up resources at the C++ level.
	 */
	public static void destroy()
	{
		Log.i("NMC", "NMC onDestroy called.");
		// Guarded so that a repeated destroy() does not call nativeExit() again. After this,
		// getInstance() runs the full initialisation again.
		if (instance != null) {
			instance.finalize();
			instance = null;
		}
	}

	/**
	 * Releases the lower level NMC resources.
	 * 
	 * @see java.lang.Object#finalize()
	 */
	@Override
	public final void finalize()
	{
		Log.i("NMC", "NMC Singleton finalizing.");
		if (released) {
			return;
		}
		released = true;
		tm_nmc_common_j.nativeExit();
	}

	/**
	 * Creates a new device listing context.
	 * 
	 * @return A reference to the new listing context.
	 */
	public static ListingTable createContext()
	{
		ListingTable ctx = new ListingTable(deviceFilter);
		return ctx;
	}

	/**
	 * Creates a new device listing context and opens it.
	 * 
	 * @return A reference to the new device listing context.
	 * @throws NmcException
	 *             If the context could not be opened.
	 */
	public static ListingTable openContext() throws NmcException {
		// If open() throws, the created context is not handed to the caller.
		ListingTable ctx = createContext();
		ctx.open();
		return ctx;
	}

	/**
	 * Creates a new summary context over the device properties and opens it.
	 * 
	 * @return A reference to the new summary context.
	 * @throws NmcException
	 *             If the context could not be opened.
	 */
	public static SummaryTable openItemContext() throws NmcException {
		SummaryTable ctx = new SummaryTable(deviceFilter);
		ctx.open();
		return ctx;
	}
}
