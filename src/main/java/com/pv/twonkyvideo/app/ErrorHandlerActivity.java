/*
 * Shows one error dialog chosen by the error code in the starting intent and closes itself when
 * that dialog is dismissed. A static flag shared by all instances stops a second instance from
 * opening a dialog while one is up. A new instance that finds the flag set finishes at once. The
 * flag is cleared in onStop() or when the code is unknown. Each known code maps to a dialog id
 * passed to DialogFactory together with the intent extras and a handler bound to this activity.
 */
package com.pv.twonkyvideo.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The implementation is responsible of displaying the appropriate error dialog depending on the error code.
 */
public class ErrorHandlerActivity extends Activity implements DialogInterface.OnDismissListener {
  
  static final String TAG = ErrorHandlerActivity.class.getSimpleName();
  
  /** Set while an error dialog is shown, so that no second one is opened. */
  private static AtomicBoolean dialogShowing = new AtomicBoolean(false);
  
  /** For displayed dialog. */
  private Dialog errorDialog = null;
  
  /** Handler passed to the created dialogs. */
  private final Handler handler = new MessageRouterHandler(this);

  /*
   * (non-Javadoc)
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // An instance that finds the flag set finishes without changing it, so the instance already
    // showing a dialog keeps the flag.
    if (dialogShowing.get()) {
      Log.w(TAG, "Dialog already exist");
      finish();
    } else {
      dialogShowing.set(true);
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      
      Intent intent = getIntent();
      if (intent == null) {
        Log.e(TAG, "Intent is null");
        finish();
      } else {
        // The value is -1 when the extra is absent, which falls to the default branch.
        int errorCode = intent.getIntExtra("com.pv.twonkyvideo.errorCode", -1);
         
        Log.e(TAG, "Error code: " + errorCode);
        // Codes map to dialog ids that differ from them; for example, code 2 opens dialog 8 and
        // code 42 opens dialog 9, while codes 6 and 30 share dialog 16.
        switch (errorCode) {
        case 2:
          errorDialog = DialogFactory.createDialog2(this, 8, intent.getExtras(), handler);
          break;
        case 4:
          errorDialog = DialogFactory.createDialog2(this, 10, intent.getExtras(), handler);
          break;
        case 5:
          errorDialog = DialogFactory.createDialog2(this, 33, intent.getExtras(), handler);
          break;
        case 6:
        case 30:
          errorDialog = DialogFactory.createDialog2(this, 16, intent.getExtras(), handler);
          break;
        case 8:
          errorDialog = DialogFactory.createDialog2(this, 4, intent.getExtras(), handler);
          break;
        case 24:
          errorDialog = DialogFactory.createDialog2(this, 21, intent.getExtras(), handler);
          break;
        case 29:
          errorDialog = DialogFactory.createDialog2(this, 24, intent.getExtras(), handler);
          break;
        case 31:
          errorDialog = DialogFactory.createDialog2(this, 37, intent.getExtras(), handler);
          break;
        case 32:
          errorDialog = DialogFactory.createDialog2(this, 38, intent.getExtras(), handler);
          break;
        case 33:
          errorDialog = DialogFactory.createDialog2(this, 39, intent.getExtras(), handler);
          break;
        case 37:
          errorDialog = DialogFactory.createDialog2(this, 41, intent.getExtras(), handler);
          break;
        case 40:
          errorDialog = DialogFactory.createDialog2(this, 42, intent.getExtras(), handler);
          break;
        case 41:
          errorDialog = DialogFactory.createDialog2(this, 43, intent.getExtras(), handler);
          break;
        case 42:
          errorDialog = DialogFactory.createDialog2(this, 9, intent.getExtras(), handler);
          break;
        case 43:
          errorDialog = DialogFactory.createDialog2(this, 44, intent.getExtras(), handler);
          break;
        default:
          Log.e(TAG, "No error code defined or unknown");
          // finishing in onCreate skips onStop, which would clear the flag
          dialogShowing.set(false);
          finish();
          break;
        }
      }
      // errorDialog stays null for an unknown code or when DialogFactory returns null, and then
      // nothing is shown. For a shown dialog, the dismiss listener is what later finishes this
      // activity.
      if (errorDialog != null) {
        errorDialog.show();
        errorDialog.setOnDismissListener(this);
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see android.app.Activity#onStop()
   */
  @Override
  public final void onStop() {
    super.onStop();
    // Clearing the flag on stop lets the next error open a dialog once this screen is no longer
    // visible.
    dialogShowing.set(false);
  }

  /*
   * (non-Javadoc)
   * @see android.app.Activity#onPause()
   */
  @Override
  public final void onPause() {
    super.onPause();
    // A dialog that is still showing is dismissed only when the activity itself is finishing, so
    // it does not outlive its window. This dismiss also reaches onDismiss(), which calls finish()
    // again.
    if (isFinishing()) {
      if (errorDialog != null && errorDialog.isShowing()) {
        errorDialog.dismiss();
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see android.app.Activity#onSearchRequested()
   */
  @Override
  public final boolean onSearchRequested() {
    // Returning false keeps the search key from starting a search over the error dialog.
    return false;
  }

  /*
   * (non-Javadoc)
   * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
   */
  @Override
  public final void onDismiss(DialogInterface dialog) {
    // Closing the dialog in any way ends the activity, which then clears the flag in onStop().
    finish();
  } 
}
