package com.draletro.beauty.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.draletro.beauty.uimodule.view.MaterialTilteBar;
import com.draletro.beauty.webjs.WebJSActivity;
import com.moru.cdfe.R;

/**
 * The web page opened with a title of its own until the page names one.
 */
public class WebViewActivity extends WebJSActivity {
    /**
     * Put by start and read back in initContentView.
     */
    private static final String ARG_TITLE = "web_view_activity_arg_title";

    /**
     * Opens url under title; forResult starts it for a result with the web page's request
     * code 14.
     */
    public static void start(Activity activity, String title, String url, boolean forResult) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("web_js_activity_arg_page_url", url);
        intent.putExtra(ARG_TITLE, title);
        if (forResult) {
            // 14 is the web page's request code that the opener's result handling expects.
            activity.startActivityForResult(intent, 14);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void initContentView(FrameLayout frameLayout, Bundle bundle) {
        // The base content goes first, so the title bar exists and this title replaces the one it
        // sets.
        super.initContentView(frameLayout, bundle);
        String title = getIntent().getStringExtra(ARG_TITLE);
        // Without the extra, the bar keeps the title the page gives.
        if (title != null) {
            ((MaterialTilteBar) findViewById(R.id.rl_head_title_bar)).setTitle(title);
        }
    }
}
