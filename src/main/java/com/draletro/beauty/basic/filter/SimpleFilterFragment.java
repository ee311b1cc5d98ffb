/*
 * Shows a horizontal list of style items with a strength bar, and hands selection, strength and
 * style handling to a SimplePattern that must be set before onCreate runs. onCreateView inflates
 * the layout and builds the adapter from the pattern's style items. init then wires the bar and a
 * HoldHelper, and either refreshes from already loaded filterGroups or asks filterLoader to load.
 * Adapter callbacks arrive through itemListener: onItemSelected scrolls, records the choice and
 * moves the bar through applyFaceModel, while onFilterSelected goes through applyFilter.
 * groupSelections, keyed by the pattern's selected id, carries the chosen item id between
 * applyFilter and refreshFilters.
 */
package com.draletro.beauty.basic.filter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.common.filter.FilterGroup;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.plugin.camera.misc.FilterParam;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.basic.filter.group.Hideable;
import com.draletro.beauty.basic.filter.strength.FilterAdapter;
import com.draletro.beauty.filter.FilterSwitcher;
import com.draletro.beauty.uimodule.helper.HoldHelper;
import com.draletro.beauty.uimodule.view.FaceModeLevelAdjustBar;
import com.moru.cdfe.R;

import java.util.HashMap;

public class SimpleFilterFragment extends BaseFilter {

    protected ViewGroup adjustBarContainer;
    protected SimplePattern simplePattern;
    /**
     * Built in onActivityCreated from the first group when nothing set it earlier; applyFilter
     * tells it about a selection only when that selection belongs to the pattern's selected id.
     */
    protected FilterSwitcher pattern;
    /**
     * Always reset to filterGroups[0] in onActivityCreated, so refreshFilters and
     * applyFilterWithBar work on the first group.
     */
    protected FilterGroup selectedItem;
    protected FaceModeLevelAdjustBar levelAdjustBar;

    protected RecyclerView recyclerView;

    /**
     * Supplied through setPanel; the cancel button hides it, and a null panel makes the button do
     * nothing.
     */
    private Hideable filterPanel;
    private ImageView cancelButton;

    /**
     * a margin help to adjust RecyclerView filter LayoutParams
     */
    private int bottomMargin = -1;

    /**
     * Routes adapter callbacks: style picks update the list position, groupSelections, the pattern
     * and the bar, and filter picks go through applyFilter.
     */
    protected ItemListener itemListener = new ItemListener() {
        @Override
        public void onItemSelected(long styleId, int position) {
            scrollToPosition(position);
            // groupSelections stays null until the first applyFilter creates it, so a style pick
            // made before then is not recorded here.
            if (groupSelections != null) {
                groupSelections.put(simplePattern.getSelectedId(), styleId);
            }
            simplePattern.onItemSelected(styleId, position);
            applyFaceModel(styleId, position);
        }

        @Override
        public void onFilterSelected(int position, long effectId, FilterParam effect, EffectInfo item) {
            applyFilter(position, effectId, effect, item, false);
        }

        @Override
        public void onFilterReselected(int position) {
            simplePattern.onFilterReselected(position);
        }

        @Override
        public void onFilterClicked(EffectInfo item) {
            simplePattern.onFilterClicked(item);
        }
    };
    protected HoldHelper holdHelper;
    /**
     * Only onReset does anything, and it calls onLevelReset, which is empty here so a subclass can
     * supply reset behaviour.
     */
    protected HoldHelper.HoldListener holdListener = new HoldHelper.HoldListener() {

        @Override
        public void onHoldStart() {
        }

        @Override
        public void onHoldEnd() {
        }

        @Override
        public void onReset() {
            onLevelReset();
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The pattern feeds createAdapter, getGroupIds and every callback, so it must be set
        // before the fragment is created.
        if (simplePattern == null) {
            throw new IllegalStateException("simplePattern can't null, you need call setSimplePattern method!");
        }
    }

    @Override
    public void onActivityCreated() {
        super.onActivityCreated();
        if (pattern == null) {
            pattern = new FilterSwitcher(filterGroups[0], !textDimmed);
        }
        selectedItem = filterGroups[0];
    }

    /**
     * Must be called before onCreateView to take effect; the default -1 keeps the layout's own
     * margin.
     */
    public void setBottomMargin(int newValue) {
        bottomMargin = newValue;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(getLayoutResource(), container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_choose_filter);

        if (bottomMargin != -1) {
            // The cast requires the list's parent in the layout to be a FrameLayout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
            layoutParams.bottomMargin = bottomMargin;
            recyclerView.setLayoutParams(layoutParams);
        }

        cancelButton = (ImageView) rootView.findViewById(R.id.cancel);
        if (cancelButton != null) {
            // A cameraRatio of 0 selects the _w icon; every other ratio gets the plain one.
            if (cameraRatio == 0) {
                cancelButton.setBackgroundResource(R.drawable.ic_share_down_w);
            } else {
                cancelButton.setBackgroundResource(R.drawable.ic_share_down);
            }
            // The cancel button is shown only in dimmed (simple) mode.
            cancelButton.setVisibility(textDimmed ? View.VISIBLE : View.GONE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (filterPanel != null) {
                        filterPanel.hide();
                    }
                }
            });
        }

        // Horizontal and not reversed; scrollToPosition's arithmetic relies on this left-to-right
        // layout.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL,
                false));
        filterAdapter = createAdapter();
        filterAdapter.setTextDimmed(textDimmed);
        filterAdapter.setTextColorMode(cameraRatio);
        filterContainer = rootView.findViewById(R.id.filter_container);

        recyclerView.setAdapter(filterAdapter);
        recyclerView.setAnimation(null);
        levelAdjustBar = (FaceModeLevelAdjustBar) rootView.findViewById(R.id.lv_face_model_adjustor_bar);
        adjustBarContainer = (ViewGroup) rootView.findViewById(R.id.adjust_bar_container);

        // Runs before init so the margin is in place before the items are filled in.
        updateBottomMargin(adjustMargin);
        // init must come after the views are found, because it registers a listener on
        // levelAdjustBar.
        init();
        return rootView;
    }

    /**
     * Sets textDimmed, which onActivityCreated and onCreateView read, so call it before those run.
     */
    public void setSimpleMode(boolean textDimmed) {
        this.textDimmed = textDimmed;
    }

    protected int getLayoutResource() {
        return R.layout.fragment_simple_filter;
    }

    /**
     * Overridable; it reads the pattern's style items, so the pattern must already be set.
     */
    protected FilterAdapter createAdapter() {
        return new FilterAdapter(getContext(), itemListener, simplePattern.getStyleItems());
    }

    @Override
    public void setStyleListener(StyleSelectListener styleListener) {
        // A null listener is ignored, leaving both the base and the pattern with their previous
        // listeners.
        if (styleListener != null) {
            super.setStyleListener(styleListener);
            simplePattern.setStyleListener(styleListener);
        }
    }

    protected void init() {
        holdHelper = new HoldHelper(holdListener);
        initItems();

        // While the bar is dragged, the pattern applies each level live and the hold is restarted
        // with the text shown; on release the pattern saves the level and the hold is cancelled.
        levelAdjustBar.setOnLevelChangeListener(new FaceModeLevelAdjustBar.LevelChangeListener() {
            @Override
            public void onLevelChanged(int level) {
                simplePattern.onLevelChanged(level);
                holdHelper.hold();
                levelAdjustBar.setTextVisible(View.VISIBLE);
                levelAdjustBar.showWithFade();
            }

            @Override
            public void onEventHandled() {

            }

            @Override
            public void onTouchEnd(int newLevel) {
                simplePattern.onTouchEnd(newLevel);
                holdHelper.cancel();
            }
        });
    }

    private void initItems() {
        // Refreshes straight away only if a first group exists; otherwise it asks filterLoader to
        // load starting at initialFilterId.
        if (filterGroups != null && filterGroups.length > 0 && filterGroups[0] != null) {
            refreshFilters();
        } else {
            filterLoader.load(initialFilterId);
        }
    }

    @Override
    public int getBottomBarHeight() {
        // 25 + 142 = 167 dp, converted to pixels for the current screen.
        return ScreenUtils.dpToPx(25 + 142);
    }

    @Override
    protected long[] getGroupIds() {
        // A single group id; with SimplePatternImpl this is always 10.
        return new long[]{simplePattern.getSelectedId()};
    }

    @Override
    public void refreshFilters() {
        // The panel's first open refreshes before its view exists (the tab's commit is
        // asynchronous); its view refreshes it once built. pathPrefix is set when data arrives.
        if (filterAdapter == null) {
            return;
        }
        if (selectedItem != null) {
            Logger.i("SimpleFragment", "init bar and item");
            if (textDimmed) {
                // Dimmed mode passes a fresh empty map, so saved selections are not handed to the
                // adapter.
                filterAdapter.setFilterContent(pathPrefix, selectedItem.groupId, selectedItem, new HashMap<Long, Long>());
            } else {
                filterAdapter.setFilterContent(pathPrefix, selectedItem.groupId, selectedItem, groupSelections);
            }
            if (groupSelections != null) {
                // Looks up the saved item id for the pattern's selected id and hands it to
                // restoreLevel.
                restoreLevel(groupSelections.get(simplePattern.getSelectedId()));
            }
        } else {
            filterAdapter.showPlaceholders();
            Logger.e("SimpleFragment", "filter groups and item is null ");
        }
    }

    /**
     * Acts only while the level store reports isFirst: it points the store at the selected id,
     * sets the bar to the pattern's default level and holds for the given filter id.
     */
    private void restoreLevel(long filterId) {
        if (simplePattern.getLevelStore().isFirst()) {
            simplePattern.getLevelStore().setCurrentId(simplePattern.getSelectedId());
            levelAdjustBar.setFaceModelLevel(simplePattern.getDefaultLevel());
            holdHelper.holdFor(filterId);
        }
    }

    /**
     * Order: scroll, record the effect, notify the pattern, record the selection, update the
     * adapter, apply styles (unless dimmed), update the bar, then the switcher.
     */
    protected void applyFilter(final int position, final long styleId, FilterParam effect,
                               EffectInfo childItem, boolean fromUser) {
        if (filterAdapter != null) {
            scrollToPosition(filterAdapter.getAdjustedPosition(position));
        }
        if (filterItems != null) {
            // Treats filterItems as parallel to filterGroups and replaces only the slot of the
            // first group whose id matches styleId.
            for (int i = 0; i < filterGroups.length; i++) {
                if (filterGroups[i].groupId == styleId) {
                    filterItems[i] = effect;
                    break;
                }
            }
        }
        simplePattern.onFilterSelected(position, styleId, effect, childItem);

        if (groupSelections == null) {
            groupSelections = new HashMap<>();
        }
        // The key is the pattern's selected id, not styleId, so each pick overwrites the single
        // stored entry under that key.
        groupSelections.put(simplePattern.getSelectedId(), childItem.getId());
        if (filterAdapter != null) {
            filterAdapter.updateSelection(styleId, childItem.getId());
        }
        // In dimmed mode the pattern's applyFilters is skipped; only the per-item handling already
        // done above applies.
        if (!textDimmed) {
            simplePattern.applyFilters(filterGroups, groupSelections);
        }
        simplePattern.applyFilterWithBar(childItem.getDisplayName(), position, selectedItem, pattern);
        // The switcher follows only selections whose styleId equals the pattern's selected id.
        if (styleId == simplePattern.getSelectedId()) {
            if (pattern != null) {
                pattern.selectFilter(childItem.getId());
            }
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        // Also notifies stateListener, and finishes any pending hold so it does not fire after the
        // panel is gone.
        if (rootView != null && rootView.getVisibility() == View.VISIBLE) {
            rootView.setVisibility(View.GONE);
        }
        if (stateListener != null) {
            stateListener.onPanelHidden();
        }
        if (holdHelper != null) {
            holdHelper.finish();
        }
    }

    @Override
    public void onDataReady() {

    }

    protected void applyFaceModel(long styleId, int position) {
        // The store is pointed at the fixed id 15, and the level for this style is read by its id
        // as a string with 15 as the fallback.
        simplePattern.getLevelStore().setCurrentId(15L);
        int currentLevel = simplePattern.getLevelStore().get(String.valueOf(styleId), 15);

        levelAdjustBar.setShowFlagAndValue(true, simplePattern.getLevelStore().getDefaultStrength(String.valueOf(styleId), 15));
        levelAdjustBar.setFaceModelLevel(currentLevel);
        levelAdjustBar.showWithFade();
        // The first item (position 0) shows no bar: it is faded out right after being shown.
        if (position == 0) {
            levelAdjustBar.hideWithFade();
        }
    }

    protected void onLevelReset() {

    }

    @Override
    public void onResumeSelection() {
        // Re-applies the selection only once the loader reports its data is loaded.
        if (filterLoader != null && filterLoader.isLoaded()) {
            applySelection(getGroupIds());
        }
    }

    @Override
    public void setFilterListener(FilterListener filterListener) {
        super.setFilterListener(filterListener);
        simplePattern.setFilterListener(filterListener);
    }

    /**
     * Centres the item at position: its centre in list coordinates minus the current scroll gives
     * its x on screen. With 100 px items, position 3 and 50 px scrolled, newX = 300 + 50 - 50 =
     * 300; on a 400 px wide list the centre is 200, so it scrolls by 100.
     */
    public void scrollToPosition(int position) {
        if (recyclerView != null && recyclerView.getChildAt(0) != null) {
            int childWidth = recyclerView.getChildAt(0).getWidth();
            // scroll so that the item at position sits in the middle of the list
            int newX = childWidth * position + childWidth / 2
                    - computeScrollOffset((LinearLayoutManager) recyclerView.getLayoutManager());
            int recyclerViewCenter = recyclerView.getWidth() / 2;
            if (newX != recyclerViewCenter) {
                recyclerView.smoothScrollBy(newX - recyclerViewCenter, 0);
            }
        }
    }

    /**
     * Pixels scrolled so far, assuming equal item widths. For example, the first visible item at
     * index 2 with a 100 px width and left at -30 gives 2 * 100 + 30 = 230.
     */
    public int computeScrollOffset(LinearLayoutManager layoutManager) {
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        View childAt = layoutManager.findViewByPosition(firstVisibleItemPosition);
        return firstVisibleItemPosition * childAt.getWidth() - childAt.getLeft();
    }

    public void setPanel(Hideable panel) {
        filterPanel = panel;
    }

    /**
     * Adds a style-level pick to the adapter's filter action callbacks.
     */
    public interface ItemListener extends FilterAdapter2.OnFilterActionListener {

        void onItemSelected(long styleId, int position);
    }
}
