package com.draletro.beauty.dialog;

import android.os.Handler;
import android.support.v4.app.Fragment;

import com.draletro.beauty.scoreguide.ScoreGuide;

/**
 * Shows the dialog a page owes the user on its return, when its rules call for one: the score
 * guide.
 */
public class DialogHelper {

    /**
     * Posted on handler, so the page is in place first; nothing shows once the fragment has left
     * its activity.
     */
    public void showIfNeeded(Handler handler, final Fragment fragment) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the post runs rather than when it is made, because the fragment may
                // leave its activity in between.
                if (fragment.getActivity() != null) {
                    new ScoreGuide(fragment.getActivity()).tryShowScoreGuide();
                }
            }
        });
    }
}
