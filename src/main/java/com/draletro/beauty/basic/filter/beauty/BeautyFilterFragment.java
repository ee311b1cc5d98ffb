/*
 * Runs the beauty panel of the camera screen: a tab row of groups (typeRecycler with TypeAdapter),
 * a row showing the selected group's items (filterRecycler with FilterAdapter) and a level slider
 * (faceModeBar). Groups come from BaseFilter's filterGroups. refreshFilters and scrollToGroup turn
 * one group into list items through FilterCatalog, register faceId-to-type pairs with
 * StrengthManager, and hand the items, groupSelections and levelMap to the adapter. Adapter
 * callbacks in filterCallback send a picked item to applySelection, which sets up the slider from
 * FaceModelManager for face-model and type 4 items, or from StrengthManager for the rest, and
 * saves the choice. currentItem, currentCameraItem, currentGroupId, faceModelConfig and levelMap
 * are shared by all these paths; the event-bus listener added in onCreate and the effect-db
 * listener added in onCreateView are removed in onDestroy and onDestroyView.
 */
package com.draletro.beauty.basic.filter.beauty;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.strength.StrengthManager;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.event.OriginalStyleEvent;
import com.lemon.faceu.common.facemodel.FaceModelManager;
import com.lemon.faceu.common.filter.BaseFilterItem;
import com.lemon.faceu.common.filter.FilterGroup;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.storage.ObjectCache;
import com.lemon.faceu.common.cache.ScreenUtils;
import com.lemon.faceu.openglfilter.gpuimage.base.Filter;
import com.lemon.faceu.plugin.camera.misc.FilterParam;
import com.lemon.faceu.sdk.event.BaseEvent;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.CommonUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.basic.filter.BaseFilter;
import com.draletro.beauty.basic.filter.ExpandLinearLayoutManager;
import com.draletro.beauty.basic.filter.FilterAdapter;
import com.draletro.beauty.basic.filter.FilterPolicy;
import com.draletro.beauty.basic.filter.beauty.data.FilterCatalog;
import com.draletro.beauty.basic.filter.beauty.data.GroupFilterItem;
import com.lemon.faceu.plugin.camera.preview.CuteCameraFragment;
import com.draletro.beauty.report.analytics.Analytics;
import com.draletro.beauty.report.analytics.EventListener;
import com.draletro.beauty.looks.LooksManager;
import com.draletro.beauty.state.FilterState;
import com.draletro.beauty.uimodule.view.EffectsButton;
import com.draletro.beauty.uimodule.view.FaceModeLevelAdjustBar;
import com.draletro.beauty.uimodule.widget.ResetDialog;
import com.moru.cdfe.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves groups 1 and 2 (see getGroupIds). Group 1 is reported to analytics as fine-tuning and
 * group 2 as repair. Group 2 also hides the reset row and can be shown disabled while
 * originalStyle is on.
 */
public class BeautyFilterFragment extends BaseFilter implements FilterPolicy {
    FragmentManager childFragmentManager;

    RecyclerView filterRecycler;
    LinearLayoutManager filterLayoutManager;
    FilterAdapter filterAdapter;

    RecyclerView typeRecycler;
    LinearLayoutManager typeLayoutManager;
    TypeAdapter typeAdapter;
    RelativeLayout emptyLayout;
    FaceModeLevelAdjustBar faceModeBar;

    /**
     * Set by the adapter through filterCallback.setEditMode. Outside edit mode, onChildBound may
     * scroll the list; in edit mode, scrollToItem centers the tapped item.
     */
    private boolean isEditMode;
    private TextView disableTip;
    private ImageButton originalButton;

    /**
     * The listener is told of each slider change on face-model and type 4 items, and of each reset
     * done from the reset dialog.
     */
    public void setAdjustListener(OnLevelAdjustListener adjustListener) {
        this.adjustListener = adjustListener;
    }

    OnLevelAdjustListener adjustListener;

    EffectsButton resetButton;
    TextView resetText;
    ViewGroup resetContainer;
    private View dividerView;
    /**
     * Horizontal scroll offset of filterRecycler, keyed by group index. scrollToGroup stores it
     * for the group being left and scrolls back to it when that group is shown again.
     */
    HashMap<Integer, Integer> scrollOffsets;
    /**
     * Read from a dimension resource when the fragment object is built. It is passed to
     * filterAdapter.resetState whenever there are no groups to show.
     */
    int itemContentWidth = (int) AppContainer.getInstance().getContext().getResources().getDimension(R.dimen.choose_filter_beauty_real_content_width);

    @Override
    public boolean isOriginalStyle() {
        return originalStyle;
    }

    /**
     * Starts from LooksManager.hasLooks() in onCreate and then follows OriginalStyleEvent. While
     * it is true, group 2 is treated as disabled (see isOriginalGroup).
     */
    private boolean originalStyle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout managers and the filter adapter are built here, before onCreateView, which
        // only attaches them to the recyclers. The adapter takes the current cameraRatio right
        // away, and setCameraRatio updates it later.
        super.onCreate(savedInstanceState);
        filterLayoutManager = new ExpandLinearLayoutManager(
                getActivity(),
                LinearLayoutManager.HORIZONTAL,
                false);
        typeLayoutManager = new LinearLayoutManager(
                getActivity(),
                LinearLayoutManager.HORIZONTAL,
                false);
        filterAdapter = new FilterAdapter(getActivity(), filterCallback);
        filterAdapter.setFilterPolicy(this);
        filterAdapter.setViewMode(cameraRatio);

        childFragmentManager = getChildFragmentManager();
        originalStyle = LooksManager.getInstance().hasLooks();
        // Registered per fragment lifetime and removed in onDestroy, so style changes keep
        // arriving while the view is being recreated.
        EventBus.getInstance().register("OriginalStyleEvent", originalStyleListener);
        // Must exist before the first scrollToGroup call, which writes to it without any check.
        scrollOffsets = new HashMap<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister("OriginalStyleEvent", originalStyleListener);
    }

    @Override
    public void onDestroyView() {
        // Removes the listener that onCreateView adds under the same type 2. The add and the
        // remove are tied to the view's lifetime.
        AppContainer.getInstance().getEffectSetDb().removeListener(2, cameraListener);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_beauty_filter, container, false);
        Logger.i("BeautyFilterFragment", "fragment BeautyFilterFragment create view");

        filterContainer = rootView.findViewById(R.id.filter_container);
        filterRecycler = rootView.findViewById(R.id.recyclerview_choose_filter);
        emptyLayout = rootView.findViewById(R.id.rl_choose_filter_empty_layout);
        disableTip = rootView.findViewById(R.id.tip_beautymakeups_disable);

        filterRecycler.setLayoutManager(filterLayoutManager);
        filterRecycler.setAdapter(filterAdapter);

        // A null item animator turns off RecyclerView change animations, so the rebinds caused by
        // refreshLevel and notifyDataSetChanged update rows in place.
        filterRecycler.setItemAnimator(null);

        typeAdapter = new TypeAdapter(getActivity(), typeCallback);
        typeAdapter.setCameraRatio(cameraRatio);

        faceModeBar = rootView.findViewById(R.id.lv_face_model_adjustor_bar);

        typeRecycler = rootView.findViewById(R.id.recyclerview_choose_type_bar);
        typeRecycler.setLayoutManager(typeLayoutManager);
        typeRecycler.setAdapter(typeAdapter);
        // The tab list changes size when typeAdapter.setTypes gets new data.
        typeRecycler.setHasFixedSize(false);

        resetButton = rootView.findViewById(R.id.btn_face_adjust_reset);
        resetContainer = rootView.findViewById(R.id.rl_face_adjust_reset);
        resetText = rootView.findViewById(R.id.tv_face_adjust_reset);
        originalButton = rootView.findViewById(R.id.ib_original);

        // adjustMargin comes from BaseFilter. This positions the disable tip and the original
        // button now that they exist.
        updateBottomMargin(adjustMargin);

        // When groups are already loaded, the panel opens on the group with openGroupId. If that
        // group is absent, mIndex is -1 and refreshFilters shows the empty state. Without groups,
        // the adapters are reset and filterController applies initialFilter until
        // reloadFilterGroups brings data.
        if (filterData != null && filterData.getGroups() != null) {
            mIndex = findDefaultIndex();
            refreshFilters();
        } else {
            filterAdapter.resetState(itemContentWidth);
            typeAdapter.resetTypes();
            filterController.applyInitial(initialFilter);
        }

        // Slider changes go to one of three places. Face-model items set the level in
        // faceModelConfig under their faceId. Type 4 items set it under 90001. All other items go
        // to StrengthManager. faceModelId is whatever levelMap holds for 90001, or 0 when absent.
        faceModeBar.setOnLevelChangeListener(new FaceModeLevelAdjustBar.LevelChangeListener() {
            @Override
            public void onLevelChanged(int ratio) {
                faceModeBar.setTextVisible(View.VISIBLE);
                faceModeBar.showWithFade();
                // Stays 0 when levelMap has no entry for 90001. That 0 is what adjustListener
                // receives as the config id.
                long faceModelId = 0;
                if (levelMap != null && levelMap.containsKey(90001L)) {
                    faceModelId = levelMap.get(90001L);
                }
                if (currentItem != null && currentItem.isFaceModel) {
                    if (adjustListener != null) {
                        adjustListener.onLevelChanged(faceModelId, (int) currentItem.getFaceId(), ratio);
                    }
                    faceModelConfig.setLevel((int) currentItem.getFaceId(), ratio);
                } else if (currentItem != null && currentItem.type == 4) {
                    if (adjustListener != null) {
                        adjustListener.onLevelChanged(faceModelId, 90001, ratio);
                    }
                    faceModelConfig.setLevel(90001, ratio);
                } else {
                    StrengthManager.getInstance().applyStrength(ratio);
                }
            }

            @Override
            public void onTouchEnd(int ratio) {
                // On release the level is saved. Face-model items save faceModelConfig under
                // levelMap's 90001 value, which must be present here or unboxing the null throws.
                // Type 4 items save it under the item's own faceId, the same key faceModelConfig
                // was loaded with.
                if (currentItem != null && currentItem.isFaceModel) {
                    FaceModelManager.save(levelMap.get(90001L), faceModelConfig);
                } else if (currentItem != null && currentItem.type == 4) {
                    FaceModelManager.save(currentItem.getFaceId(), faceModelConfig);
                } else {
                    // Strength items are applied and saved in one step. In group 1,
                    // updateLevelIndicators then copies the new level into FilterState.
                    StrengthManager.getInstance().applyAndSaveStrength(ratio);

                    if (currentGroupId == 1L) {
                        updateLevelIndicators();
                    }
                }
            }

            @Override
            public void onEventHandled() {

            }
        });
        // A cameraRatio of 0 picks the white icon. setCameraRatio repeats this choice when the
        // ratio changes.
        resetButton.setBackgroundResource(cameraRatio == 0 ? R.drawable.ic_retry_n_w : R.drawable.ic_retry_n);
        resetButton.setOnClickEffectButtonListener(new EffectsButton.OnEffectClickListener() {
            @Override
            public void onEffectClick() {
                showResetDialog();
            }
        });
        //初始化重置按钮点击事件
        resetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showResetDialog();
            }
        });

        originalButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onOriginalTouch(event);
            }
        });

        // Level changes stored under type 2 are pushed to cameraListener, which refreshes the
        // matching adapter row.
        AppContainer.getInstance().getEffectSetDb().addListener(2, cameraListener);

        dividerView = rootView.findViewById(R.id.view_divider);

        return rootView;
    }

    /**
     * Press and hold shows the comparison view: down enables compare mode, and up or cancel
     * disables it; only up is reported. The grandparent fragment must be a CuteCameraFragment for
     * the cast. Returning false leaves the event to the button's own handling.
     */
    private boolean onOriginalTouch(MotionEvent event) {
        CuteCameraFragment cameraFilterBase = (CuteCameraFragment)getParentFragment().getParentFragment();
        if(cameraFilterBase != null){
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    cameraFilterBase.setCompareMode(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    cameraFilterBase.setCompareMode(false);
                    break;
                case MotionEvent.ACTION_UP:
                    cameraFilterBase.setCompareMode(false);
                    Analytics.logEvent("click_original_comparision_setting");
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Index into filterGroups of the group shown, or -1 when none has been chosen. scrollToIndex
     * also stores its target position here.
     */
    int mIndex = -1;

    /** The group the panel opens on: 1, or an effect link's group (openGroup). */
    private long openGroupId = 1L;

    /**
     * Opens the group with this id: at once while the groups show, else when they come.
     */
    public void openGroup(long groupId) {
        // The id is stored before findDefaultIndex runs, because that method reads it. If the view
        // or the groups are not ready yet, onCreateView or reloadFilterGroups picks up the stored
        // id later.
        openGroupId = groupId;
        int index = findDefaultIndex();
        if (index >= 0 && typeRecycler != null) {
            mIndex = index;
            onGroupSelected(index, false);
        }
    }

    /**
     * Index of the group with id openGroupId (1 unless an effect link opened another), or -1 when
     * there is none or no groups at all.
     */
    private int findDefaultIndex() {
        // A null or empty group array returns -1, the same as a missing id.
        if (filterGroups != null && filterGroups.length > 0) {
            for (int i = 0; i < filterGroups.length; i++) {
                if (filterGroups[i].groupId == openGroupId) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    @Override
    public void refreshFilters() {
        if (filterAdapter != null) {
            pathPrefix = filterData.pathPrefix;

            if (mIndex >= 0) {
                Logger.i("BeautyFilterFragment", "init bar and item");
                // Items are built from the full group list and then narrowed to the chosen group's
                // id.
                List<GroupFilterItem> items = FilterCatalog.getItems(getContext(), java.util.Arrays.asList(filterGroups), filterGroups[mIndex].groupId);
                filterAdapter.setFilterList(items);
                // The faceId-to-type map is loaded into StrengthManager before the adapter is
                // given the group content.
                persistFilterValues(items);
                // Levels are fetched from filterController only while levelMap is empty, so values
                // chosen or saved during this fragment's life are not replaced by a refresh.
                if (this.levelMap.size() <= 0) {
                    filterController.prepareLevels();
                    this.levelMap = filterController.getLevels();
                }
                // For a new user, -1 is stored as group 1's selection before the adapter reads
                // groupSelections.
                if (AppContainer.getInstance().isNewUser()) {
                    groupSelections.put(1L, -1L);
                }
                // prepareItems runs before setFilterContent, so the controller's item state is
                // ready when the adapter binds.
                filterController.prepareItems();
                filterAdapter.setFilterContent(pathPrefix, filterGroups[mIndex].groupId, filterGroups[mIndex], groupSelections, levelMap);
                typeAdapter.setTypes(filterData);
                typeAdapter.selectType(mIndex);
                resetContainer.setVisibility(View.VISIBLE);
                currentGroupId = filterGroups[mIndex].groupId;
                // Runs after currentGroupId is set. It fills FilterState.currentLevel from group
                // 1's strength items.
                updateLevelIndicators();
            } else {
                filterAdapter.resetState(itemContentWidth);
                typeAdapter.resetTypes();
                Logger.e("BeautyFilterFragment", "filter groups and item is null ");
            }
        }
    }

    @Override
    public void reloadFilterGroups() {
        // super fills filterGroups. This method then adds the items from ItemLoader after group
        // 1's existing items, in a new list set on that group. The loaded items are dropped when
        // there is no group 1.
        super.reloadFilterGroups();

        List<EffectInfo> itemList = ItemLoader.loadItems(getActivity());

        FilterGroup beautyFilterGroup = null;
        // filterGroups must be non-null after super.reloadFilterGroups, or this loop throws.
        for (int i = 0; i < filterGroups.length; i++) {
            if (filterGroups[i].groupId == 1L) {
                beautyFilterGroup = filterGroups[i];
                break;
            }
        }

        if (beautyFilterGroup != null) {
            List<EffectInfo> allItems = new ArrayList<>();
            for (EffectInfo item : beautyFilterGroup.items) {
                allItems.add(item);
            }
            allItems.addAll(itemList);
            beautyFilterGroup.setItems(allItems);
        }

        // The group is re-picked and refreshed only when none is chosen (-1) or the first is shown
        // (0). For example, with mIndex 1 the user's current group stays on screen without a
        // rebuild.
        if (mIndex <= 0) {
            mIndex = findDefaultIndex();
            refreshFilters();
        }
    }

    @Override
    public int getBottomBarHeight() {
        // Compared against bottomMargin in updateBottomMargin. Margins up to this height leave the
        // tip and button at their base offsets.
        return ScreenUtils.dpToPx(205.0F);
    }

    /**
     * Adapter-side events: item taps go through applySelection, binding may scroll the row, and
     * the current item drives the slider.
     */
    FilterAdapter.FilterAdapterListener filterCallback = new FilterAdapter.FilterAdapterListener() {
        @Override
        public void onFilterApplied(int adapterPosition, long groupId, FilterParam cameraItem, EffectInfo filterItem, long faceId) {
            // A type 4 item loads the config keyed by its own faceId, and the slider shows feature
            // 90001 of it. Its selection is recorded as 90001 under the group.
            if (filterItem.type == 4) {
                faceModelConfig = FaceModelManager.get(filterItem.getFaceId());
                faceModeBar.setShowFlagAndValue(true, FaceModelManager.getFaceValue((int) filterItem.getFaceId(), 90001));
                faceModeBar.showWithFade();
                faceModeBar.setFaceModelLevel(faceModelConfig.getLevel(90001));
                faceModeBar.setIsTwoWayMode(FaceModelManager.isTwoWay(90001));
                recordGroupItem(groupId, 90001L);
            }
            // Set before applySelection, because that method's type 4 branch reads
            // currentItem.type rather than its own parameter.
            currentItem = filterItem;
            // The camera item is stored in filterItems at the index of its group. It is marked
            // disabled when it is a group 2 item at its default level (see isFaceModelSelected).
            if (cameraItem != null) {
                for (int i = 0; i < filterGroups.length; i++) {
                    if (filterGroups[i].groupId == groupId) {
                        cameraItem.enabled = !isFaceModelSelected(groupId, cameraItem);
                        filterItems[i] = cameraItem;
                        break;
                    }
                }
            }
            currentCameraItem = cameraItem;
            applySelection(adapterPosition, groupId, cameraItem, filterItem, faceId);
        }

        @Override
        public void onChildBound(final int position, long itemId, final BaseFilterItem filterItem) {
            // Outside the adapter's edit mode, binding a group whose first child is the bound id
            // scrolls to the previous position after 60 ms, once the row has been laid out.
            if (!isEditMode) {
                // The adapter passes a GroupFilterItem here, and its child list must be non-empty
                // for get(0).
                final GroupFilterItem groupFilterItem = (GroupFilterItem) filterItem;
                final List<EffectInfo> filterItems = groupFilterItem.getChildren();
                filterItems.size();
                if (itemId == filterItems.get(0).id) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollToIndex(position - 1);
                        }
                    }, 60);
                }
            }
        }

        @Override
        public void onEffectChanged(EffectInfo filterItem) {
            //滤镜美化上报
            reportFinetuning(filterItem);
        }

        @Override
        public void setEditMode(boolean editMode) {
            isEditMode = editMode;
        }

        @Override
        public void onCurrentFilter(long groupId, EffectInfo filterItem) {
            if (faceModeBar != null) {
                if (filterItem == null) {
                    faceModeBar.hideWithFade();
                } else {
                    currentItem = filterItem;
                    if (filterItem.isFaceModel) {
                        // levelMap must hold 90001 here. Its value is the config id whose
                        // per-feature levels the face-model items edit.
                        long currentValue = levelMap.get(90001L);
                        faceModelConfig = FaceModelManager.get(currentValue);
                        faceModeBar.setShowFlagAndValue(true, FaceModelManager.getFaceValue((int) currentValue, (int) filterItem.getFaceId()));
                        faceModeBar.showWithFade();
                        faceModeBar.setFaceModelLevel(faceModelConfig.getLevel((int) filterItem.getFaceId()));
                        faceModeBar.setIsTwoWayMode(FaceModelManager.isTwoWay((int) filterItem.getFaceId()));
                    } else if (currentItem.type == 4) {
                        faceModelConfig = FaceModelManager.get(filterItem.getFaceId());
                        faceModeBar.setShowFlagAndValue(true, FaceModelManager.getFaceValue((int) filterItem.getFaceId(), 90001));
                        faceModeBar.showWithFade();
                        faceModeBar.setFaceModelLevel(faceModelConfig.getLevel(90001));
                        faceModeBar.setIsTwoWayMode(FaceModelManager.isTwoWay(90001));
                        if (filterListener != null) {
                            filterListener.selectItem(groupId);
                        }
                    } else {
                        StrengthManager store = StrengthManager.getInstance();
                        store.setCurrentId(groupId);
                        // The level is looked up by the faceId as a string together with the item
                        // type. For example, faceId 5 and type 3 read the key "5" with type 3.
                        int level = store.get(String.valueOf(filterItem.getFaceId()), filterItem.type);
                        faceModeBar.setShowFlagAndValue(true, store.getDefaultStrength(String.valueOf(filterItem.getFaceId()), filterItem.type));
                        faceModeBar.setIsTwoWayMode(false);
                        faceModeBar.setFaceModelLevel(level);
                        faceModeBar.showWithFade();
                    }
                }
            }
        }

        @Override
        public void onGroupClick(int position) {
            // isTagEvent is false, so scrollToItem centers the group only while the adapter is in
            // edit mode.
            scrollToItem(position, false);
        }
    };

    /**
     * Applies a picked item and saves it. A null item is ignored. firstLoad is cleared so
     * refreshLevelBar may show the slider afterwards. A faceId of -1 counts as a tag event, so
     * scrollToItem does not center the item.
     */
    private void applySelection(int adapterPosition, long groupId, FilterParam cameraItem, EffectInfo filterItem, long faceId) {
        if (filterItem == null) {
            return;
        }

        firstLoad = false;
        scrollToItem(adapterPosition, faceId == -1);

        if (filterItem.isFaceModel) {
            long currentValue = levelMap.get(90001L);
            faceModelConfig = FaceModelManager.get(currentValue);
            faceModeBar.setShowFlagAndValue(true, FaceModelManager.getFaceValue((int) currentValue, (int) filterItem.getFaceId()));
            faceModeBar.showWithFade();
            faceModeBar.setFaceModelLevel(faceModelConfig.getLevel((int) filterItem.getFaceId()));
            faceModeBar.setIsTwoWayMode(FaceModelManager.isTwoWay((int) filterItem.getFaceId()));
            // Face-model picks are kept in groupSelections under the group id, and through
            // recordGroupItem are saved for every group.
            recordGroupItem(groupId, filterItem.id);
        } else if (currentItem.type == 4) {
            faceModelConfig = FaceModelManager.get(filterItem.getFaceId());
            faceModeBar.setShowFlagAndValue(true, FaceModelManager.getFaceValue((int) filterItem.getFaceId(), 90001));
            // In group 2 with originalStyle on, the slider values are set but the slider is not
            // faded in.
            if (!isOriginalGroup(groupId)) {
                faceModeBar.showWithFade();
            }
            faceModeBar.setFaceModelLevel(faceModelConfig.getLevel(90001));
            faceModeBar.setIsTwoWayMode(FaceModelManager.isTwoWay(90001));
            // Stores the item's faceId in levelMap under the faceId argument. When that argument
            // is 90001, this chooses the config that face-model items load. For example, picking a
            // type 4 item whose faceId is 7 makes levelMap[90001] = 7, so face-model items then
            // read FaceModelManager.get(7).
            saveLevel(faceId, filterItem.getFaceId());
            if (filterListener != null) {
                filterListener.selectItem(groupId);
            }
        } else {
            // cameraItem must be non-null on this branch, since applyGroupItem and setCurrentId
            // read its fields.
            applyGroupItem(groupId, cameraItem);
            // Group 1 strength items are remembered as the group's selection. Any other pick is
            // saved as a level instead.
            if (groupId == 1L && filterItem.getType() != 4) {
                recordGroupItem(groupId, filterItem.id);
            } else {
                saveLevel(faceId, filterItem.getFaceId());
            }
            faceModeBar.setIsTwoWayMode(false);
            StrengthManager store = StrengthManager.getInstance();
            store.setCurrentId(cameraItem.type);
            if (filterListener != null) {
                filterListener.selectItem(groupId);
            }
        }
    }

    /**
     * 针对美颜列表根据底部栏高度改变底部栏样式
     * 美颜底部栏原始高度为205dp
     */
    @Override
    public void updateBottomMargin(int bottomMargin) {
        // Example on a 3x screen: the bar height is 615 px and 30 dp is 90 px. A bottomMargin of
        // 700 gives the tip 700 - 615 + 90 = 175 px. Any margin up to 615 keeps it at 90 px.
        super.updateBottomMargin(bottomMargin);
        // Both views are null until onCreateView runs. The original button is read in the same
        // block as the tip, since both are found together.
        if (disableTip != null) {
            RelativeLayout.LayoutParams tipLayoutParams = (RelativeLayout.LayoutParams) disableTip.getLayoutParams();
            if (bottomMargin <= this.getBottomBarHeight()) {
                tipLayoutParams.bottomMargin = ScreenUtils.dpToPx(30);
            } else {
                tipLayoutParams.bottomMargin = bottomMargin - this.getBottomBarHeight() + ScreenUtils.dpToPx(30);
            }
            disableTip.setLayoutParams(tipLayoutParams);

            //原图按钮
            RelativeLayout.LayoutParams originBtnLayoutParams = (RelativeLayout.LayoutParams) originalButton.getLayoutParams();
            if (bottomMargin <= this.getBottomBarHeight()) {
                originBtnLayoutParams.bottomMargin = ScreenUtils.dpToPx(3);
            } else {
                originBtnLayoutParams.bottomMargin = bottomMargin - this.getBottomBarHeight() + ScreenUtils.dpToPx(3);
            }
            originalButton.setLayoutParams(originBtnLayoutParams);
        }
    }

    /**
     * Sets the slider for a camera item. A group 2 item at its default level hides the slider.
     * Type 4 loads the config keyed by the item's value and shows feature 90001. Other types read
     * the level and default from StrengthManager, keyed by the value as a string and the type,
     * after pointing StrengthManager at the filter for that type. filterListener must be set on
     * that last path.
     */
    private void applyGroupItem(long filterGroup, FilterParam groupItem) {
        if (isFaceModelSelected(filterGroup, groupItem)) {
            faceModeBar.hideWithFade();
        } else if (groupItem.type == 4) {
            faceModelConfig = FaceModelManager.get(groupItem.value);
            faceModeBar.setShowFlagAndValue(true, FaceModelManager.getFaceValue(groupItem.value, 90001));
            faceModeBar.showWithFade();
            faceModeBar.setFaceModelLevel(faceModelConfig.getLevel(90001));
            faceModeBar.setIsTwoWayMode(FaceModelManager.isTwoWay(90001));
        } else {
            StrengthManager store = StrengthManager.getInstance();
            store.setCurrentId(filterGroup);
            Filter filter = filterListener.getFilterByType(groupItem.type);
            if (filter != null) {
                store.setTarget(filter);
            }
            int level = store.get(String.valueOf(groupItem.value), groupItem.type);
            faceModeBar.setShowFlagAndValue(true, store.getDefaultStrength(String.valueOf(groupItem.value), groupItem.type));
            faceModeBar.setFaceModelLevel(level);
            faceModeBar.showWithFade();
        }
    }

    /**
     * True only for a non-null group 2 item whose value equals the catalog default for its type.
     * For example, with defaults {3: 50}, a type 3 item with value 50 gives true and one with
     * value 40 gives false. Any other group gives false.
     */
    private boolean isFaceModelSelected(long groupId, FilterParam cameraItem) {
        if (cameraItem != null && groupId == 2L) {
            Map<Integer, Integer> defaultMap = FilterCatalog.getDefaultLevels();
            if (defaultMap == null) {
                return false;
            }
            Integer defaultLevel = defaultMap.get(cameraItem.type);
            return defaultLevel != null && defaultLevel == cameraItem.value;
        }
        return false;
    }

    /**
     * Stores the pick, then saves one id per group that has a selection, in filterGroups order.
     * For example, groups [1, 2] with selections {1: 7} save [7], and groups without a selection
     * are skipped.
     */
    private void recordGroupItem(long filterGroupId, long itemId) {
        if (this.groupSelections == null) {
            this.groupSelections = new HashMap<>();
        }
        groupSelections.put(filterGroupId, itemId);
        List<Long> selectIds = new ArrayList<>();
        for (FilterGroup group : filterGroups) {
            if (groupSelections.get(group.groupId) != null) {
                selectIds.add(groupSelections.get(group.groupId));
            }
        }
        saveGroupSelections(selectIds);
    }

    /**
     * Stores the pair, then always saves five values in the fixed order 201, 203, 202, 204, 90001.
     * Keys that are absent are saved as null, so each slot keeps its position.
     */
    private void saveLevel(long filterGroup, long id) {
        if (this.levelMap == null) {
            this.levelMap = new HashMap<>();
        }
        this.levelMap.put(filterGroup, id);
        List<Long> levelIds = new ArrayList<>();
        levelIds.add(this.levelMap.get(201L));
        levelIds.add(this.levelMap.get(203L));
        levelIds.add(this.levelMap.get(202L));
        levelIds.add(this.levelMap.get(204L));
        levelIds.add(this.levelMap.get(90001L));
        saveLevelValues(levelIds);
    }

    /**
     * While originalStyle is on, every group 2 item is unselected and the adapter selection is
     * cleared, whichever group is shown. When the shown group is group 2 in that mode, its list is
     * shown with the disable tip, and the slider is hidden and blocked through setCanShow(false).
     * Otherwise the tip goes away and the slider may show again.
     */
    private void updateOriginalStyleState(long selectedId) {
        if (filterData != null) {
            if (originalStyle) {
                List<GroupFilterItem> beautyFilterItems = FilterCatalog.getItems(getContext(), filterData.getGroups(), 2L);
                for (BaseFilterItem item : beautyFilterItems) {
                    if (item instanceof GroupFilterItem) {
                        ((GroupFilterItem) item).setSelected(false);
                    }
                }
                filterAdapter.setSelectedFilter(-1L);
            }

            if (isOriginalGroup(selectedId)) {
                List<GroupFilterItem> beautyFilterItems = FilterCatalog.getItems(getContext(), filterData.getGroups(), 2L);
                filterAdapter.setFilterList(beautyFilterItems);
                filterAdapter.notifyDataSetChanged();
                disableTip.setVisibility(View.VISIBLE);
                faceModeBar.clearAnimation();
                faceModeBar.setVisibility(View.INVISIBLE);
                faceModeBar.setCanShow(false);
            } else {
                disableTip.setVisibility(View.GONE);
                faceModeBar.setCanShow(true);
            }
        }
    }

    /**
     * position must be a valid index, since filterGroups[position] is read before any range check.
     * The original-style state is applied first, and then selectGroup rebuilds the list and sets
     * the tab.
     */
    public void onGroupSelected(int position, boolean user) {
        if (typeRecycler.getVisibility() != View.VISIBLE) {
            typeRecycler.setVisibility(View.VISIBLE);
        }
        updateOriginalStyleState(filterGroups[position].groupId);
        selectGroup(position, user);
        StrengthManager.getInstance().setCurrentId(filterGroups[position].groupId);
        if (position >= 0 && position < filterGroups.length) {
            long lastGroupId = filterGroups[position].groupId;
            if (lastGroupId == 3) {
            }
        }
    }

    private void selectGroup(int position, boolean user) {
        scrollToGroup(position, user, false);
    }

    int lastIndex;

    long currentGroupId;
    long selectedGroupId;

    EffectInfo currentItem;
    FilterParam currentCameraItem;
    FaceModelManager.FaceModelConfig faceModelConfig;
    HashMap<Long, Long> levelMap = new HashMap<>();
    /**
     * Leaving a group saves its scroll offset under lastIndex. Switching to a different group
     * scrolls the row to its start, then rebuilds the list for the new group and restores that
     * group's saved offset on the next posted frame. For example, leave group 0 at offset 300, so
     * scrollOffsets becomes {0: 300}; on return to group 0, the row starts at 0 and then scrolls
     * by 300.
     */
    private void scrollToGroup(final int position, boolean user, boolean needRestoreScroll) {
        final int offset = filterRecycler.computeHorizontalScrollOffset();
        scrollOffsets.put(lastIndex, offset);
        if (position != lastIndex) {
            filterLayoutManager.scrollToPosition(0);
        }
        if (filterGroups != null && position < filterGroups.length) {
            FilterGroup group = filterGroups[position];
            if (group != null && group.getItems() != null && group.getItems().size() > 0) {
                filterRecycler.setVisibility(View.VISIBLE);
            } else {
                filterRecycler.setVisibility(View.GONE);
            }
            List<GroupFilterItem> filterItems = FilterCatalog.getItems(getContext(), java.util.Arrays.asList(filterGroups), group.groupId);
            filterAdapter.setFilterList(filterItems);
            persistFilterValues(filterItems);
            // Same rule as in refreshFilters: the controller's levels are loaded only while
            // levelMap is empty.
            if (levelMap.size() <= 0) {
                filterController.prepareLevels();
                levelMap = filterController.getLevels();
            }
            filterAdapter.setFilterContent(pathPrefix, group.groupId, group, groupSelections, levelMap);

            selectedGroupId = filterGroups[position].groupId;
            currentGroupId = selectedGroupId;

            if (selectedGroupId == 3L) {
                if (groupSelections.containsKey(selectedGroupId) && groupSelections.get(selectedGroupId) > 0) {
                }
            }

            // Group 2 has no reset row. The reset dialog only clears face-model and strength
            // levels.
            if (group.groupId == 2L) {
                resetContainer.setVisibility(View.GONE);
            } else {
                resetContainer.setVisibility(View.VISIBLE);
            }

            // A tab switch is reported only when it is not a scroll restore.
            if (!needRestoreScroll) {
                if (selectedGroupId == 1L) {
                    Analytics.report("click_special_effect_finetuning_option", EventListener.TOUTIAO);
                } else if (selectedGroupId == 2L) {
                    Analytics.report("click_special_effect_repair_option", EventListener.TOUTIAO);
                }
            }
        }

        // On the restore path, the row jumps to the saved offset, then scrolls smoothly back to
        // the start, and the stored offset is set to 0. Item 90001 is then selected. selectGroup,
        // the caller shown, always passes false.
        if (needRestoreScroll) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    filterRecycler.scrollBy(scrollOffsets.get(position), 0);
                    filterRecycler.smoothScrollBy(-scrollOffsets.get(position), 0);
                    scrollOffsets.put(position, 0);
                }
            });

            filterAdapter.selectById(90001L);
        } else {
            // Only positive saved offsets are restored. A group never visited, or one left at the
            // start, opens at position 0.
            if (scrollOffsets.get(position) != null && scrollOffsets.get(position) > 0) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        filterRecycler.scrollBy(scrollOffsets.get(position), 0);
                    }
                });
            }
        }

        // Updated last, so the next call saves the scroll offset under the group shown now.
        lastIndex = position;

        if (filterListener != null && filterGroups != null) {
            filterListener.setFilterGroup(filterGroups[position], user);

            // Keeps the tab highlight in step when a group is chosen by code rather than by a tap.
            typeAdapter.selectType(position);
        }
    }

    /**
     * Group 2 reports the repair event with the item id. Other groups report fine-tuning with a
     * type label: face-model items use faceFeatureKey, and other items read detail_type from their
     * extra JSON. For example, {"detail_type":13} gives "complexion". The filter value is
     * groupSelections[2], which becomes the text "null" when absent.
     */
    private void reportFinetuning(EffectInfo filterItem) {
        if (currentGroupId == 2L) {
            Analytics.reportParam("click_special_effect_repair", "repair", "" + filterItem.id, EventListener.TOUTIAO);
        } else {
            String type = "";
            if (filterItem.isFaceModel) {
                type = faceFeatureKey((int) filterItem.getFaceId());
            } else {
                int detailType = -1;
                if (filterItem != null && !CommonUtil.isEmpty(filterItem.getExtraJson())) {
                    try {
                        JSONObject jsonObject = new JSONObject(filterItem.getExtraJson());
                        detailType = jsonObject.optInt("detail_type", -1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (detailType == 3) {
                    type = "buffing";
                } else if (detailType == 13) {
                    type = "complexion";
                }
            }
            Long currentFilterId = groupSelections.get(2L);
            Map<String, String> map = new HashMap<>();
            map.put("filter", currentFilterId + "");
            map.put("type", type);
            Analytics.report("click_special_effect_finetuning", map, new EventListener[]{EventListener.TOUTIAO});
        }
    }

    /**
     * Turns feature ids 90001 to 90011 into analytics labels. Any other id gives an empty string.
     */
    private String faceFeatureKey(int faceId) {
        switch (faceId) {
            case 90001:
                return "thinface";
            case 90002:
                return "peelface";
            case 90003:
                return "smallface";
            case 90004:
                return "bigeye";
            case 90005:
                return "thinnose";
            case 90006:
                return "jaw";
            case 90007:
                return "forehead";
            case 90008:
                return "longnose";
            case 90009:
                return "mouth";
            case 90010:
                return "smile";
            case 90011:
                return "canthus";
            default:
                return "";
        }
    }

    TypeAdapter.TypeSelectListener typeCallback = new TypeAdapter.TypeSelectListener() {
        // A tab tap opens that group. fromSelect is passed on as the user flag to
        // filterListener.setFilterGroup.
        @Override
        public void onTypeSelected(int type, boolean fromSelect) {
            onGroupSelected(type, fromSelect);
        }
    };

    ObjectCache.ChangeListener cameraListener = new ObjectCache.ChangeListener() {
        @Override
        public void onChanged(int type, final long objectId, long eventMask) {
            // only changes flagged with bit 0x10 refresh the item
            if ((eventMask & 0x10L) > 0) {
                // The row refresh is posted to mainHandler rather than done inside the callback.
                // It is also told whether the RecyclerView is computing a layout at that moment.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        filterAdapter.refreshLevel(objectId, filterRecycler.isComputingLayout());
                    }
                });
            }
        }
    };

    /**
     * Scans group 1's items and copies the StrengthManager level of each item with detail_type 3
     * or 13 into FilterState.currentLevel. Each match overwrites the previous one, so the last
     * matching item in list order decides the stored level.
     */
    private void updateLevelIndicators() {
        if (filterGroups != null && filterGroups.length > 0) {
            for (int i = 0; i < filterGroups.length; i++) {
                if (filterGroups[i].groupId == 1L) {
                    for (EffectInfo filterItem : filterGroups[i].items) {
                        if (filterItem != null && !CommonUtil.isEmpty(filterItem.getExtraJson())) {
                            try {
                                JSONObject jsonObject = new JSONObject(filterItem.getExtraJson());
                                int detailType = jsonObject.optInt("detail_type", -1);
                                if (detailType == 3) {
                                    FilterState.currentLevel = StrengthManager.getInstance().get(String.valueOf(filterItem.getFaceId()), filterItem.getType());
                                } else if (detailType == 13) {
                                    FilterState.currentLevel = StrengthManager.getInstance().get(String.valueOf(filterItem.getFaceId()), filterItem.getType());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Three cases. A target at or before the first visible item, or past the last one, uses
     * smoothScrollToPosition. A visible target is scrolled to the left edge using its child's left
     * edge. For example, with items 2 to 6 visible and a target of 4, child 2 sits at left 240, so
     * the row scrolls by 240 px.
     */
    private void scrollToIndex(int position) {
        mIndex = position;

        int firstItem = filterLayoutManager.findFirstVisibleItemPosition();
        int lastItem = filterLayoutManager.findLastVisibleItemPosition();
        Logger.i("BeautyFilterFragment", "firstItem lastItem" + firstItem + "  " + lastItem);
        if (position <= firstItem) {
            filterRecycler.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            int left = filterRecycler.getChildAt(position - firstItem).getLeft();
            filterRecycler.smoothScrollBy(left, 0);
        } else {
            filterRecycler.smoothScrollToPosition(position);
        }
    }

    /**
     * Centers the item in edit mode, assuming every item is as wide as the first child. For
     * example, width 100, position 5 and offset 200 give a center of 550 - 200 = 350. A row 600
     * wide has its center at 300, so the row scrolls by 50. It does nothing without a laid-out
     * child.
     */
    public void scrollToItem(int position, boolean isTagEvent) {
        if (isEditMode && !isTagEvent && filterRecycler.getChildAt(0) != null) {
            int itemViewWidth = filterRecycler.getChildAt(0).getWidth();
            int centerOnScreen = itemViewWidth * position + itemViewWidth / 2
                    - computeScrollOffset((LinearLayoutManager) filterRecycler.getLayoutManager());
            int screenCenter = filterRecycler.getWidth() / 2;
            if (centerOnScreen != screenCenter) {
                filterRecycler.smoothScrollBy(centerOnScreen - screenCenter, 0);
            }
        }
    }

    /**
     * Estimates the total scroll from the first visible item, assuming all items are the same
     * width. For example, item 2 with width 100 and left -30 gives 2 * 100 + 30 = 230. At least
     * one child must be laid out, which scrollToItem checks first.
     */
    public int computeScrollOffset(LinearLayoutManager layoutManager) {
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstView = layoutManager.findViewByPosition(position);
        int firstWidth = firstView.getWidth();
        return position * firstWidth - firstView.getLeft();
    }

    /**
     * Registers a faceId-to-type map with StrengthManager. An item with no children maps its own
     * id, which must parse as an int, or parseInt throws. Otherwise each child's faceId is mapped,
     * and a later duplicate faceId overwrites an earlier one. Every element must be a
     * GroupFilterItem or the cast fails.
     */
    private void persistFilterValues(List<? extends BaseFilterItem> items) {
        HashMap<Integer, Integer> filterValues = new HashMap<>();
        int faceId;
        int value;
        for (BaseFilterItem item : items) {
            GroupFilterItem groupFilterItem = (GroupFilterItem) item;

            List<EffectInfo> filterItems;
            if (item.getItemCount() == 0) {
                faceId = Integer.parseInt(groupFilterItem.getId() + "");
                value = groupFilterItem.getFilterItem().getType();
                filterValues.put(faceId, value);
            } else {
                filterItems = groupFilterItem.getChildren();
                for (EffectInfo filterItem : filterItems) {
                    faceId = (int) filterItem.getFaceId();
                    value = filterItem.getType();
                    filterValues.put(faceId, value);
                }
            }
        }
        StrengthManager.getInstance().loadLevels(filterValues);
    }

    @Override
    public void refreshLevelBar() {
        if (faceModeBar != null && !firstLoad && !isFaceModelSelected(currentGroupId, currentCameraItem)) {
            faceModeBar.showWithFade();
        }
    }

    private boolean isOriginalGroup(long selectedId) {
        // Group 2 counts as disabled only while originalStyle is on.
        return originalStyle && selectedId == 2L;
    }

    /**
     * Acts only when the style actually changes. It then re-applies the disabled or enabled state
     * for the group last shown through scrollToGroup and rebinds the whole list.
     */
    private com.lemon.faceu.sdk.event.EventListener originalStyleListener = new com.lemon.faceu.sdk.event.EventListener() {
        @Override
        public boolean onEvent(BaseEvent event) {
            OriginalStyleEvent originalEvent = (OriginalStyleEvent) event;
            if (originalStyle != originalEvent.getOriginalStyle()) {
                originalStyle = originalEvent.getOriginalStyle();
                updateOriginalStyleState(selectedGroupId);
                filterAdapter.notifyDataSetChanged();
            }

            return false;
        }
    };

    /**
     * True until applySelection first runs. Until then refreshLevelBar leaves the slider hidden.
     */
    private boolean firstLoad = true;

    @Override
    public void reapplySelection() {
        if (currentGroupId == 1L && currentItem != null) {
            if (currentItem.isFaceModel) {
                long currentValue = levelMap.get(90001L);
                faceModelConfig = FaceModelManager.get(currentValue);
                faceModeBar.setShowFlagAndValue(true, FaceModelManager.getFaceValue((int) currentValue, (int) currentItem.getFaceId()));
                faceModeBar.showWithFade();
                faceModeBar.setFaceModelLevel(faceModelConfig.getLevel((int) currentItem.getFaceId()));
                faceModeBar.setIsTwoWayMode(FaceModelManager.isTwoWay((int) currentItem.getFaceId()));
            } else if (currentCameraItem != null) {
                if (currentCameraItem != null) {
                    for (int i = 0; i < filterGroups.length; i++) {
                        if (filterGroups[i].groupId == currentGroupId) {
                            currentCameraItem.enabled = !isFaceModelSelected(currentGroupId, currentCameraItem);
                            filterItems[i] = currentCameraItem;
                            break;
                        }
                    }
                }

                applyGroupItem(currentGroupId, currentCameraItem);
                StrengthManager store = StrengthManager.getInstance();
                store.setCurrentId(currentCameraItem.id);
                Filter filter = filterListener.getFilterByType(currentCameraItem.type);
                if (filter != null) {
                    store.setTarget(filter);
                }
                if (filterListener != null) {
                    filterListener.selectItem(currentGroupId);
                }
            }

        } else if (currentGroupId == 2L) {
            if (currentItem != null && currentCameraItem != null) {
                StrengthManager store = StrengthManager.getInstance();
                store.setCurrentId(currentCameraItem.id);
                Filter filter = filterListener.getFilterByType(currentCameraItem.type);
                if (filter != null) {
                    store.setTarget(filter);
                }
            }
        }
    }

    @Override
    protected long[] getGroupIds() {
        // Only these two groups are served by this panel. Group 1 holds fine-tuning items and
        // group 2 holds repair items.
        return new long[]{1L, 2L};
    }

    /**
     * At most one dialog is kept. Each new showResetDialog call cancels the previous one.
     */
    ResetDialog resetDialog;
    /**
     * 显示重置对话框
     */
    private void showResetDialog() {
        if (resetDialog != null) {
            resetDialog.cancel();
        }
        resetDialog = new ResetDialog(getContext());
        resetDialog.setContent(getContext().getString(R.string.str_conform_reset_face_adjust_content));
        resetDialog.setConfirmText(getContext().getString(R.string.str_conform_sure));
        resetDialog.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetDialog.cancel();
            }
        });
        // On confirm, when levelMap has a config id under 90001, that config is reset and saved,
        // the slider is synced if the current item is a face-model or type 4 item, and
        // adjustListener is told. For example, levelMap {90001: 7} resets config 7. The type 18
        // strength is then set to 0 and filterListener gets -1 as the selected group.
        resetDialog.setConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (levelMap != null && levelMap.containsKey(90001L)) {
                    long filterGroupId = levelMap.get(90001L);
                    FaceModelManager.FaceModelConfig config = FaceModelManager.get(filterGroupId);
                    config.reset();
                    FaceModelManager.save(filterGroupId, config);
                    if (currentItem != null && (currentItem.isFaceModel || currentItem.type == 4)) {
                        if (faceModeBar != null) {
                            faceModeBar.setFaceModelLevel(config.getLevel((int) currentItem.getFaceId()));
                        }
                    }
                    if (adjustListener != null) {
                        adjustListener.onReset(filterGroupId);
                    }
                }
                StrengthManager.getInstance().setLevel("", 18, 0);
                if (currentItem != null && currentItem.type == 18) {
                    if (faceModeBar != null) {
                        faceModeBar.setFaceModelLevel(0);
                    }
                }
                if (filterListener != null) {
                    filterListener.selectItem(-1L);
                }
                resetDialog.cancel();
            }
        });
        // The dialog closes only through its buttons.
        resetDialog.setCanceledOnTouchOutside(false);
        // Reported when the dialog opens, whether or not the user confirms.
        Analytics.report("click_special_effect_finetuning_restore", EventListener.TOUTIAO);
        resetDialog.show();
    }

    @Override
    public void setCameraRatio(int ratio) {
        super.setCameraRatio(ratio);
        if (resetButton != null) {
            resetButton.setBackgroundResource(cameraRatio == 0 ? R.drawable.ic_retry_n_w : R.drawable.ic_retry_n);
        }

        if (resetText != null) {
            int resetTextColor = cameraRatio == 0 ?
                    ContextCompat.getColor(getContext(), R.color.white) : ContextCompat.getColor(getContext(), R.color.main_not_fullscreen_reset_color);
            resetText.setTextColor(resetTextColor);
        }

        if (dividerView != null) {
            int dividerColor = cameraRatio == 0 ?
                    ContextCompat.getColor(getContext(), R.color.white_twenty_percent) : ContextCompat.getColor(getContext(), R.color.black_twenty_percent);
            dividerView.setBackgroundColor(dividerColor);
        }

        if (filterAdapter != null) {
            filterAdapter.setViewMode(cameraRatio);
        }
        if (typeAdapter != null) {
            typeAdapter.setCameraRatio(ratio);
            typeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * onLevelChanged receives the config id from levelMap[90001] (0 when absent), the feature id
     * (the item's faceId, or 90001 for type 4 items) and the slider value. onReset receives the id
     * of the config that was just reset.
     */
    public interface OnLevelAdjustListener {
        void onLevelChanged(long filterGroupId, int faceFeatureId, int ratio);

        void onReset(long filterGroupId);
    }

}
