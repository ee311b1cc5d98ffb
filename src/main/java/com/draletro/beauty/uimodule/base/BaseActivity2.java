package com.draletro.beauty.uimodule.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.notify.InnerNotifyHelper;

import com.moru.cdfe.R;

import java.lang.ref.WeakReference;

/**
 * Base of every activity. When getLayoutId() names a layout, onCreate sets the content to the
 * root rl_activity_root holding a FrameLayout, inflates that layout into it and hands the
 * FrameLayout to initContentView. The root fits the system windows unless fitsSystemWindows()
 * says no (the content is then drawn behind the status bar), and getStatusBarColor() names the
 * status bar's colour resource (0 keeps the theme's). With getLayoutId() 0 the subclass sets
 * its content itself. setTopActivity keeps the activity a page reports as on top. While it is in
 * front, it shows the app's in-app banners (InnerNotifyHelper) for their time.
 */
public abstract class BaseActivity2 extends FragmentActivity {

    private static WeakReference<BaseActivity2> topActivity;

    public static void setTopActivity(BaseActivity2 activity) {
        topActivity = new WeakReference<>(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutId() == 0) {
            return;
        }
        setContentView(R.layout.layout_base_activity2);
        findViewById(R.id.rl_activity_root).setFitsSystemWindows(fitsSystemWindows());
        if (!fitsSystemWindows()) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        if (getStatusBarColor() != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, getStatusBarColor()));
        }
        FrameLayout container = (FrameLayout) findViewById(R.id.fl_activity_content);
        getLayoutInflater().inflate(getLayoutId(), container, true);
        initContentView(container, savedInstanceState);
    }

    private final InnerNotifyHelper.NotifyCallback bannerCallback = new InnerNotifyHelper.NotifyCallback() {
        @Override
        public boolean onShow(String text, int color, int ms, int resId) {
            Toast.makeText(BaseActivity2.this, text, ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            return true;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (AppContainer.isInitialized()) {
            AppContainer.getInstance().getInnerNotifyHelper().addCallback(bannerCallback);
            AppContainer.getInstance().getInnerNotifyHelper().tryShowNext();
        }
    }

    @Override
    protected void onPause() {
        if (AppContainer.isInitialized()) {
            AppContainer.getInstance().getInnerNotifyHelper().removeCallback(bannerCallback);
        }
        super.onPause();
    }

    protected int getLayoutId() {
        return 0;
    }

    protected void initContentView(FrameLayout container, Bundle savedInstanceState) {
    }

    protected boolean fitsSystemWindows() {
        return true;
    }

    protected int getStatusBarColor() {
        return 0;
    }
}
