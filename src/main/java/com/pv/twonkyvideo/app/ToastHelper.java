/*
 * Builds toasts that use the app's own toast layout: the text goes into the layout's message view
 * and the duration is passed through. Callers still call show on the result.
 */
package com.pv.twonkyvideo.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pv.twonkyvideo.R;

public final class ToastHelper extends Toast {
    private ToastHelper(Context context) {
        super(context);
    }

    public static ToastHelper makeText(Context context, int resId, int duration) {
        // The resource id is resolved to text first, so both overloads share the one layout path
        // below.
        return makeText(context, context.getResources().getText(resId), duration);
    }

    public static ToastHelper makeText(Context context, CharSequence text, int duration) {
        ToastHelper toast = new ToastHelper(context);

        LayoutInflater inflater = (LayoutInflater) context
                                          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastView = inflater.inflate(R.layout.item_toast_default, null);
        TextView message = (TextView) toastView.findViewById(R.id.tv_toast_message);
        message.setText(text);
        toast.setView(toastView);
        toast.setDuration(duration);

        return toast;
    }


}
