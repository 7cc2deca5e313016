package com.pv.twonkyvideo.app;

import android.app.ActivityGroup;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.twonky.TmsListener;
import com.pv.twonkyvideo.twonky.TmsManager;

/**
 * Hosts the exit screen and starts the session on launch. It finishes itself when the TMS stops or
 * reports an error.
 */
public class TwonkyVideoMain extends ActivityGroup implements TmsListener {
  
  private static final String logTag = TwonkyVideoMain.class.getSimpleName();
  
  //member variables
  private final Handler handler = new MainHandler(this); 
  ImageView logoView;
  private ImageView exitAnimationView;
  
  // fades the logo out over three seconds
  static void fadeOutLogo(TwonkyVideoMain main) {
    Animation fadeOut = AnimationUtils.loadAnimation(main, R.anim.fade_out);
    // Overrides the duration from the animation resource: 3000 ms.
    fadeOut.setDuration(3000L);
    main.logoView.startAnimation(fadeOut);
  }
  
  /**
   * Starts the exit animation while the session stops: the spinner turns and the logo fades out.
   */
  final void startLuServices() {
    exitAnimationView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotation));
    fadeOutLogo(this);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    setContentView(R.layout.screen_exit);
    exitAnimationView = (ImageView) findViewById(R.id.exitAnimation);
    logoView = (ImageView) findViewById(R.id.imgv_twonky_logo);
    
    //init the activity navigator with the current app context
    Navigator.init(getApplication());
  }
  
  @Override
  protected final void onResume()
  {
    super.onResume();
  }
  
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    
    TwonkyVideoApplication app = (TwonkyVideoApplication)this.getApplicationContext();
    // Read-and-clear, so one launch triggers the session start only once; later intents go home.
    boolean fromLaunched = app.getLaunchedFlag();
    app.setLaunchedFlag(false); // reset the flag once it has been read
    if(fromLaunched){
      TwonkyVideoMain.this.handler.sendEmptyMessage(2000);
      // The session is started on its own thread, not on the UI thread.
      new Thread(new StartSessionRunnable(this)).start();
    }
    else{
      Navigator.openTwonkyHome(this);
    }
  }
 
  @Override
  protected final void onDestroy()
  {
    super.onDestroy();
    // System.exit runs only when the activity is really finishing, not when it is destroyed to be
    // recreated.
    if (this.isFinishing())
      System.exit(0); // hard reset
  }

  @Override
  protected void onStop() {
    super.onStop();
    this.exitAnimationView.clearAnimation();
  }

  // ******************
  // * TmsListener-Methods.
  // ******************

  @Override
  public final void onStarted() {
    Log.e(logTag, "onTmsStarted");
  }

  @Override
  public final void onStopped() {
    Log.e(logTag, "onTmsStopped");
    // in any case - release listener and finish the activity
    TmsManager.getInstance().removeListener(TwonkyVideoMain.this);
    this.finish();
  }

  @Override
  public final void onError(String error) {
    Log.e(logTag, "onTmsError" + error);
    // in any case - release listener and finish the activity
    TmsManager.getInstance().removeListener(TwonkyVideoMain.this);
    this.finish();
  }

}
