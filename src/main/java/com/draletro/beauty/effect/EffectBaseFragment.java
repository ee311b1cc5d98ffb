/*
 * Serves as the base for the camera's effect tabs: each tab pairs a button with a child panel
 * fragment (a BaseFilter) held in fl_filter_fragment. onCreateView inflates the layout, re-binds a
 * panel the child FragmentManager already holds or builds a new one, registers bus listeners, and
 * only then lets the subclass bind its button in initView. A click opens the panel through
 * showFilterBar, which adds or shows the child fragment and calls resumeEffects (hiding the button
 * here). hideFilterBar hides the fragment and calls stopEffects to bring the button back.
 * filterShowing is the shared flag both paths test and flip, and when panelListener is set it
 * takes the resume, stop and pause calls in place of the local methods.
 */
package com.draletro.beauty.effect;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.event.EffectOrFilterBtnClickEvent;
import com.lemon.faceu.common.event.ShowAdjustBarEvent;
import com.lemon.faceu.openglfilter.gpuimage.base.Filter;
import com.lemon.faceu.plugin.camera.misc.FilterParam;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.basic.filter.BaseFilter;
import com.draletro.beauty.basic.filter.StyleSelectListener;
import com.draletro.beauty.basic.filter.FilterManager;
import com.draletro.beauty.basic.filter.FilterPanelHost;
import com.draletro.beauty.beauty.BeautyFragment;
import com.draletro.beauty.camera.MultiCameraFragment;
import com.draletro.beauty.device.DeviceUtils;
import com.draletro.beauty.report.analytics.Analytics;
import com.lemon.faceu.common.filter.FilterGroup;
import com.draletro.beauty.data.FilterRepository;
import com.moru.cdfe.R;

import java.util.HashMap;

public abstract class EffectBaseFragment extends BaseEffectFragment {

    private static final String TAG = FilterFragment.class.getSimpleName();


    //用来展示滤镜 其实就是展示滤镜的选择面板
    public BaseFilter filterView;
    /**
     * Style listener handed to every panel created or re-found here; applyStyle picks are
     * forwarded to it.
     */
    private StyleSelectListener filterListener2;
    /**
     * True when the last picked effect has effect type 2, false for any other type; clearState
     * resets it.
     */
    public boolean specialSelected = false;

    //记录当前是否已经打开滤镜选择面板
    public boolean filterShowing = false;
    private boolean tipFlagB = false;
    private long tipDelay = -413;
    private boolean tipFlagA;
    private boolean pendingFlag = false;

    /**
     * Set once in onCreateView when the parent fragment is a MultiCameraFragment, together with
     * the repository's flag.
     */
    private boolean inMultiCamera;

    /**
     * Ratio 0 counts as full screen: every button style update passes cameraRatio == 0.
     */
    public int cameraRatio = 0;

    /**
     * Holds an index from setFilterIndex while no panel exists; setupFilterFragment applies it
     * when it builds the panel.
     */
    private int pendingFilterIndex = 0;

    private FilterManager effectConfig;
    private FilterPanelHost hostPanel;
    /**
     * The height of the bar below the preview, which the panel keeps clear of.
     */
    protected int bottomHeight;

    /**
     * Subclasses may return another layout, but it must still hold tv_low_phone_beautify_tips and
     * fl_filter_fragment.
     */
    public int getLayoutResId() {
        return R.layout.fragment_filter_button;
    }

    public void setFilterListener(StyleSelectListener listener2) {
        filterListener2 = listener2;
    }

    public boolean isFilterShowing() {
        return filterShowing;
    }

    /**
     * Only decides the "tips" value put in the click map; the base answers false.
     */
    public boolean shouldShowTips() {
        return false;
    }

    private Handler uiHandler;

    public View rootView;

    private TextView lowPhoneTipView;

    /**
     * Opens the panel only while it is closed, so a click on an open panel does nothing. The
     * concrete subclass picks which of three analytics events is reported.
     */
    public View.OnClickListener filterBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            HashMap<String, String> map = new HashMap<>();
            map.put("enter_from", getEffectType());
            if (shouldShowTips()) {
                map.put("tips", "yes");
            } else {
                map.put("tips", "no");
            }
            if (!TextUtils.isEmpty(getEffectType())) {
            }
            Logger.i(TAG, "onclickFilterBtn");
            if (!filterShowing) {
                if (EffectBaseFragment.this instanceof FilterFragment) {
                    Analytics.report("click_special_effect_filter_option", com.draletro.beauty.report.analytics.EventListener.TOUTIAO);
                } else if (EffectBaseFragment.this instanceof BeautyFragment) {
                    Analytics.report("click_special_effect_beauty_option", com.draletro.beauty.report.analytics.EventListener.TOUTIAO);
                } else {
                    Analytics.report("click_special_effect_looks_option", com.draletro.beauty.report.analytics.EventListener.TOUTIAO);
                }
                showFilterBar();
                if (null != panelListener) {
                    panelListener.onPageChanged(2, true);
                }
                // Tells other bus listeners that this tab opened; effectBtnEventListener skips
                // events whose btnId is 2.
                EventBus.getInstance().post(new EffectOrFilterBtnClickEvent(2, 11));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: the handler must exist before listeners that post to it are
        // registered. setupFilterFragment runs before initView, so resumeEffects and stopEffects
        // may see a null tabButton, which is why they check for null.
        rootView = inflater.inflate(getLayoutResId(), container, false);
        lowPhoneTipView = (TextView) rootView.findViewById(R.id.tv_low_phone_beautify_tips);
        if (null != getParentFragment() && getParentFragment() instanceof MultiCameraFragment) {
            FilterRepository.setInMultiCamera(true);
            inMultiCamera = true;
        }
        initHandler();
        setupFilterFragment();
        registerEvents();
        initView();
        return rootView;
    }

    /**
     * Called only while filterView is null; the caller then sets the listeners, ratio and data on
     * the result.
     */
    public abstract BaseFilter createFilterView();


    //由子类实现，用来显示滤镜按钮
    public abstract void showFilterButton();

    /**
     * Runs after each panel is created or re-found, so a subclass can wire it to its own views.
     */
    public abstract void bindFilterView();

    public EffectInfo selectedItem = null;

    /**
     * A null item leaves the tip as it is. The tip shows only on a low phone and when the item's
     * lowPhoneTipFlag is 1, sitting 8dp above the panel's bar: a 300px bar at density 2 gives a
     * bottomMargin of 316px.
     */
    private void updateTipLayout(EffectInfo selectedItem) {
        if (selectedItem != null) {
            if (!DeviceUtils.isLowPhone(getContext())) {
                this.lowPhoneTipView.setVisibility(View.GONE);
            } else if (selectedItem.lowPhoneTipFlag == 1) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.lowPhoneTipView.getLayoutParams();
                layoutParams.bottomMargin = this.filterView.getBottomBarHeight() + ScreenUtils.dpToPx(8.0f);
                this.lowPhoneTipView.setVisibility(View.VISIBLE);
                this.lowPhoneTipView.setLayoutParams(layoutParams);
            } else {
                this.lowPhoneTipView.setVisibility(View.GONE);
            }
        }
    }

    public abstract void initView();

    /**
     * The tab's button: the beauty and looks tabs set it by bindTabButton, the filter tab in initView.
     */
    protected FilterBtnView tabButton;

    /**
     * Takes the tab's button from the layout: a click opens the panel, and its style follows the
     * ratio.
     */
    protected void bindTabButton(int buttonId) {
        // rootView must already be inflated; the view with that id must be a FilterBtnView or the
        // cast fails.
        tabButton = (FilterBtnView) rootView.findViewById(buttonId);
        tabButton.setOnBtnClickListener(filterBtnClickListener);
        tabButton.updateSelectedStyle(this.cameraRatio == 0);
    }

    /**
     * The button hides while the panel is open.
     */
    @Override
    public void resumeEffects() {
        // Null until a subclass binds the button; setupFilterFragment can get here first.
        if (null != tabButton) {
            tabButton.hide();
        }
    }

    /**
     * The button reappears when the panel closes.
     */
    @Override
    public void stopEffects() {
        // Restores a root view that was set GONE before bringing the button back.
        if (null != rootView && rootView.getVisibility() == View.GONE) {
            rootView.setVisibility(View.VISIBLE);
        }
        showFilterButton();
    }

    /**
     * Closes the panel.
     */
    public void hide() {
        hideFilterBar();
    }

    /**
     * Whether the low-phone tip is shown.
     */
    public boolean isTipShowing() {
        // False before onCreateView, when the tip view is still null.
        return lowPhoneTipView != null && lowPhoneTipView.getVisibility() == View.VISIBLE;
    }

    public void setEnabledState(boolean enabled) {
        if (null != tabButton) {
            tabButton.setBtnEnabled(enabled);
        }
    }

    /**
     * The button takes clicks again (a later bindButtons of the host sets it as well).
     */
    public void enableAll() {
        if (null != tabButton) {
            tabButton.setBtnClickable(true);
        }
    }

    public void disableAll() {
        if (null != tabButton) {
            tabButton.setBtnClickable(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //注册滤镜更新和按钮点击事件
    protected void registerEvents() {
        // Both listeners are added here, but unregisterEvents removes only the button listener;
        // the update listener stays until onDestroyView.
        EventBus.getInstance().addListener("FilterUpdateEvent", filterUpdateListener);
        EventBus.getInstance().addListener("EffectOrFilterBtnClickEvent", effectBtnEventListener);
    }

    protected void unregisterEvents() {
        EventBus.getInstance().removeListener("EffectOrFilterBtnClickEvent", effectBtnEventListener);
    }

    private EventListener effectBtnEventListener = new EventListener() {

        @Override
        public boolean onEvent(Event event) {
            // The cast assumes only EffectOrFilterBtnClickEvent arrives, as this listener is added
            // for that name alone.
            EffectOrFilterBtnClickEvent btnClickEvent = (EffectOrFilterBtnClickEvent) event;
            int clickType = btnClickEvent.clickType;
            // Events with btnId 2 are ignored. Other events of click type 11 hide this tab's
            // button, and those of type 10 show it again.
            if (btnClickEvent.btnId != 2) {
                if (clickType == 11) {
                    if (null != panelListener) {
                        panelListener.resumeEffects();
                    } else {
                        resumeEffects();
                    }
                } else if (clickType == 10) {
                    showFilterButton();
                }
            }
            return false;
        }
    };

    @Override
    public void onDestroyView() {
        unregisterEvents();
        EventBus.getInstance().removeListener("FilterUpdateEvent", filterUpdateListener);
        super.onDestroyView();
    }


    /**
     * Builds the panel when none exists; an existing panel only gets the action listener set
     * again.
     */
    public void ensureFilterView() {
        if (filterView == null) {
            filterView = createFilterView();
            filterView.setStyleListener(filterListener2);
            filterView.setFilterListener(this.filterActionListener);
            filterView.setCameraRatio(this.cameraRatio);
            if (AppContainer.getInstance().getLoginInfo().getSettings().getInt(20084, 0) == 1) {
            }
            filterView.initData();
            bindFilterView();
        } else {
            filterView.setFilterListener(this.filterActionListener);
        }
    }

    private void initHandler() {
        // Bound to the main looper, so work posted from bus callbacks runs on the UI thread.
        uiHandler = new Handler(Looper.getMainLooper());
    }

    // 面板 fragment 已存在时复用并恢复其显示状态，否则新建
    private void setupFilterFragment() {
        // After recreation the child manager already holds the panel, but not the listeners set on
        // it, so they are set again. Its shown or hidden state is then synced with filterShowing.
        if (getChildFragmentManager().findFragmentById(R.id.fl_filter_fragment) != null) {
            // A transaction on a missing or finishing activity is skipped, and the panel is left
            // unbound.
            if (getActivity() != null && !getActivity().isFinishing()) {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                filterView = (BaseFilter) getChildFragmentManager().findFragmentById(R.id.fl_filter_fragment);
                filterView.setCameraRatio(cameraRatio);
                filterView.setFilterListener(filterActionListener);
                filterView.setStyleListener(filterListener2);
                bindFilterView();
                if (filterShowing) {
                    ft.show(filterView);
                    if (null != panelListener) {
                        panelListener.resumeEffects();
                    } else {
                        resumeEffects();
                    }
                } else {
                    ft.hide(filterView);
                    if (!filterShowing) {
                        if (null != panelListener) {
                            panelListener.stopEffects();
                        } else {
                            stopEffects();
                        }
                    }
                }
                ft.commit();
            }
        } else {
            // The new panel is not added to the manager here; showFilterBar adds it on the first
            // open.
            filterShowing = false;
            if (filterView == null) {
                filterView = createFilterView();
                filterView.setStyleListener(filterListener2);
                filterView.setFilterListener(filterActionListener);
                filterView.initData();
                filterView.setFilterIndex(pendingFilterIndex);
                filterView.setCameraRatio(cameraRatio);
                bindFilterView();
            }
        }
    }


    /**
     * Receives the panel's callbacks and passes them to filterListener, filterListener2 or
     * panelListener, whichever each one needs.
     */
    private BaseFilter.FilterListener filterActionListener = new BaseFilter.FilterListener() {

        @Override
        public void onEffectSelected(EffectInfo cameraEffectInfo, boolean automaticChange) {
            if (cameraEffectInfo != null) {
                // A null pick keeps the previous selection and tip state.
                specialSelected = cameraEffectInfo.getEffectType().longValue() == 2;
                selectedItem = cameraEffectInfo;
                updateTipLayout(cameraEffectInfo);
            }
        }


        @Override
        public void selectItem(long actionId) {
            if (null != filterListener) {
                // Sends every currently selected parameter, with the action id narrowed to int.
                filterListener.setCameraFilters(getSelectedEffects(), (int) actionId);
            }
        }

        @Override
        public void onBarAnimDownStart() {
            Logger.d(TAG, "mFilterBarActionLsn animDownStart");
            if (null != panelListener) {
                // The local hook runs only when no panelListener is set.
                panelListener.pauseEffects();
            } else {
                onAnimDownStart();
            }
        }

        @Override
        public void onFilterSwitched(long actionId, boolean fromScroll) {
            if (filterListener != null) {
                // Recording is turned off while the switch comes from scrolling, and back on for
                // other switches.
                filterListener.setRecordingEnabled(!fromScroll);
                filterListener.onFrameTimeChanged(actionId);
            }
        }

        @Override
        public void onHideChooseEffectBar() {
            Logger.d(TAG, "mFilterBarActionLsn hideChooseEffectBar");
            // The event is posted before the panel hides, so other listeners learn of it even when
            // hideFilterBar does nothing.
            EventBus.getInstance().post(new EffectOrFilterBtnClickEvent(2, 10));
            hideFilterBar();
        }

        @Override
        public Filter getFilterByType(int index) {
            // Null whenever no filterListener is set.
            return (filterListener != null) ? filterListener.getFilterItem(index) : null;
        }

        @Override
        public void applyStyle(long styleId, boolean original) {
            if (null != filterListener2) {
                filterListener2.onStyleSelected(styleId);
            }
        }

        @Override
        public void setFilterGroup(FilterGroup group, boolean fromUser) {
            // The camera side takes the picks through selectItem.
        }
    };

    /**
     * 滤镜选择面板显示
     */
    public void showFilterBar() {
        // The whole method does nothing while filterListener reports its filter as enabled.
        // Without a filterListener it always proceeds.
        if (filterListener == null || !filterListener.isFilterEnabled()) {
            updateTipLayout(selectedItem);
            ShowAdjustBarEvent event = new ShowAdjustBarEvent();
            event.visible = true;
            // The adjust bar is told the panel bar's height, both when it shows and when it hides.
            event.progress = filterView.getBottomBarHeight();
            EventBus.getInstance().post(event);
            // A second call while the panel is open only repeats the tip update and the event
            // above.
            if (!filterShowing) {
                filterShowing = true;
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (null != panelListener) {
                    panelListener.onPageChanged(1, true);
                }

                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                // The first open adds the fragment; later opens only show the one already added.
                if (getChildFragmentManager().findFragmentById(R.id.fl_filter_fragment) == null) {
                    if (filterView == null) {
                        if (AppContainer.getInstance().getLoginInfo().getSettings().getInt(20084, 0) == 1) {
                        }
                        filterView = createFilterView();
                        filterView.setStyleListener(filterListener2);
                        filterView.setFilterListener(this.filterActionListener);
                        filterView.initData();
                        filterView.setCameraRatio(this.cameraRatio);
                        bindFilterView();
                    }

                    ft.add(R.id.fl_filter_fragment, filterView);
                } else {
                    ft.show(filterView);
                }
                ft.commit();
                // The panel gets these calls right after the commit is queued, on every open.
                filterView.onPageResumed();
                filterView.refreshFilters();

                if (null != panelListener) {
                    panelListener.resumeEffects();
                } else {
                    resumeEffects();
                }
            }

        }
    }

    /**
     * 将滤镜面板给放下
     */
    protected void hideFilterBar() {
        // Guarded by the same enabled check as showFilterBar, so while a filter is enabled the
        // panel cannot be closed here either.
        if (filterListener == null || !filterListener.isFilterEnabled()) {

            if (null != panelListener) {
                panelListener.onPageChanged(2, false);
            }

            // The event and the fragment hide happen only when a panel exists and is open. The
            // stop call below runs in every case, so the button comes back even if the panel was
            // already closed.
            if (filterView != null && filterShowing) {
                ShowAdjustBarEvent event = new ShowAdjustBarEvent();
                event.visible = false;
                event.progress = filterView.getBottomBarHeight();
                EventBus.getInstance().post(event);

                filterShowing = false;
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                ft.hide(filterView);
                ft.commit();
            }


            if (null != panelListener) {
                panelListener.stopEffects();
            } else {
                stopEffects();
            }

            // Needs onCreateView to have run, as lowPhoneTipView is set there.
            lowPhoneTipView.setVisibility(View.GONE);
        }
    }


    /**
     * Returns an empty array, never null, before any panel exists.
     */
    public FilterParam[] getSelectedEffects() {
        if (null != filterView) {
            return filterView.getFilterParams();
        }
        return new FilterParam[0];
    }

    /**
     * Hook for subclasses; runs when the panel's bar starts down and no panelListener is set.
     */
    public void onAnimDownStart() {

    }


    EventListener filterUpdateListener = new EventListener() {

        @Override
        public boolean onEvent(Event event) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
            return false;
        }
    };

    /**
     * Removes only the button listener; refreshFilter adds both listeners again.
     */
    public void pauseEvents() {
        unregisterEvents();
    }

    /**
     * The tip is laid out again only while the panel is open, using the last selected item.
     */
    public void refreshFilter() {
        if (filterShowing) {
            updateTipLayout(selectedItem);
        }
        registerEvents();
    }

    /**
     * Stores both values; nothing in this class reads them back.
     */
    public void setTipConfig(long tipDelay, boolean tipFlagA) {
        this.tipFlagA = tipFlagA;
        this.tipDelay = tipDelay;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.i(TAG, "filter button start");
    }

    public void setCameraRatio(int cameraRatio) {
        // The ratio reaches a live panel at once and every panel created later. onRatioChanged
        // gets true only for ratio 0.
        this.cameraRatio = cameraRatio;
        if (filterView != null) {
            filterView.setCameraRatio(cameraRatio);
        }
        onRatioChanged(this.cameraRatio == 0);
    }

    public void onRatioChanged(boolean ratio) {
        if (tabButton != null) {
            tabButton.updateSelectedStyle(ratio);
        }
    }

    /**
     * 设置滤镜的索引
     *
     * @param filterIndex 滤镜索引
     */
    public void setFilterIndex(int filterIndex) {
        // With a panel the index goes straight to it; otherwise it waits in pendingFilterIndex.
        if (null != filterView) {
            filterView.setFilterIndex(filterIndex);
        } else {
            pendingFilterIndex = filterIndex;
        }
    }


    public BaseFilter getFilterView() {
        return filterView;
    }

    /**
     * The effect configuration the host's tabs share.
     */
    public void setEffectConfig(FilterManager effectConfig) {
        this.effectConfig = effectConfig;
    }

    public void setHostPanel(FilterPanelHost hostPanel) {
        this.hostPanel = hostPanel;
    }

    /**
     * Kept for a panel created later; a panel that exists takes it at once.
     */
    public void setBottomHeight(int bottomHeight) {
        this.bottomHeight = bottomHeight;
        if (filterView != null) {
            filterView.updateBottomMargin(bottomHeight);
        }
    }

    /**
     * The panel's bar starts going down (the local side of PanelListener.pauseEffects).
     */
    public void pauseEffects() {
        onAnimDownStart();
    }

    /**
     * Forgets the picked effect, and with it the low-phone tip.
     */
    public void clearState() {
        selectedItem = null;
        specialSelected = false;
        if (lowPhoneTipView != null) {
            lowPhoneTipView.setVisibility(View.GONE);
        }
    }
}
