/*
 * Singleton that tracks the TMS background service. On first creation it stores the application
 * context, registers a TmsStateReceiver for the service's broadcast actions and runs the install
 * check. startTms and stopTms each spawn a thread that sends a start or stop intent. The receiver
 * turns serverStarted, serverStopped and serverError broadcasts into runnables for postToUiThread,
 * which queues them for the main thread. There they call the notify methods, which reach the
 * weakly held TmsListeners.
 */
package com.pv.twonkyvideo.twonky;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pv.service.ServiceActions;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class TmsManager
{

    /**
     * Created lazily by getOrCreateInstance; getInstance only reads it.
     */
    private static TmsManager instance = null;
    final String packageName = "com.pv.twonkyvideo";
    final String serviceName = "com.pv.TMS.service.TwonkyMobileService";
    final int port = 602;
    private static final String logTag = TmsManager.class.getSimpleName();
    BroadcastReceiver receiver;
    /**
     * Static so that the static start, stop and install-check helpers can use it. Only the
     * constructor sets it, so those helpers need an instance to exist first.
     */
    static Context appContext = null;
    Thread worker;
    boolean tmsInstalled;
    boolean tmsRunning;
    boolean stateReceived;
    boolean initialized;
    String lastError;
    /**
     * Runnables waiting for the main thread; guarded by its own monitor and emptied by
     * UiRunnableDrainer.
     */
    LinkedList pendingTasks;
    /**
     * Holds WeakReference entries, so a listener that nothing else references can be collected and
     * is then skipped.
     */
    protected LinkedList listeners;

	static void startTmsService() {
		Intent startTmsIntent  = new Intent(ServiceActions.startTms(appContext.getApplicationContext()));
		// Service intents name their package (required from API 21).
		startTmsIntent.setPackage(appContext.getPackageName());
		ComponentName componentName = appContext.getApplicationContext().startService(startTmsIntent);
		if (componentName != null) {				
			String msg1 = "starting: " + componentName.flattenToString();
		}
	}
	
	static void stopTmsService() {
		Intent stopTmsIntent = new Intent(ServiceActions.stopTms(appContext.getApplicationContext()));
		stopTmsIntent.setPackage(appContext.getPackageName());
		// Stopping is also requested through startService, by sending the stop action rather than
		// calling stopService.
		ComponentName componentName = appContext.getApplicationContext().startService(stopTmsIntent);
    	if (componentName != null) {		
			String msg1 = "stopping: " + componentName.flattenToString();
    	}
	}

    private TmsManager(Context context)
    {
        receiver = null;
        tmsInstalled = false;
        initialized = false;
        pendingTasks = new LinkedList();
        listeners = new LinkedList();
        appContext = context;
        lastError = "";
        // receiver was just set to null, so a new TmsStateReceiver is always made here.
        if(receiver == null)
            receiver = new TmsStateReceiver(this);
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(ServiceActions.installationStarted(appContext.getApplicationContext()));
        intentfilter.addAction(ServiceActions.installationCompleted(appContext.getApplicationContext()));
        intentfilter.addAction(ServiceActions.serverStopped(appContext.getApplicationContext()));
        intentfilter.addAction(ServiceActions.serverStarted(appContext.getApplicationContext()));
        intentfilter.addAction(ServiceActions.serverError(appContext.getApplicationContext()));
        intentfilter.addAction(ServiceActions.serverNotRunning(appContext.getApplicationContext()));
        intentfilter.addAction(ServiceActions.shareChanged(appContext.getApplicationContext()));
        intentfilter.addAction(ServiceActions.serverRestarting(appContext.getApplicationContext()));
        intentfilter.addAction(ServiceActions.serverScanning(appContext.getApplicationContext()));
        intentfilter.addAction(ServiceActions.scanComplete(appContext.getApplicationContext()));
        intentfilter.addAction(ServiceActions.scanError(appContext.getApplicationContext()));
        // finalize unregisters this receiver from the same application context.
        appContext.getApplicationContext().registerReceiver(receiver, intentfilter);
        // Both branches set tmsInstalled to true, so startTms never takes its mismatch path for an
        // instance built here; only the log line reflects the install check.
        if (isTmsInstalled())
        {
            Log.i(logTag, "TMS installed - Start TMS");
            tmsInstalled = true;
        } else
        {
            Log.i(logTag, "TMS not installed - Install & start TMS");
            tmsInstalled = true;
        }
    }

    public static TmsManager getInstance()
    {
        // Returns null until an instance has stored a context; it never creates one.
        if(appContext == null)
            return null;
        else
            return instance;
    }

    public static TmsManager getOrCreateInstance(Context context)
    {
        // The first call's context is kept, and contexts passed on later calls are ignored.
        if(instance == null)
            instance = new TmsManager(context);
        return instance;
    }

    @Override
    public void finalize()
    {
        if(receiver != null)
        {
            appContext.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public final boolean startTms()
    {
        // On this path listeners receive notifyError synchronously on the calling thread, and
        // false is returned.
        if(!tmsInstalled)
            notifyError("TMS version mismatch");
        else
        {
            // The intent is sent from a new thread, so true only means that thread was started;
            // onStarted arrives later through the receiver.
            worker = new Thread(new StartServiceRunnable(this));
            if(worker != null)
            {
                worker.start();
                return true;
            }
        }
        return false;
    }

    public final boolean stopTms()
    {
        boolean flag;
        // As with startTms, true only means the sending thread was started.
        worker = new Thread(new StopServiceRunnable(this));
        if(worker != null)
        {
            worker.start();
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }

    public final void addListener(TmsListener tmslistener)
    {
        boolean flag = false;
        // Compares referents by identity so that a listener is registered once; cleared references
        // stay in the list.
        for(int i = 0; i < listeners.size(); i++)
        {
            if(((WeakReference)listeners.get(i)).get() == tmslistener)
            {
                flag = true;
                break;
            }
        }
        if(!flag)
            listeners.add(new WeakReference(tmslistener));
    }

    public final void removeListener(TmsListener tmslistener)
    {
        // Drops entries whose referent is the given listener, compared by identity.
        for(int i = 0; i < listeners.size(); i++)
            if(((WeakReference)listeners.get(i)).get() == tmslistener)
                listeners.remove(i);

    }

    private static boolean isTmsInstalled()
    {
        boolean flag = false;
        boolean flag1;
        try
        {
            // Scans the package's declared services for the TMS service class name; if the package
            // is missing the result is false.
            PackageInfo packageinfo = appContext.getApplicationContext().getPackageManager().getPackageInfo("com.pv.twonkyvideo", 4);
            int i = 0;
            do
            {
                flag1 = false;
                if(i >= packageinfo.services.length)
                    break;
                flag1 = flag;
                if(packageinfo.services[i].name.equals("com.pv.TMS.service.TwonkyMobileService"))
                {
                    flag1 = true;
                    break;
                }
                i++;
            } while(true);
        }
        catch(android.content.pm.PackageManager.NameNotFoundException namenotfoundexception)
        {
            flag1 = flag;
        }
        return flag1;
    }

    protected final synchronized void notifyStarted()
    {
        Log.e(logTag, "notifyTmsStarted");
        // Callbacks run while the manager's lock is held; cleared references are skipped but not
        // removed, and notifyStopped and notifyError follow the same pattern.
        for(int i = 0; i < listeners.size(); i++)
        {
            TmsListener tmslistener = (TmsListener)((WeakReference)listeners.get(i)).get();
            if(tmslistener != null)
                tmslistener.onStarted();
        }

    }

    protected final synchronized void notifyStopped()
    {
        Log.e(logTag, "notifyTmsStopped");
        for(int i = 0; i < listeners.size(); i++)
        {
            TmsListener tmslistener = (TmsListener)((WeakReference)listeners.get(i)).get();
            if(tmslistener != null)
                tmslistener.onStopped();
        }

    }

    protected final synchronized void notifyError(String s)
    {
        Log.e(logTag, (new StringBuilder("notifyTmsError, err=")).append(s).toString());
        for(int i = 0; i < listeners.size(); i++)
        {
            TmsListener tmslistener = (TmsListener)((WeakReference)listeners.get(i)).get();
            if(tmslistener != null)
                tmslistener.onError(s);
        }

    }

    protected final void postToUiThread(Runnable runnable)
    {
        // Off the main thread the runnable is queued, and only the add that brings the queue to
        // size 1 posts a drainer. Example: two runnables are queued from a broadcast thread before
        // the drainer runs. The first posts the drainer, the second just joins the queue, and the
        // drainer runs both in order. On the main thread the runnable runs at once.
        if(Looper.getMainLooper() != null && Looper.getMainLooper() != Looper.myLooper())
        {
            String s = (new StringBuilder("Queueing Runnable ")).append(runnable.hashCode()).append(" to run on UI thread.").toString();
            synchronized(pendingTasks)
            {
                pendingTasks.add(runnable);
            }
            if(pendingTasks.size() == 1)
                (new Handler(Looper.getMainLooper())).post(new UiRunnableDrainer(this));
            return;
        }
        String s = (new StringBuilder("Executing Runnable ")).append(runnable.hashCode()).append(" directly, not on UI thread.").toString();
        runnable.run();
        return;
    }

}
