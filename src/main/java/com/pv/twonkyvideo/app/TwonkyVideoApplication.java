/*
 * Sets up process-wide services when the application process starts and releases them when it
 * terminates. onCreate first decides whether the current process is the package's main process by
 * matching its pid against the running process list. Only in the main process does it start the
 * Lua utility service, create the media service singletons, register numbered request sources and
 * share providers, and listen for connectivity broadcasts. The default server address from
 * resources is kept for building the plain and secure server URLs, and a launched flag is held
 * that TwonkyVideoMain reads and clears.
 */
package com.pv.twonkyvideo.app;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.pv.cp.NmcException;
import com.pv.cp.NmcService;
import com.pv.luautil.LuaActions;
import com.pv.luautil.LuaUtility;
import com.media.renderers.RendererManager;
import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.api.ConnectionManager;
import com.pv.twonkyvideo.common.ImageCache;
import com.pv.twonkyvideo.managers.SearchManager2;
import com.pv.twonkyvideo.managers.SessionRegistry;
import com.pv.twonkyvideo.query.BrowseLoader;
import com.pv.twonkyvideo.query.BrowseParams;
import com.pv.twonkyvideo.query.BrowseParams2;
import com.pv.twonkyvideo.query.ClientInfoParams;
import com.pv.twonkyvideo.query.EmailShareOption;
import com.pv.twonkyvideo.query.FacebookShareOption;
import com.pv.twonkyvideo.query.PreferenceRequest;
import com.pv.twonkyvideo.query.QueryParams;
import com.pv.twonkyvideo.query.SearchParams;
import com.pv.twonkyvideo.query.ShareSmsProvider;
import com.pv.twonkyvideo.query.SimpleQuery;
import com.pv.twonkyvideo.query.SmartlistDetailsRequest;
import com.pv.twonkyvideo.query.SmartlistSearchRequest;
import com.pv.twonkyvideo.query.SmartlistService;
import com.pv.twonkyvideo.query.SortedListQuery;
import com.pv.twonkyvideo.query.TwitterShareProvider;
import com.pv.twonkyvideo.query.VideoResultLoader;
import com.pv.twonkyvideo.twonky.TmsManager;

import java.util.List;

public class TwonkyVideoApplication extends Application {

  private static final String logTag = TwonkyVideoApplication.class.getSimpleName();
  /**
   * Created in onCreate in every process, but registered for connectivity broadcasts only in the
   * main process.
   */
  private NetworkBroadcastReceiver networkReceiver;
  /**
   * Host part without a scheme; it goes to the Lua service as is and gets a scheme prefix only in
   * the two URL getters.
   */
  private String defaultServerAddr;
  /**
   * Boxed, so a null passed to setLaunchedFlag is returned as null by getLaunchedFlag.
   */
  private Boolean launchedFlag = false;

  @Override
  public final void onCreate() {
    
    final ApplicationInfo appInfo = getApplicationInfo();
    final String processName = "processName=" + appInfo.processName;
    
    super.onCreate();
    
    networkReceiver = new NetworkBroadcastReceiver(getApplicationContext());
    defaultServerAddr = getResources().getString(R.string.cfg_mf_default_server_addr);

    // Starts true, so setup still runs when no ActivityManager is available or no running-process
    // entry carries this pid.
    boolean isMainProcess = true;
    final int myProcId = android.os.Process.myPid();
    final String procId = "processId=" + String.valueOf(myProcId);

    ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
    if (am != null) {
      List<RunningAppProcessInfo> procs = am.getRunningAppProcesses();
      for (int i = 0; i < procs.size(); i++) {
        RunningAppProcessInfo procInfo =  procs.get(i);
        // A process is secondary when its entry has this pid but a name other than the package
        // name, such as a name with a ":worker" suffix; the comparison ignores case.
        if (procInfo.pid == myProcId && !procInfo.processName.equalsIgnoreCase(getPackageName())) {
          isMainProcess = false;
          break;
        }
      }
    }

    // everything below only runs in the application's main process
    if (isMainProcess) {

      {
        // start the Lua utility service with the base server address
        Intent intent = new Intent(getApplicationContext(), LuaUtility.class );
        // The base server URL extra carries the address without a scheme, unlike getHttpServerUrl.
        intent.setAction(LuaActions.ACTION_INIT);
        String baseUrlStr = defaultServerAddr; 
        intent.putExtra("baseServerUrl", baseUrlStr);
        startService(intent);
        TmsManager.getOrCreateInstance(getApplicationContext());
      }

      try {
        NmcService.getInstance();
      } catch (NmcException e) {
        // A failure creating the NMC service is only logged, and the rest of the setup goes on
        // without it.
        Log.e(logTag, "error creating NMC", e);
      }
      
      ConnectionManager.getCursor().init(this);
      
      ImageCache.getInstance().init(getApplicationContext());
      
      SearchManager2 smgr = SearchManager2.getInstance();
      // The search manager is initialised before any source is added to it.
      smgr.init();
      
      // request sources are registered under their request type
      SearchParams sp = new SearchParams();
      sp.init(this.getApplicationContext());
      // Keys used below are 0 to 11 and 13; no source is registered under 12.
      smgr.addSource(0, sp);
      
      SmartlistService ss = new SmartlistService();
      ss.init(this.getApplicationContext());
      smgr.addSource(3, ss);
      
      BrowseLoader bl = new BrowseLoader();
      getApplicationContext();
      // Unlike the other sources, the browse loader is initialised without a context.
      bl.initialize();
      smgr.addSource(1, bl);
      
      BrowseParams2 bp2 = new BrowseParams2();
      bp2.init(this.getApplicationContext());
      smgr.addSource(8, bp2);
      
      SmartlistDetailsRequest sdr = new SmartlistDetailsRequest();
      sdr.init(this.getApplicationContext());
      smgr.addSource(4, sdr);
      
      SortedListQuery slq = new SortedListQuery();
      slq.init(this.getApplicationContext());
      smgr.addSource(5, slq);
      
      SimpleQuery qr = new SimpleQuery();
      qr.init(this.getApplicationContext());
      smgr.addSource(6, qr);
      
      VideoResultLoader vl = new VideoResultLoader();
      vl.init(this.getApplicationContext());
      smgr.addSource(2, vl);
      
      QueryParams qp = new QueryParams();
      qp.init(this.getApplicationContext());
      smgr.addSource(7, qp);
      
      SmartlistSearchRequest ssr = new SmartlistSearchRequest();
      ssr.init(this.getApplicationContext());
      smgr.addSource(9, ssr);
      
      PreferenceRequest pr = new PreferenceRequest();
      pr.init(this.getApplicationContext());
      smgr.addSource(10, pr);
      
      BrowseParams bp3 = new BrowseParams();
      bp3.init(this.getApplicationContext());
      smgr.addSource(11, bp3);
      
      ClientInfoParams cip = new ClientInfoParams();
      cip.init(this.getApplicationContext());
      smgr.addSource(13, cip);
        
      SessionRegistry sr = SessionRegistry.getInstance();
      // Reset first so the registry holds only the four providers registered below, under keys 0
      // to 3.
      sr.reset();
      
      TwitterShareProvider tsp = new TwitterShareProvider(this.getApplicationContext());
      // Only the Twitter and Facebook providers get an explicit setContext; the email and SMS
      // providers get the context through their constructors alone.
      tsp.setContext(getApplicationContext());
      sr.register(0, tsp);
      
      FacebookShareOption fsh = new FacebookShareOption(this.getApplicationContext());
      fsh.setContext(getApplicationContext());
      sr.register(1, fsh);
      
      EmailShareOption esh = new EmailShareOption(this.getApplicationContext());
      sr.register(2, esh);
      
      ShareSmsProvider smssh = new ShareSmsProvider(this.getApplicationContext());
      sr.register(3, smssh);
      
      RendererManager.getInstance().init(getApplicationContext());
    
      // Registered with the raw connectivity-change action string.
      registerReceiver(networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

  }
 
  @Override
  public final void onTerminate() {
    // Tears down in roughly the reverse order of setup, and unregisters the receiver before
    // calling the superclass.
    NmcService.destroy();
    RendererManager.getInstance().release();
    SearchManager2.getInstance().reset();
    SessionRegistry.getInstance().release();
    
    unregisterReceiver(networkReceiver);
    
    super.onTerminate();
  }
  
  public final String getHttpServerUrl() {
    return "http://" + defaultServerAddr;
  }
  
  public final String getHttpsServerUrl() {
    // the scheme of the account pages is a setting: https for the service, http for the stand-in
    return getString(R.string.cfg_mf_secure_scheme) + "://" + defaultServerAddr;
  }
  
  /**
   * TwonkyVideoMain reads this flag in onNewIntent and then sets it back to false.
   */
  public final void setLaunchedFlag(Boolean isLaunched) {
    this.launchedFlag = isLaunched;
  }
  
  public final Boolean getLaunchedFlag() {
    return this.launchedFlag;
  }
}
