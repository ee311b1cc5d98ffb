package com.draletro.beauty.uimodule.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.moru.cdfe.R;

/**
 * Asks the user to confirm a reset. The buttons call their listeners with BUTTON_NEGATIVE and
 * BUTTON_POSITIVE; closing the dialog is left to the listeners.
 */
public class ResetDialog extends Dialog {
    private final TextView contentView;
    private final Button confirmButton;
    private DialogInterface.OnClickListener cancelListener;
    private DialogInterface.OnClickListener confirmListener;

    public ResetDialog(Context context) {
        super(context);
        // Has to precede setContentView, because window features can't be requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_reset);
        contentView = (TextView) findViewById(R.id.tv_reset_content);
        confirmButton = (Button) findViewById(R.id.btn_reset_confirm);
        // Only cancel needs no field; the confirm button is kept for setConfirmText.
        findViewById(R.id.btn_reset_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener this button does nothing and the dialog stays open.
                if (cancelListener != null) {
                    cancelListener.onClick(ResetDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(ResetDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setCancelListener(DialogInterface.OnClickListener listener) {
        cancelListener = listener;
    }

    public void setConfirmListener(DialogInterface.OnClickListener listener) {
        confirmListener = listener;
    }
}
