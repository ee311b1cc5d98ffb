package com.draletro.beauty.basisplatform.log;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.lemon.faceu.common.cache.FileUriHelper;
import com.lemon.faceu.common.config.PathConfig;
import com.moru.cdfe.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The send-log page: hands the app's log files (PathConfig.logsDir) to an app the user picks,
 * then closes. Without logs it says so and closes.
 */
public class LogSharerActivity extends Activity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LogSharerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<Uri> uris = new ArrayList<>();
        // listFiles returns null when the log directory is missing or unreadable; that counts as
        // no logs.
        File[] logs = new File(PathConfig.logsDir).listFiles();
        if (logs != null) {
            for (File log : logs) {
                if (log.isFile()) {
                    uris.add(FileUriHelper.getUriForFile(log));
                }
            }
        }
        if (uris.isEmpty()) {
            Toast.makeText(this, R.string.str_no_log_to_send, Toast.LENGTH_SHORT).show();
        } else {
            Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE);
            send.setType("text/plain");
            send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // The receiving app can read these content URIs only through this grant.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(send, getString(R.string.str_send_log)));
        }
        // Closes in both branches: the page has no view of its own, and the chooser is already
        // started.
        finish();
    }
}
