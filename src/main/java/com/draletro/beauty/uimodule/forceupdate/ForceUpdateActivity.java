package com.draletro.beauty.uimodule.forceupdate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.draletro.beauty.uimodule.base.BaseActivity;
import com.lemon.faceu.common.core.AppContainer;
import com.moru.cdfe.R;

/**
 * The forced update screen: the update picture ("pic_url") and a button that opens the download
 * page ("downloadurl"). It can't be left with back. With "cleartoken" 1 the login token is cleared.
 */
public class ForceUpdateActivity extends BaseActivity {

    @Override
    protected boolean shouldShowToolbar() {
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_force_update;
    }

    @Override
    protected void initView(FrameLayout rootView, Bundle savedInstanceState) {
        Intent intent = getIntent();
        String picUrl = intent.getStringExtra("pic_url");
        final String downloadUrl = intent.getStringExtra("downloadurl");
        // A missing "cleartoken" reads as 0, so the token is cleared only when the extra is
        // exactly 1.
        if (intent.getIntExtra("cleartoken", 0) == 1) {
            AppContainer.getInstance().getLoginInfo().clearToken();
        }

        ImageView picView = (ImageView) findViewById(R.id.iv_force_update_pic);
        // Without a picture URL, the image view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(picUrl)) {
            Glide.with(this).load(picUrl).into(picView);
        }
        findViewById(R.id.btn_force_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a download URL, the button does nothing.
                if (!TextUtils.isEmpty(downloadUrl)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background rather than finishing, so this screen is
        // still there when the app comes back.
        moveTaskToBack(true);
    }
}
