/*
 * Handles messages for the tag cloud screen, which edits the tags of one smart list. It exits the
 * app, closes the screen, removes the smart list, appends a new tag, saves the tags with their
 * weights, or stores the tag tips preference. The removal and save paths both clear dirty, set
 * exitRequested, disable the buttons and hide the list behind a spinner while SearchManager2 runs
 * a code 3 query.
 */
package com.pv.twonkyvideo.app;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.managers.SearchManager2;

final class TagCloudHandler extends Handler {
    final TagCloudScreen screen;
    final SharedPreferences preferences;

    TagCloudHandler(TagCloudScreen screen, SharedPreferences preferences) {
        super();
        this.screen = screen;
        this.preferences = preferences;
    }

    @Override
    public final void handleMessage(Message msg) {

        switch (msg.what) {
            case 1:
                Navigator.exit(screen.getApplication());
                break;

            case 5:
                screen.finish();
                break;

            case 10:
                screen.dirty = false;
                screen.exitRequested = true;
                screen.disableButtons();
                screen.listView.setVisibility(View.INVISIBLE);
                ControlsHelper.showLoading(screen, SpinnerSize.MEDIUM);
                // The removal query's id is kept in removeRequestId.
                screen.removeRequestId = SearchManager2.getInstance().doQuery(QueryBuilder
                        .buildSmartlistRemove(screen.smartlistId), 3);
                break;

            case 19:
                // msg.obj holds the new tag, and its toString is used as the name.
                String newValue = msg.obj.toString();
                // Each of the three parallel arrays grows by one, so a position indexes the same
                // tag in all of them. With two tags, the new one lands at index 2 with weight
                // string "10" and weight 1.
                int tagsCount = screen.tagNames.length;
                String[] tmpNames = new String[tagsCount + 1];
                System.arraycopy(screen.tagNames, 0, tmpNames, 0, tagsCount);
                tmpNames[tagsCount] = newValue;
                screen.tagNames = tmpNames;
                int weightStringsCount = screen.tagWeightStrings.length;
                tmpNames = new String[weightStringsCount + 1];
                System.arraycopy(screen.tagWeightStrings, 0, tmpNames, 0, weightStringsCount);
                tmpNames[weightStringsCount] = "10";
                screen.tagWeightStrings = tmpNames;
                int weightsCount = screen.tagWeights.length;
                float[] tmpWeights = new float[weightsCount + 1];
                System.arraycopy(screen.tagWeights, 0, tmpWeights, 0, weightsCount);
                tmpWeights[weightsCount] = 1;
                screen.tagWeights = tmpWeights;
                // A new adapter is built because the old one wraps the previous names array.
                // Setting it on the list shows the added row.
                screen.adapter = new TagCloudAdapter(screen, screen, screen.tagNames);
                final ListView list = (ListView) screen.findViewById(R.id.list_tag_cloud);
                list.setAdapter(screen.adapter);
                screen.dirty = true;
                // Result 15 is set right away, before any save is sent.
                screen.setResult(15);
                break;

            case 100:
                // The weight strings are rebuilt from the float array, so weight changes made by
                // flinging are what gets saved.
                screen.updateRequestId = SearchManager2.getInstance().doQuery(QueryBuilder
                                .buildSmartlistUpdate(screen.smartlistId, screen.name, screen.description, screen.tagNames,
                                                                     TagCloudScreen.toWeightStrings(screen.tagWeights)),
                        3);
                // 100 comes from the leave dialog (28): the screen closes once the save is done
                screen.dirty = false;
                screen.exitRequested = true;
                screen.disableButtons();
                ControlsHelper.showLoading(screen, SpinnerSize.MEDIUM);
                screen.listView.setVisibility(View.INVISIBLE);
                break;

            case 101:
                // msg.obj must be a number in text form: 1 turns the tag tips on, any other number
                // turns them off, and non-numeric text throws NumberFormatException. commit writes
                // the preference synchronously.
                boolean isShow = (Integer.valueOf(msg.obj.toString()) == 1);
                preferences.edit().putBoolean("com.pv.twonkyvideo_preferences_show_tag_tips", isShow).commit();
                break;

            default:
                Log.w(TagCloudScreen.logTag, (new StringBuilder()).append("another message").toString());
                break;
        }
    }
}
