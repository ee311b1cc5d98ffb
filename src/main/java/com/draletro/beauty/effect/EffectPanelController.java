/*
 * Drives three effect panels (filter, beauty and style), each a fragment in its own container
 * under rootView, plus their real and placeholder buttons. The FilterManager built in the
 * constructor is handed to every panel this class creates. The host calls initFragments or
 * ensureFragments with a FragmentManager and listeners, then initTmpButtons and then bindButtons.
 * Most other methods pass one call on to each panel and skip panels that are null; some act only
 * when all three panels exist. The class also answers the panels as their FilterPanelHost and the
 * style panel as its StyleStateListener.
 */
package com.draletro.beauty.effect;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.openglfilter.gpuimage.pifilter.PiFilter;
import com.lemon.faceu.plugin.camera.misc.FilterParam;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.basic.filter.FilterManager;
import com.draletro.beauty.basic.filter.FilterPanelHost;
import com.draletro.beauty.basic.filter.beauty.BeautyFilterFragment;
import com.draletro.beauty.basic.filter.group.FilterFragment;
import com.draletro.beauty.basic.filter.strength.StyleFilterFragment;
import com.draletro.beauty.beauty.BeautyBtnView;
import com.draletro.beauty.beauty.BeautyFragment;
import com.draletro.beauty.style.StyleBtnView;
import com.draletro.beauty.style.StyleFragment;
import com.draletro.beauty.style.StyleStateListener;
import com.draletro.beauty.view.CameraBgView;
import com.moru.cdfe.R;

public class EffectPanelController implements FilterPanelHost, StyleStateListener {
    private View rootView;
    /**
     * Given to each panel only when this class creates it. Panels that the FragmentManager already
     * holds are reused without being handed it here.
     */
    private FilterManager effectConfig;

    protected FrameLayout filterContainer;
    protected FrameLayout beautyContainer;
    protected FrameLayout styleContainer;
    private CameraBgView cameraBgView;

    /**
     * Clickable state kept while the real buttons are not bound yet; bindButtons applies it to
     * each button it binds.
     */
    private boolean btnClickable = true;

    /**
     * Real buttons, taken from the fragments in bindButtons; they stay null until then.
     */
    private FilterBtnView filterBtnView;
    private BeautyBtnView beautyBtnView;
    private StyleBtnView styleBtnView;

    /**
     * Placeholder buttons, looked up in initTmpButtons; the update*Layout methods show them while
     * the matching real button is unbound.
     */
    private FilterBtnView switchFilterTmpBtn;
    private BeautyBtnView beautyBtnTmp;
    private StyleBtnView styleBtnTmp;

    /**
     * Written out in full because the imported FilterFragment is the group class from
     * basic.filter.group, which is the type getFilterView results are cast to.
     */
    private com.draletro.beauty.effect.FilterFragment filterFragment;
    private BeautyFragment beautyFragment;
    private StyleFragment styleFragment;

    public EffectPanelController(View view, BaseEffectFragment.FilterListener filterListener) {
        rootView = view;
        effectConfig = new FilterManager();
        effectConfig.setFilterListener(filterListener);
        // Runs before initView, so the manager is set up with its listener before any panel is
        // created and handed it.
        effectConfig.init(AppContainer.getInstance().getContext(), true);
        initView();
    }

    private void initView() {
        // Container methods use these views without null checks, so rootView must contain all four
        // ids.
        filterContainer = rootView.findViewById(R.id.filter_container);
        beautyContainer = rootView.findViewById(R.id.beauty_container);
        styleContainer = rootView.findViewById(R.id.style_container);
        cameraBgView = rootView.findViewById(R.id.view_camera_bg);
    }

    public void initFragments(FragmentManager fragmentManager, boolean enabled,
                              BaseEffectFragment.FilterListener filterListener, BaseEffectFragment.PanelListener panelListener,
                              int cameraRatio) {
        // The order matters: the filter step calls updateLayoutForRatio, which touches only the
        // panels that exist at that moment.
        initFilterFragment(fragmentManager, enabled, filterListener, panelListener, cameraRatio);
        initBeautyFragment(fragmentManager, enabled, filterListener, panelListener, cameraRatio);
        initStyleFragment(fragmentManager, enabled, filterListener, panelListener, cameraRatio);
    }

    private void initFilterFragment(FragmentManager supportFragmentManager, boolean enabled,
                                    BaseEffectFragment.FilterListener filterListener, BaseEffectFragment.PanelListener panelListener,
                                    int cameraRatio) {
        // findFragmentById returns a fragment the FragmentManager restored after recreation, so a
        // new panel is made only when the container is empty; the cast throws if the container
        // holds another fragment type. commitAllowingStateLoss lets the add go through even after
        // state was saved.
        filterFragment = (com.draletro.beauty.effect.FilterFragment)supportFragmentManager.findFragmentById(R.id.filter_container);
        if (null == filterFragment) {
            filterFragment = new com.draletro.beauty.effect.FilterFragment();
            filterFragment.setEffectConfig(effectConfig);
            // A new panel starts with cameraBgView's current ratio; updateLayoutForRatio below
            // then applies the cameraRatio argument.
            filterFragment.setCameraRatio(cameraBgView.getCurCameraRatio());
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.filter_container, filterFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }

        // Reapplied on every call, also to reused fragments, whose listener fields are otherwise
        // set only in onViewStateRestored.
        filterFragment.setFilterListener(filterListener);
        filterFragment.setPanelListener(panelListener);
        filterFragment.setHostPanel(this);
        applyBottomHeight(1);
        // Also resets bottom height and ratio on the beauty and style panels when they exist; on a
        // fresh initFragments call neither is set yet.
        updateLayoutForRatio(cameraRatio);
    }

    // key: 1 filter, 2 beauty, 3 style
    public void applyBottomHeight(int key) {
        // Each case reads the current bottom height from cameraBgView; a panel that is not created
        // yet is skipped silently. Keys outside 1..3 throw, so applyBottomHeight(0) raises
        // IllegalArgumentException.
        switch (key) {
            case 1: {
                if (null == filterFragment) {
                    break;
                }

                filterFragment.setBottomHeight(cameraBgView.getTargetRectBottomHeight());
                break;
            }
            case 2: {
                if (null != beautyFragment) {
                    beautyFragment.setBottomHeight(cameraBgView.getTargetRectBottomHeight());
                }
                break;
            }

            case 3: {
                if (null != styleFragment) {
                    styleFragment.setBottomHeight(cameraBgView.getTargetRectBottomHeight());
                }
                break;
            }
            default:
                throw new IllegalArgumentException("type"+key+"is not support");
        }
    }

    private void initBeautyFragment(FragmentManager supportFragmentManager, boolean enabled,
                                    BaseEffectFragment.FilterListener filterListener, BaseEffectFragment.PanelListener panelListener,
                                    int cameraRatio) {
        // Same reuse-or-create pattern as the filter panel, but bottom height and ratio are set
        // directly instead of through updateLayoutForRatio.
        beautyFragment = (BeautyFragment)supportFragmentManager.findFragmentById(R.id.beauty_container);
        if (null == beautyFragment) {
            beautyFragment = new BeautyFragment();
            beautyFragment.setEffectConfig(effectConfig);
            beautyFragment.setCameraRatio(cameraBgView.getCurCameraRatio());
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.beauty_container, beautyFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        beautyFragment.setFilterListener(filterListener);
        beautyFragment.setPanelListener(panelListener);
        beautyFragment.setBottomHeight(cameraBgView.getTargetRectBottomHeight());
        beautyFragment.setCameraRatio(cameraRatio);
    }

    private void initStyleFragment(FragmentManager supportFragmentManager, boolean enabled,
                                   BaseEffectFragment.FilterListener filterListener, BaseEffectFragment.PanelListener panelListener,
                                   int cameraRatio) {
        styleFragment = (StyleFragment)supportFragmentManager.findFragmentById(R.id.style_container);
        if (null == styleFragment) {
            styleFragment = new StyleFragment();
            styleFragment.setEffectConfig(effectConfig);
            styleFragment.setCameraRatio(cameraBgView.getCurCameraRatio());
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.style_container, styleFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        styleFragment.setFilterListener(filterListener);
        styleFragment.setPanelListener(panelListener);
        styleFragment.setBottomHeight(cameraBgView.getTargetRectBottomHeight());
        styleFragment.setCameraRatio(cameraRatio);
        // Registers this controller for the style panel's state callbacks, which the overridden
        // methods of this class answer.
        styleFragment.setStyleListener(this);
    }

    public void restoreState(Bundle savedInstanceState) {
        if (null != filterFragment && null != beautyFragment) {
        }
    }

    public void pauseVisiblePanels() {
        // Acts only when all three panels exist, and pauses only the panels that are currently
        // showing.
        if (null != beautyFragment && null != filterFragment && null != styleFragment) {
            if (beautyFragment.isFilterShowing()) {
                beautyFragment.pauseEffects();
            }

            if (filterFragment.isFilterShowing()) {
                filterFragment.pauseEffects();
            }

            if (styleFragment.isFilterShowing()) {
                styleFragment.pauseEffects();
            }
        }
    }

    public void resumeAllPanels() {
        // Unlike pauseVisiblePanels, this resumes every panel whether or not it is showing, but
        // still only when all three exist.
        if (null != beautyFragment && null != filterFragment && null != styleFragment) {
            beautyFragment.resumeEffects();
            filterFragment.resumeEffects();
            styleFragment.resumeEffects();
        }
    }

    public void stopAllPanels() {
        // Stops all three panels regardless of whether they are showing; it does nothing if any
        // panel is missing.
        if (null != beautyFragment && null != filterFragment && null != styleFragment) {
            beautyFragment.stopEffects();
            filterFragment.stopEffects();
            styleFragment.stopEffects();
        }
    }

    public void hideBeautyPanel() {
        // Each hide method acts on one panel and does nothing before that panel exists.
        if (null != beautyFragment) {
            beautyFragment.hide();
        }
    }

    public void hideFilterPanel() {
        if (null != filterFragment) {
            filterFragment.hide();
        }
    }

    public void hideStylePanel() {
        if (null != styleFragment) {
            styleFragment.hide();
        }
    }

    /**
     * The style fragment's strengthFilter is its style panel, which applies the looks.
     */
    public void applyPiFilter(PiFilter piFilter, long seekOffset) {
        // Does nothing until the style panel and its strengthFilter both exist.
        if (null != styleFragment && null != styleFragment.strengthFilter) {
            styleFragment.strengthFilter.applyFilterStyle(piFilter, seekOffset);
        }
    }

    public void onStart() {

    }

    public boolean isAnyPanelShown() {
        // Checks each panel on its own, so one missing panel does not stop the check.
        // tryReleaseFilters and clearFilterEffects, by contrast, need all three panels.
        return (null != filterFragment && filterFragment.isFilterShowing())
                || (null != beautyFragment && beautyFragment.isFilterShowing())
                || (null != styleFragment && styleFragment.isFilterShowing());
    }

    public void hideAllButtons() {
        if (filterBtnView != null) {
            filterBtnView.setVisibility(View.GONE);
        }
        if (beautyBtnView != null) {
            beautyBtnView.setVisibility(View.GONE);
        }

        if (styleBtnView != null) {
            styleBtnView.setVisibility(View.GONE);
        }
    }

    public void setButtonsAlpha(float alpha) {
        // Changes only the beauty and filter buttons; the style button's alpha stays as it is.
        if (beautyBtnView != null) {
            beautyBtnView.setAlpha(alpha);
        }
        if (filterBtnView != null) {
            filterBtnView.setAlpha(alpha);
        }
    }

    public void updateButtonsVisibility() {
        // All three buttons are shown only when no panel is showing; opening any panel hides all
        // three. Nothing changes until bindButtons has bound the buttons.
        boolean filterShowing = (filterFragment != null && filterFragment.isFilterShowing());
        boolean beautyShowing = beautyFragment != null && beautyFragment.isFilterShowing();
        boolean styleShowing = styleFragment != null && styleFragment.isFilterShowing();
        if (filterBtnView != null && beautyBtnView != null) {
            if (!beautyShowing && !styleShowing && !filterShowing) {
                beautyBtnView.show();
                filterBtnView.show();
                styleBtnView.show();
            } else {
                beautyBtnView.hide();
                filterBtnView.hide();
                styleBtnView.hide();
            }
        }
    }

    public void updateLayoutForRatio(int cameraRatio) {
        // The bottom height is whatever cameraBgView reports when this is called, applied together
        // with the given ratio to each panel that exists.
        if (beautyFragment != null) {
            beautyFragment.setBottomHeight(cameraBgView.getTargetRectBottomHeight());
            beautyFragment.setCameraRatio(cameraRatio);
        }
        if (filterFragment != null) {
            filterFragment.setBottomHeight(cameraBgView.getTargetRectBottomHeight());
            filterFragment.setCameraRatio(cameraRatio);
        }
        if (styleFragment != null) {
            styleFragment.setBottomHeight(cameraBgView.getTargetRectBottomHeight());
            styleFragment.setCameraRatio(cameraRatio);
        }
    }

    public Bundle saveState(Bundle outState) {
        // Writes the four keys only when all three panels exist; otherwise it returns the bundle
        // unchanged. It returns the same bundle it was given.
        if (filterFragment != null && beautyFragment != null && styleFragment != null) {
            outState.putBoolean("filter_bar_show", filterFragment.isFilterShowing());
            outState.putBoolean("effect_bar_show", beautyFragment.isFilterShowing());
            outState.putBoolean("effect_tip_show", beautyFragment.isTipShowing());
            outState.putBoolean("style_tip_show", styleFragment.isTipShowing());
        }
        return outState;
    }

    public void disableButtons() {
        // When all three real buttons are bound, they are changed directly. Otherwise only the
        // flag is stored, and bindButtons applies it later. For example, disableButtons before
        // bindButtons makes each button that is bound later unclickable.
        if (filterBtnView != null && beautyBtnView != null && styleBtnView != null) {
            filterBtnView.setBtnClickable(false);
            beautyBtnView.setBtnClickable(false);
            styleBtnView.setBtnClickable(false);
        } else {
            btnClickable = false;
        }
    }

    public void enableButtons() {
        // Mirrors disableButtons: it changes bound buttons directly, or else stores true for
        // bindButtons.
        if (filterBtnView != null && beautyBtnView != null) {
            filterBtnView.setBtnClickable(true);
            beautyBtnView.setBtnClickable(true);
            styleBtnView.setBtnClickable(true);
        } else {
            btnClickable = true;
        }
    }

    public FilterParam[] getFilterEffects() {
        // Returns null while the filter panel does not exist, so callers must handle null.
        if (null != filterFragment) {
            return filterFragment.getSelectedEffects();
        } else {
            return null;
        }
    }

    public boolean isFilterShown() {
        if (filterFragment != null) {
            return filterFragment.isFilterShowing();
        }

        return false;
    }

    public void setContentTranslationX(int translationX) {
        // Moves the three containers and their placeholders by the same amount, so they slide
        // together.
        beautyContainer.setTranslationX(translationX);
        filterContainer.setTranslationX(translationX);
        styleContainer.setTranslationX(translationX);

        if (beautyBtnTmp != null) {
            beautyBtnTmp.setTranslationX(translationX);
        }

        if (switchFilterTmpBtn != null) {
            switchFilterTmpBtn.setTranslationX(translationX);
        }

        if (styleBtnTmp != null) {
            styleBtnTmp.setTranslationX(translationX);
        }
    }

    public void updateFilterLayout(RelativeLayout.LayoutParams filterContainerLayoutParams, RelativeLayout.LayoutParams filterTmpBtnLayoutParams) {
        // The placeholder is shown with the second params only while the real filter button is
        // unbound. After bindButtons it is hidden and those params are not used.
        filterContainer.setLayoutParams(filterContainerLayoutParams);
        if (filterBtnView == null) {
            if (switchFilterTmpBtn != null) {
                switchFilterTmpBtn.show();
                switchFilterTmpBtn.setLayoutParams(filterTmpBtnLayoutParams);
            }
        } else {
            if (switchFilterTmpBtn != null) {
                switchFilterTmpBtn.hide();
            }
        }
    }

    public void updateBeautyLayout(RelativeLayout.LayoutParams beautyLayoutParams, RelativeLayout.LayoutParams beautyTmpBtnLayoutParams) {
        // Same rule as updateFilterLayout, applied to the beauty container and its placeholder.
        beautyContainer.setLayoutParams(beautyLayoutParams);
        if (beautyBtnView == null) {
            if (beautyBtnTmp != null) {
                beautyBtnTmp.show();
                beautyBtnTmp.setLayoutParams(beautyTmpBtnLayoutParams);
            }
        } else {
            if (beautyBtnTmp != null) {
                beautyBtnTmp.hide();
            }
        }
    }

    public void updateStyleLayout(RelativeLayout.LayoutParams styleLayoutParams, RelativeLayout.LayoutParams styleTmpBtnLayoutParams) {
        // Same rule as updateFilterLayout, applied to the style container and its placeholder.
        styleContainer.setLayoutParams(styleLayoutParams);
        if (styleBtnView == null) {
            if (styleBtnTmp != null) {
                styleBtnTmp.show();
                styleBtnTmp.setLayoutParams(styleTmpBtnLayoutParams);
            }
        } else {
            if (styleBtnTmp != null) {
                styleBtnTmp.hide();
            }
        }
    }

    public void resetLayouts() {
        // Undoes setContentTranslationX and the update*Layout params. A width and height of -1 is
        // MATCH_PARENT for both sides.
        beautyContainer.setTranslationX(0);
        filterContainer.setTranslationX(0);
        styleContainer.setTranslationX(0);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
        filterContainer.setLayoutParams(layoutParams);
        beautyContainer.setLayoutParams(layoutParams);
        styleContainer.setLayoutParams(layoutParams);
    }

    /**
     * Returns true when at least one panel is showing, whether or not any filter was released.
     * Only the current filter of a showing panel is released. Each fragment's getFilterView
     * result is taken as a fixed type: FilterFragment, BeautyFilterFragment, or StyleFilterFragment.
     */
    public boolean tryReleaseFilters(boolean renderThread) {
        if (null != filterFragment && null != beautyFragment && null != styleFragment) {
            if (filterFragment.isFilterShowing() || beautyFragment.isFilterShowing() || styleFragment.isFilterShowing()) {
                // getFilterView is cast to the group FilterFragment imported above, not to the
                // panel class held in the field.
                FilterFragment filterForActivity = (FilterFragment) filterFragment.getFilterView();
                if ( null != filterForActivity && filterFragment.isFilterShowing()) {
                    filterForActivity.release();
                }

                BeautyFilterFragment beautyFilter = (BeautyFilterFragment)beautyFragment.getFilterView();
                if (beautyFragment.isFilterShowing() && ( null != beautyFilter)) {
                    beautyFilter.release();
                }

                StyleFilterFragment styleFilter = styleFragment.getFilterView();
                if ( null != styleFilter && styleFragment.isFilterShowing()) {
                    styleFilter.release();
                }

                return true;
            }
        }

        return false;
    }

    public boolean isFilterReady() {
        if (filterFragment != null) {
            if (filterFragment.isFilterShowing()) {

            }
        }
        return true;
    }

    public boolean clearFilterEffects() {
        // Gated like tryReleaseFilters: it returns true when all panels exist and at least one is
        // showing, and clears only the views of the showing panels. Otherwise it returns false.
        if (filterFragment != null && beautyFragment != null && styleFragment != null) {
            if (filterFragment.isFilterShowing() || beautyFragment.isFilterShowing() || styleFragment.isFilterShowing()) {
                FilterFragment curFilter = (FilterFragment) filterFragment.getFilterView();
                BeautyFilterFragment beauty = (BeautyFilterFragment) beautyFragment.getFilterView();
                StyleFilterFragment style = styleFragment.getFilterView();

                if (curFilter != null && filterFragment.isFilterShowing()) {
                    curFilter.clear();
                }

                if (beauty != null && beautyFragment.isFilterShowing()) {
                    beauty.clear();
                }

                if (style != null && styleFragment.isFilterShowing()) {
                    style.clear();
                }

                return true;
            }
        }

        return false;
    }

    public boolean isFilterShowing() {
        // Same result as isFilterShown.
        return filterFragment != null && filterFragment.isFilterShowing();
    }

    public boolean isBeautyShowing() {
        return beautyFragment != null && beautyFragment.isFilterShowing() && styleFragment != null;
    }

    @Override
    public boolean isStyleShowing() {
        return styleFragment != null && styleFragment.isFilterShowing() && styleFragment != null;
    }

    public void enableAllPanels() {
        // Each panel that exists gets enableAll; missing panels are skipped.
        if (beautyFragment != null) {
            beautyFragment.enableAll();
        }
        if (filterFragment != null) {
            filterFragment.enableAll();
        }
        if (styleFragment != null) {
            styleFragment.enableAll();
        }
    }

    public void disableAllPanels() {
        if (beautyFragment != null) {
            beautyFragment.disableAll();
        }

        if (filterFragment != null) {
            filterFragment.disableAll();
        }

        if (styleFragment != null) {
            styleFragment.disableAll();
        }
    }

    public RelativeLayout.LayoutParams getFilterLayoutParams() {
        // The cast assumes each container sits in a RelativeLayout; under any other parent it
        // throws ClassCastException.
        return (RelativeLayout.LayoutParams) filterContainer.getLayoutParams();
    }

    public RelativeLayout.LayoutParams getBeautyLayoutParams() {
        return (RelativeLayout.LayoutParams) beautyContainer.getLayoutParams();
    }

    public RelativeLayout.LayoutParams getStyleLayoutParams() {
        return (RelativeLayout.LayoutParams) styleContainer.getLayoutParams();
    }

    public void setLayoutParams(RelativeLayout.LayoutParams filterParams, RelativeLayout.LayoutParams beautyParams, RelativeLayout.LayoutParams styleParams) {
        // Counterpart of the three getters, so a caller can save the containers' params and
        // restore them later.
        beautyContainer.setLayoutParams(beautyParams);
        filterContainer.setLayoutParams(filterParams);
        styleContainer.setLayoutParams(styleParams);
    }

    public void refreshBeauty() {
        if (beautyFragment != null) {
            beautyFragment.refreshBeauty();
        }
    }

    /**
     * Opens the filter panel (made if missing) on the filter at index, set through handler once
     * the panel is in place. Returns after the log for index values above 2; there is no lower
     * bound. A showing beauty panel is cleared even when the index is rejected.
     */
    public void showFilterGroup(String logTag,
                                int index,
                                FragmentManager supportFragmentManager,
                                boolean enabled,
                                BaseEffectFragment.FilterListener filterListener,
                                BaseEffectFragment.PanelListener panelListener,
                                int cameraRatio,
                                Handler handler) {
        if (beautyFragment != null && beautyFragment.isFilterShowing()) {
            beautyFragment.clear();
        }
        Logger.i(logTag, "showFilterGroup: check hide already");
        if (index > 2) {
            Logger.w(logTag, "showFilterGroup: illegal index, index= " + index);
            return;
        }

        // initFilterFragment also reuses a fragment that is already in the container, and it
        // resets bottom height and ratio.
        if (filterFragment == null) {
            initFilterFragment(supportFragmentManager, enabled, filterListener, panelListener, cameraRatio);
        }
        // The add commits asynchronously, so a panel created just above is usually not added yet,
        // and the bar is not shown by this call.
        if (filterFragment.isAdded()) {
            filterFragment.showFilterBar();
        }
        // posted, so the panel the bar added is in place
        handler.post(new Runnable() {
            @Override
            public void run() {
                filterFragment.setFilterIndex(index);
            }
        });
    }

    /**
     * Opens the panel that holds the group with this id (an effect link's group): the filter strip
     * for 3, the looks for 10, the beauty panel on group 1 or 2; any other group opens none.
     */
    public void showGroup(long groupId) {
        // Only the first matching branch runs. For example, showGroup(2L) opens the beauty panel
        // and then, if its view is a BeautyFilterFragment, opens group 2 inside it. The instanceof
        // check avoids a failed cast.
        if (groupId == 3L && filterFragment != null) {
            filterFragment.showFilterBar();
        } else if (groupId == 10L && styleFragment != null) {
            styleFragment.showFilterBar();
        } else if ((groupId == 1L || groupId == 2L) && beautyFragment != null) {
            beautyFragment.showFilterBar();
            if (beautyFragment.getFilterView() instanceof BeautyFilterFragment) {
                ((BeautyFilterFragment) beautyFragment.getFilterView()).openGroup(groupId);
            }
        }
    }

    public void enableFilterEffects() {
        // Moves the filter view to the next filter as a slide would, once the panel and its view
        // exist.
        if (filterFragment != null && filterFragment.getFilterView() != null) {
            ((FilterFragment) filterFragment.getFilterView()).switchToNextFilterBySlide();
        }
    }

    public void disableFilterEffects() {
        // Moves the filter view to the previous filter as a slide would.
        if (filterFragment != null && filterFragment.getFilterView() != null) {
            ((FilterFragment) filterFragment.getFilterView()).switchToPrevFilterBySlide();
        }
    }

    public void ensureFragments(boolean trueForFootback,
                                FragmentManager supportFragmentManager,
                                boolean enableOthers,
                                BaseEffectFragment.FilterListener filterListener,
                                BaseEffectFragment.PanelListener panelListener,
                                int defaultRatio) {
        // Only missing panels are created, in the order beauty, filter, style. When
        // trueForFootback is set, each newly created panel is disabled; existing panels are left
        // unchanged.
        if (beautyFragment == null) {
            initBeautyFragment(supportFragmentManager, enableOthers, filterListener, panelListener, defaultRatio);
            if (beautyFragment != null && trueForFootback) {
                beautyFragment.disableAll();
            }
        }
        if (filterFragment == null) {
            initFilterFragment(supportFragmentManager, enableOthers, filterListener, panelListener, defaultRatio);
            if (filterFragment != null && trueForFootback) {
                filterFragment.disableAll();
            }
        }
        if (styleFragment == null) {
            initStyleFragment(supportFragmentManager, enableOthers, filterListener, panelListener, defaultRatio);
            if (styleFragment != null && trueForFootback) {
                styleFragment.disableAll();
            }
        }
    }

    public void clearFilterState() {
        // Does nothing before the filter panel exists.
        if (filterFragment != null) {
            filterFragment.clearState();
        }
    }

    public void bindButtons() {
        // initTmpButtons must run first, because the placeholders are hidden here without a null
        // check. Each real button takes the stored btnClickable value, so earlier calls to
        // disableButtons or enableButtons still take effect.
        if (beautyFragment != null) {
            beautyBtnView = beautyFragment.getBeautyButton();
            beautyBtnView.setBtnClickable(btnClickable);
            beautyBtnTmp.hide();
        }

        if (filterFragment != null) {
            filterBtnView = filterFragment.getFilterBtnView();
            switchFilterTmpBtn.hide();
            filterBtnView.setBtnClickable(btnClickable);
        }

        if (styleFragment != null) {
            styleBtnView = styleFragment.getStyleButton();
            styleBtnView.setBtnClickable(btnClickable);
            styleBtnTmp.hide();
        }
    }

    public void hideTmpButtons() {
        // Null-checked, so unlike bindButtons this is harmless before initTmpButtons.
        if (switchFilterTmpBtn != null) {
            switchFilterTmpBtn.hide();
        }

        if (beautyBtnTmp != null) {
            beautyBtnTmp.hide();
        }

        if (styleBtnTmp != null) {
            styleBtnTmp.hide();
        }
    }

    public void setButtonsVisibility(int visible) {
        // Takes a View visibility constant such as View.VISIBLE or View.GONE and applies it to
        // each bound button.
        if (beautyBtnView != null) {
            beautyBtnView.setVisibility(visible);
        }
        if (filterBtnView != null) {
            filterBtnView.setVisibility(visible);
        }
        if (styleBtnView != null) {
            styleBtnView.setVisibility(visible);
        }
    }

    public void initTmpButtons() {
        // Placeholders start unclickable with their text shown; the layout must contain all three
        // ids.
        beautyBtnTmp = rootView.findViewById(R.id.btn_beauty_tmp);
        beautyBtnTmp.setBtnClickable(false);
        beautyBtnTmp.setBtnTextVisible(true);

        switchFilterTmpBtn = rootView.findViewById(R.id.btn_switch_filter_tmp);
        switchFilterTmpBtn.setBtnClickable(false);
        switchFilterTmpBtn.setBtnTextVisible(true);

        styleBtnTmp = rootView.findViewById(R.id.btn_style_tmp);
        styleBtnTmp.setBtnClickable(false);
        styleBtnTmp.setBtnTextVisible(true);
    }

    public void setEffectType(String effectType) {
        // Passes the type to BaseEffectFragment.setEffectType on each panel that exists; until
        // then each panel keeps its default "other".
        if (filterFragment != null) {
            filterFragment.setEffectType(effectType);
        }
        if (beautyFragment != null) {
            beautyFragment.setEffectType(effectType);
        }
        if (styleFragment != null) {
            styleFragment.setEffectType(effectType);
        }
    }

    public void setPanelEnabled(int status) {
        // Only status 0 enables; any other value disables. For example, setPanelEnabled(1) sets
        // enable to false on the panels and placeholders.
        boolean enable = status == 0;
        if (beautyFragment != null) {
            beautyFragment.setEnabledState(enable);
        }
        if (filterFragment != null) {
            filterFragment.setEnabledState(enable);
        }
        if (styleFragment != null) {
            styleFragment.setEnabledState(enable);
        }
        if (null != switchFilterTmpBtn) {
            switchFilterTmpBtn.setBtnEnabled(enable);
        }

        if (null != beautyBtnTmp) {
            beautyBtnTmp.setBtnEnabled(enable);
        }

        if (null != styleBtnTmp) {
            styleBtnTmp.setBtnEnabled(enable);
        }
    }

    public boolean isPanelAvailable(int key) {
        // Returns true when the panel has not been created yet. For example, isPanelAvailable(2)
        // is true before initBeautyFragment runs. Keys outside 1..3 throw
        // IllegalArgumentException.
        switch (key) {
            case 1: {
                return filterFragment == null;
            }
            case 2: {
                return beautyFragment == null;
            }
            case 3: {
                return styleFragment == null;
            }
            default:
                throw new IllegalArgumentException("type "+key+" is not support!");
        }
    }

    @Override
    public void onHidePanels() {
        hideTmpButtons();
    }
}
