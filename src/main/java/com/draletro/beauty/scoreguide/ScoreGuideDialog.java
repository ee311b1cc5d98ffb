/*
 * Score-guide confirm dialog: after the base dialog's onCreate it fills the content, cancel and
 * confirm texts from string resources, and it returns its own layout id to the base class.
 */
package com.draletro.beauty.scoreguide;

import android.content.Context;
import android.os.Bundle;

import com.draletro.beauty.uimodule.widget.ConfirmDialog;
import com.moru.cdfe.R;

public class ScoreGuideDialog extends ConfirmDialog {

    public ScoreGuideDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(context.getResources().getString(R.string.score_guide_dialog_content));
        setCancelText(context.getResources().getString(R.string.score_guide_dialog_cancel));
        setConfirmText(context.getResources().getString(R.string.score_guide_dialog_to_store));
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_score_guide_confirm_dialog;
    }
}
