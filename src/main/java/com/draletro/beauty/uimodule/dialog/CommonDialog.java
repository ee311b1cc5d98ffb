package com.draletro.beauty.uimodule.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draletro.beauty.uimodule.base.BaseFragment;
import com.moru.cdfe.R;

/**
 * A message with a confirm and a cancel button. The page that showed it for a result (its target
 * fragment and request code) gets Activity.RESULT_OK on confirm and RESULT_CANCELED otherwise.
 */
public class CommonDialog extends DialogFragment {
    private String content;
    private String confirmText;
    private String cancelText;
    private boolean cancelableOutside = true;
    private boolean resultSent = false;

    public void setContent(String content) {
        this.content = content;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public void setCancelableOutside(boolean cancelable) {
        cancelableOutside = cancelable;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            content = savedInstanceState.getString("common_dialog_content");
            confirmText = savedInstanceState.getString("common_dialog_confirm");
            cancelText = savedInstanceState.getString("common_dialog_cancel");
            cancelableOutside = savedInstanceState.getBoolean("common_dialog_outside", true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("common_dialog_content", content);
        outState.putString("common_dialog_confirm", confirmText);
        outState.putString("common_dialog_cancel", cancelText);
        outState.putBoolean("common_dialog_outside", cancelableOutside);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_common_dialog, container, false);
        ((TextView) view.findViewById(R.id.tv_common_dialog_content)).setText(content);
        TextView confirm = (TextView) view.findViewById(R.id.btn_common_dialog_confirm);
        confirm.setText(confirmText);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(Activity.RESULT_OK);
            }
        });
        TextView cancel = (TextView) view.findViewById(R.id.btn_common_dialog_cancel);
        cancel.setText(cancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(Activity.RESULT_CANCELED);
            }
        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(cancelableOutside);
        return dialog;
    }

    @Override
    public void onCancel(android.content.DialogInterface dialog) {
        super.onCancel(dialog);
        sendResult(Activity.RESULT_CANCELED);
    }

    private void finish(int resultCode) {
        dismissAllowingStateLoss();
        sendResult(resultCode);
    }

    private void sendResult(int resultCode) {
        if (resultSent) {
            return;
        }
        resultSent = true;
        Fragment target = getTargetFragment();
        if (target instanceof BaseFragment) {
            ((BaseFragment) target).onPageFinished(this, getTargetRequestCode(), resultCode, null);
        }
    }
}
