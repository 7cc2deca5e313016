package com.pv.twonkyvideo.common;

import android.content.Context;
import android.os.Message;

import com.pv.twonkyvideo.app.Navigator;

public final class MessageHelper {

    /**
     * Determines if an object is a Message and it's assignment ID matches
     * the specified value.  Used during handler processing to ignore messages
     * that are not associated with the assignment being run.
     * 
     * @param message
     *      The message object.  NULL values are allowed.
     * 
     * @param assignId
     *      The assignment ID.
     * 
     * @return True if the object is a MESSAGE and its assignment ID matches.
     */
    public static boolean matchesMessageArg(Object message, int assignId) {
        if (message == null) {
            return false;
        }

        return (message instanceof Message)
                && (assignId == ((Message) message).arg2);
    }
    
    /**
     * Shows an alert message for an error whose ID and payload have been
     * sent in a Message object to a handler.
     * 
     * @param ctx
     *        Context of the calling activity
     * @param msg
     *        The message received by the handler.
     * @return
     *        True if the message was shown
     */
    public static boolean showErrorMessage(Context ctx, Message msg) {
        String errorDetail = null;
        if ((msg != null)
                && msg.getData().containsKey("com.pv.twonkyvideo.errorDetail")) {
            errorDetail = msg.getData().getString("com.pv.twonkyvideo.errorDetail");
        }

        // display the error message
        Navigator.showError(ctx, msg.arg1, errorDetail);

        return true;
    }    
}
