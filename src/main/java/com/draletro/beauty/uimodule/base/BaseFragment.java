package com.draletro.beauty.uimodule.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.draletro.beauty.uimodule.event.ModuleEvent;

/**
 * A page of the app: inflates getLayoutId(), hands the view to initView, and tells the subclass
 * when the page becomes visible or invisible and when a result comes back.
 * <p>
 * Subclasses use two names for each of these moments. Visible: onFragmentVisible, which calls
 * onPageShown. Invisible: onFragmentInvisible, which calls onPageChanged. Result:
 * onFragmentResult, which calls onActivityResult(int, int, Bundle, Bundle). An override that calls
 * super reaches the other name.
 * <p>
 * A page can start another page (or a dialog page) over itself for a result: the new fragment is
 * added over the activity's content, and when it goes away its result (setResult, cancelled by
 * default) comes back through onFragmentResult and this page becomes visible again.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Bound to the main looper, so code posted from any thread runs on the UI thread.
     */
    protected Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Guards the callbacks so visible and invisible always alternate and neither fires twice in a
     * row.
     */
    private boolean pageVisible = false;
    private boolean destroyed = false;

    /** The dialog page shown with showDialogForResult, while it is open. */
    protected Fragment currentDialog;
    /** The page started over this one for a result, while it is open. */
    private Fragment topPage;

    /** Set on a page started for a result: who gets the result, under which request code. */
    private BaseFragment resultTarget;
    private int resultRequestCode;
    /**
     * A page that finishes without calling setResult reports RESULT_CANCELED.
     */
    private int resultCode = Activity.RESULT_CANCELED;
    private Bundle resultData;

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
        // Not attached here; the fragment manager adds the view. getLayoutId() must name a layout,
        // because inflating 0 throws.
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
        // A fragment that resumes while hidden stays invisible until it is shown.
        if (!isHidden()) {
            dispatchVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause always ends visibility; dispatchInvisible ignores the call if the page is already
        // invisible.
        dispatchInvisible(PageState.PAUSED);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            dispatchInvisible(PageState.HIDDEN);
            // onPageHidden runs after onFragmentInvisible.
            onPageHidden();
        } else if (isResumed()) {
            dispatchVisible();
        }
    }

    @Override
    public void onDestroy() {
        // Set before super so isDestroyedState is already true during the rest of teardown.
        destroyed = true;
        super.onDestroy();
        if (resultTarget != null) {
            BaseFragment target = resultTarget;
            // Cleared before the call so the result is delivered only once.
            resultTarget = null;
            // The result reaches the starting page when this one is destroyed, so removing it with
            // finish delivers it.
            target.onPageFinished(this, resultRequestCode, resultCode, resultData);
        }
    }

    private void dispatchVisible() {
        // The page cannot become visible while a page started for a result covers it.
        if (!pageVisible && topPage == null) {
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
        // Only the extras are passed on: the Intent's action and data URI are dropped, and options
        // is null.
        onFragmentResult(requestCode, resultCode, data != null ? data.getExtras() : null, null);
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data, Bundle options) {
        // Both result paths end in this four-argument onActivityResult.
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
        // Also true before the fragment is attached.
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
     * The host activity hands key events to its page; true means the page used the key. While a
     * page started for a result is open, it gets the key first, and a back it does not use closes it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A top page that is not a BaseFragment does not get keys; they go to this page's back
        // handling.
        if (topPage instanceof BaseFragment) {
            BaseFragment page = (BaseFragment) topPage;
            boolean used = page.onKeyDown(keyCode, event);
            // A back the top page does not use closes that page and counts as used.
            if (!used && keyCode == KeyEvent.KEYCODE_BACK) {
                page.finish();
                return true;
            }
            return used;
        }
        return keyCode == KeyEvent.KEYCODE_BACK && handleBack();
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * True while no page this one started for a result is still open over it.
     */
    public boolean isTaskDone() {
        return topPage == null;
    }

    /**
     * Starts a new page of the given class over this one; its result comes back with requestCode.
     */
    public void startFragmentForResult(int requestCode, Class<? extends Fragment> pageClass, Bundle args) {
        Fragment page;
        try {
            // The class needs an accessible no-argument constructor. Reflection failures become
            // IllegalArgumentException.
            page = pageClass.newInstance();
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException("cannot create page " + pageClass.getName(), e);
        }
        startFragmentInstance(requestCode, page, args);
    }

    public void startFragmentInstance(int requestCode, Fragment page, Bundle args) {
        // Only when the page was actually opened; with no activity, nothing changes.
        if (openForResult(requestCode, page, args)) {
            topPage = page;
            // topPage is set first, so dispatchVisible stays blocked until onPageFinished clears
            // it.
            dispatchInvisible(PageState.COVERED);
        }
    }

    /**
     * Shows a dialog page over this one; the page stays visible under it.
     */
    public void showDialogForResult(int requestCode, Fragment dialog) {
        if (openForResult(requestCode, dialog, null)) {
            // This page stays visible under the dialog; only currentDialog is recorded.
            currentDialog = dialog;
        }
    }

    private boolean openForResult(int requestCode, Fragment page, Bundle args) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        if (args != null) {
            page.setArguments(args);
        }
        // A plain Fragment gets no result target, so nothing calls onPageFinished for it and this
        // page stays covered.
        if (page instanceof BaseFragment) {
            ((BaseFragment) page).resultTarget = this;
            ((BaseFragment) page).resultRequestCode = requestCode;
        } else if (page instanceof android.support.v4.app.DialogFragment) {
            // A dialog hands its result back through onPageFinished, to its target.
            page.setTargetFragment(this, requestCode);
            ((android.support.v4.app.DialogFragment) page).show(activity.getSupportFragmentManager(), null);
            // The DialogFragment is shown through its own show(); it is not added over the
            // content.
            return true;
        }
        // Added over android.R.id.content on top of the activity's content. Allowing state loss
        // means the add does not throw after state is saved, but it can then be lost.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, page)
                .commitAllowingStateLoss();
        return true;
    }

    /**
     * The result this page hands back to the page that started it when it goes away.
     */
    public void setResult(int resultCode, Bundle data) {
        this.resultCode = resultCode;
        this.resultData = data;
    }

    /**
     * Closes this page, started by startFragmentForResult or showDialogForResult.
     */
    public void finish() {
        if (getFragmentManager() != null) {
            // The page was not put on the back stack, so removal destroys it and onDestroy
            // delivers its result.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public void onPageFinished(Fragment page, int requestCode, int resultCode, Bundle data) {
        // Identity checks: a result from any other page leaves these fields as they are.
        if (page == currentDialog) {
            currentDialog = null;
        }
        if (page == topPage) {
            topPage = null;
        }
        onFragmentResult(requestCode, resultCode, data, null);
        // Visible again only when resumed and not hidden; otherwise onResume or onHiddenChanged
        // dispatches it.
        if (isResumed() && !isHidden()) {
            dispatchVisible();
        }
    }

    /**
     * Called after this page was hidden (onFragmentInvisible has run).
     */
    protected void onPageHidden() {
    }

    /**
     * Called by the host when the page should redraw what it shows.
     */
    protected void onUiRefresh() {
    }

    /**
     * Called by a pager host when the page at position is selected; clearMode hides the page's
     * controls.
     */
    public void onPageSelected(int position, boolean clearMode) {
    }

    /**
     * An event from a module of this page (see ModuleEvent).
     */
    protected void onModuleEvent(ModuleEvent moduleEvent) {
    }

    /**
     * A touch on the page before its own gesture handling; true consumes it.
     */
    protected boolean onTouchGesture(MotionEvent event) {
        return false;
    }

    protected void onSwipeLeft() {
    }

    protected void onSwipeRight() {
    }

    /**
     * An effect panel of the page opened, starts to close, or closed.
     */
    public void onPanelShown() {
    }

    public void onPanelHiding() {
    }

    public void onPanelHidden() {
    }

    /**
     * Back pressed on the page; true when the page used it.
     */
    protected boolean handleBack() {
        return false;
    }

    /**
     * True for a page that only shows the camera preview, without its controls.
     */
    protected boolean isPreviewOnly() {
        return false;
    }
}
