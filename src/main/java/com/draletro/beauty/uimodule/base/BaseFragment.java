package com.draletro.beauty.uimodule.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * A page of the app: inflates getLayoutId(), hands the view to initView, and tells the subclass
 * when the page becomes visible or invisible and when a result comes back.
 * <p>
 * Subclasses use two names for each of these moments. Visible: onFragmentVisible, which calls
 * onPageShown. Invisible: onFragmentInvisible, which calls onPageChanged. Result:
 * onFragmentResult, which calls onActivityResult(int, int, Bundle, Bundle). An override that calls
 * super reaches the other name.
 */
public abstract class BaseFragment extends Fragment {

    protected Handler uiHandler = new Handler(Looper.getMainLooper());

    private boolean pageVisible = false;
    private boolean destroyed = false;

    /**
     * The layout inflated for this page. By default it is getLayoutResId().
     */
    protected int getLayoutId() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return 0;
    }

    /**
     * A colour resource for the page background; 0 keeps the layout's own background.
     */
    protected int getBackgroundColor() {
        return 0;
    }

    protected void initView(View view, Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        if (getBackgroundColor() != 0) {
            view.setBackgroundColor(ContextCompat.getColor(getContext(), getBackgroundColor()));
        }
        initView(view, savedInstanceState);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            dispatchVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchInvisible(PageState.PAUSED);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            dispatchInvisible(PageState.HIDDEN);
        } else if (isResumed()) {
            dispatchVisible();
        }
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    private void dispatchVisible() {
        if (!pageVisible) {
            pageVisible = true;
            onFragmentVisible();
        }
    }

    private void dispatchInvisible(PageState state) {
        if (pageVisible) {
            pageVisible = false;
            onFragmentInvisible(state);
        }
    }

    protected void onFragmentVisible() {
        onPageShown();
    }

    protected void onPageShown() {
    }

    protected void onFragmentInvisible(PageState state) {
        onPageChanged(state);
    }

    protected void onPageChanged(PageState state) {
    }

    /**
     * A result for a request this fragment made arrives here, with the Intent's extras as data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onFragmentResult(requestCode, resultCode, data != null ? data.getExtras() : null, null);
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data, Bundle options) {
        onActivityResult(requestCode, resultCode, data, options);
    }

    public void onActivityResult(int requestCode, int resultCode, Bundle data, Bundle options) {
    }

    /**
     * True while the fragment is added and its page is visible.
     */
    public boolean isFragmentActive() {
        return isAdded() && pageVisible;
    }

    public boolean isDestroyedState() {
        return destroyed || getActivity() == null;
    }

    protected View findView(View root, int id) {
        return root.findViewById(id);
    }

    protected void setStatusBarTranslucent(boolean translucent) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (translucent) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * The host activity hands key events to its page; true means the page used the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
