package com.draletro.beauty.camera.controller.main.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lemon.faceu.common.window.WindowUtils;
import com.moru.cdfe.R;

/**
 * The microphone prompt of the camera page, shown when a recording failed for want of the record
 * permission. dialogShowing is true while it is up; the page reads it to leave the volume keys
 * alone.
 */
public class PermissionController {
    public boolean dialogShowing = false;

    public void showRecordPermissionDialog(final Activity activity) {
        // A null activity or a prompt already up returns early, so repeated recording failures
        // show one dialog at a time.
        if (activity == null || dialogShowing) {
            return;
        }
        // Set before show so the page sees it at once. Only the dismiss listener clears it, and
        // that listener runs after either button and after back.
        dialogShowing = true;
        new AlertDialog.Builder(activity)
                .setMessage(R.string.camera_record_permission_message)
                .setPositiveButton(R.string.permission_open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WindowUtils.openSettings(activity);
                    }
                })
                .setNegativeButton(R.string.permission_close, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogShowing = false;
                    }
                })
                .show();
    }
}
