package com.pv.twonkyvideo.app;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pv.twonkyvideo.R;

/**
 * Abstract activity class for activities shown as dialogs.
 */
public abstract class DialogActivity extends Activity implements ListItemClickListener {

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // remove the title-bar for our dialog
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // config to take up all the horizontal and at minimum the required space vertically
        getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // show it at the bottom of the screen
        getWindow().setGravity(Gravity.BOTTOM);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#setContentView(int)
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        BottomBar bbb = (BottomBar) findViewById(R.id.dialog_bottom_bar);
        bbb.setBottomBarOnClickListener(this);
    }

    /*
     * (non-Javadoc)
     * @see com.pv.twonkyvideo.app.ListItemClickListener#onItemClick2(int, android.view.View)
     */
    @Override
    public final void onItemClick2(int index, View v) {
        onCancelClicked(v);
    }  

    /**
     * Handling of the cancel event; called for any click on the bottom bar of the dialog.
     * 
     * @param v The view related to the cancel action.
     */
    public abstract void onCancelClicked(View v);

}
