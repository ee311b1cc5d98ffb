/*
 * Shows a grid of watermark resources supplied by WaterMarkAdapter under a transparent status bar,
 * and closes when the finish button is tapped.
 */
package com.draletro.beauty.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.draletro.beauty.uimodule.base.BaseActivity2;
import com.moru.cdfe.R;

public class WaterMarkActivity extends BaseActivity2 {
    ImageView finishButton;
    GridView resGridView;
    com.draletro.beauty.watermark.WaterMarkAdapter resAdapter;
    Handler handler;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_watermark_res_layout;
    }

    @Override
    protected void initContentView(FrameLayout container, Bundle savedInstanceState) {
        // Turned off on the root view, matching the false returned by fitsSystemWindows.
        findViewById(R.id.rl_activity_root).setFitsSystemWindows(false);

        this.handler = new Handler(Looper.getMainLooper());

        this.finishButton = (ImageView)container.findViewById(R.id.finish_btn);
        this.resGridView = (GridView)container.findViewById(R.id.res_list);

        this.resAdapter= new com.draletro.beauty.watermark.WaterMarkAdapter(this);
        this.resGridView.setAdapter(resAdapter);
        // A ColorDrawable of 0 is fully transparent, so grid items show no selection highlight.
        this.resGridView.setSelector(new ColorDrawable(0));

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected boolean fitsSystemWindows() {
        return false;
    }

    @Override
    protected int getStatusBarColor() {
        // A transparent status bar lets the content show behind it, since the root does not fit
        // system windows.
        return android.R.color.transparent;
    }
}
