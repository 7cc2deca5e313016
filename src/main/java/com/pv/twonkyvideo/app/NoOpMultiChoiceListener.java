/*
 * Multi-choice listener that ignores every toggle, so checking an item starts no extra action.
 */
package com.pv.twonkyvideo.app;

import android.content.DialogInterface;

final class NoOpMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
    }
}
