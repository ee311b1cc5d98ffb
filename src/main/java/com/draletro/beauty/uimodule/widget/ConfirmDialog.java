package com.draletro.beauty.uimodule.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.moru.cdfe.R;

/**
 * A message with a confirm and a cancel button. Texts and listeners may be set before or after the
 * dialog is created; a button without a listener dismisses the dialog. Subclasses may give their
 * own layout (getLayoutId) holding the same views.
 */
public class ConfirmDialog extends Dialog {

    protected Context context;

    private TextView contentView;
    private TextView confirmView;
    private TextView cancelView;
    private CharSequence content;
    private CharSequence confirmText;
    private CharSequence cancelText;
    private DialogInterface.OnClickListener confirmListener;
    private DialogInterface.OnClickListener cancelListener;

    public ConfirmDialog(Context context) {
        super(context);
        this.context = context;
    }

    public int getLayoutId() {
        return R.layout.layout_confirm_dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass layout must hold all three ids below, or the setOnClickListener calls that
        // follow will throw.
        setContentView(getLayoutId());
        contentView = (TextView) findViewById(R.id.tv_confirm_dialog_content);
        confirmView = (TextView) findViewById(R.id.btn_confirm_dialog_confirm);
        cancelView = (TextView) findViewById(R.id.btn_confirm_dialog_cancel);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after onCreate still applies.
                click(confirmListener, DialogInterface.BUTTON_POSITIVE);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(cancelListener, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        // Shows texts that were set before the dialog was created.
        showTexts();
    }

    /**
     * When a listener is set, closing the dialog is left to it; only a button without a listener
     * dismisses.
     */
    void click(DialogInterface.OnClickListener listener, int which) {
        if (listener != null) {
            listener.onClick(this, which);
        } else {
            dismiss();
        }
    }

    void showTexts() {
        // Before onCreate the views don't exist yet, so the texts are kept and onCreate shows
        // them.
        if (contentView == null) {
            return;
        }
        contentView.setText(content);
        // A null button text keeps the layout's own label, while content is set even when null.
        if (confirmText != null) {
            confirmView.setText(confirmText);
        }
        if (cancelText != null) {
            cancelView.setText(cancelText);
        }
    }

    public void setContent(CharSequence content) {
        this.content = content;
        showTexts();
    }

    public void setConfirmText(CharSequence text) {
        confirmText = text;
        showTexts();
    }

    public void setCancelText(CharSequence text) {
        cancelText = text;
        showTexts();
    }

    public void setConfirmClickListener(DialogInterface.OnClickListener listener) {
        confirmListener = listener;
    }

    public void setCancelClickListener(DialogInterface.OnClickListener listener) {
        cancelListener = listener;
    }
}
