package com.draletro.beauty.uimodule.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.moru.cdfe.R;

/**
 * Tells the user a permission is off, with a button that leads to where it is switched on. The
 * confirm listener is called with BUTTON_POSITIVE, then the dialog closes.
 */
public class PermissionDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private DialogInterface.OnClickListener confirmListener;

    public PermissionDialog(Context context) {
        super(context);
        // Must come before setContentView, because a window feature can't be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp in pixels, e.g. 48 px at density 3.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        messageView = new TextView(context);
        messageView.setPadding(0, padding, 0, padding);
        Button confirmButton = new Button(context);
        confirmButton.setText(R.string.str_permission_go_settings);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes whether or not a listener is set, and only after the listener
                // has run.
                if (confirmListener != null) {
                    confirmListener.onClick(PermissionDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                dismiss();
            }
        });
        root.addView(titleView);
        root.addView(messageView);
        root.addView(confirmButton);
        setContentView(root);
    }

    public void setOnConfirmListener(DialogInterface.OnClickListener listener) {
        confirmListener = listener;
    }

    /**
     * The views exist from the constructor on, so texts can be set before show.
     */
    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setMessageText(String message) {
        messageView.setText(message);
    }
}
