// Stand-in for the Tencent ads SDK's ad service: ads load on the main looper and show as plain placeholders.
package com.qq.e.comm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

import java.util.function.Consumer;

public final class AdStandIn {

    /** Set by a test's own call: the next load answers no ad, with this error. */
    public static AdError nextError;

    private boolean received;

    /** Answers a load on the main looper: an ad received, or no ad where nextError is set. */
    public void load(Runnable onReceived, Consumer<AdError> noAd) {
        AdError error = nextError;
        nextError = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) {
                received = true;
                onReceived.run();
            } else {
                noAd.accept(error);
            }
        });
    }

    /** One solid block in the ad's colour with a word on it. */
    public static TextView placeholder(Context context, String word, int colour) {
        TextView view = new TextView(context);
        view.setText(word);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(colour);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 24, 0, 24);
        return view;
    }

    /** Opens a received ad once, as a placeholder popup; closing it runs onClosed. */
    public boolean popup(Activity activity, String word, int colour, Runnable onClosed) {
        if (!received) {
            return false;
        }
        received = false;
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(placeholder(activity, word, colour));
        dialog.setOnDismissListener(d -> onClosed.run());
        dialog.show();
        return true;
    }
}
