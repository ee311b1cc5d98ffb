package com.draletro.beauty.uimodule.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * Base of the app's activities. In onCreate it builds the content: a FrameLayout root holding the
 * getLayoutRes() layout (fragments declared there are created with it), then calls initView with
 * that root. An activity whose getLayoutRes() is 0 sets its content itself.
 */
public abstract class BaseActivity extends BaseActivity2 {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The fragment that locked input, or null while input is free. */
    private Fragment inputLockOwner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature has to be requested before super.onCreate, which may set the content.
        // Requesting it after content is set throws.
        if (!hasActionBar()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        if (isNavBarHidden()) {
            // This replaces any system UI flags BaseActivity2 set, such as its full-screen layout
            // flags.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // If getLayoutId() is also nonzero, this content replaces the one BaseActivity2 set.
        if (getLayoutRes() != 0) {
            FrameLayout root = new FrameLayout(this);
            // Inflated attached to the root so fragments declared in the layout are created along
            // with it.
            getLayoutInflater().inflate(getLayoutRes(), root, true);
            setContentView(root);
            initView(root, savedInstanceState);
        }
    }

    protected int getLayoutRes() {
        return 0;
    }

    protected void initView(FrameLayout rootView, Bundle savedInstanceState) {
    }

    /**
     * Whether the window keeps its title bar. By default it is shouldShowToolbar().
     */
    protected boolean hasActionBar() {
        return shouldShowToolbar();
    }

    protected boolean shouldShowToolbar() {
        return true;
    }

    protected boolean isNavBarHidden() {
        return false;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * While locked, touches and keys are dropped. Only the fragment that locked input can unlock
     * it.
     */
    public void setInputLocked(boolean locked, Fragment owner) {
        if (locked) {
            // A new lock takes ownership even when another fragment holds it. Locking with a null
            // owner leaves input free.
            inputLockOwner = owner;
        } else if (inputLockOwner == owner) {
            inputLockOwner = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the event as handled, so it goes no further.
        return inputLockOwner != null || super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return inputLockOwner != null || super.dispatchKeyEvent(event);
    }
}
