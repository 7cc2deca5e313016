/*
 * Runs three dot animations that are loaded once, in the constructor, and reused on each start.
 */
package com.pv.twonkyvideo.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.pv.twonkyvideo.R;

/**
 * I am a view that presents an animation.
 */
public class NowBeamingAnimationView extends LinearLayout
{
    private Animation dot1Animation;
    private Animation dot2Animation;
    private Animation dot3Animation;

    /**
     * Constructor for use in XML layout.
     */
    public NowBeamingAnimationView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        dot1Animation = AnimationUtils.loadAnimation(getContext(), R.anim.beaming_dot1);
        dot2Animation = AnimationUtils.loadAnimation(getContext(), R.anim.beaming_dot2);
        dot3Animation = AnimationUtils.loadAnimation(getContext(), R.anim.beaming_dot3);
    }

    /**
     * Start the animations.
     */
    public final void startAnimations()
    {
        // Only the first dot is checked; if it already has an animation, all three are taken as
        // running and none is restarted.
        if(findViewById(R.id.iv_beaming_dot1).getAnimation() == null)
        {
            findViewById(R.id.iv_beaming_dot1).startAnimation(dot1Animation);
            findViewById(R.id.iv_beaming_dot2).startAnimation(dot2Animation);
            findViewById(R.id.iv_beaming_dot3).startAnimation(dot3Animation);
        }
    }

    /**
     * Stop the animations.
     */
    public final void stopAnimations()
    {
        // Clearing the animations lets the next startAnimations pass its check, and reset rewinds
        // them so they start again from the beginning.
        findViewById(R.id.iv_beaming_dot1).setAnimation(null);
        findViewById(R.id.iv_beaming_dot2).setAnimation(null);
        findViewById(R.id.iv_beaming_dot3).setAnimation(null);
        dot1Animation.reset();
        dot2Animation.reset();
        dot3Animation.reset();
    }
}
