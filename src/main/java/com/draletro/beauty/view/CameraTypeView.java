/*
 * Shows a horizontally scrolling strip of camera modes, keeps the selected entry centred on
 * screen, and reports mode changes to a listener. The strip is a RecyclerView whose list holds one
 * mode item between two blank spacers, each half the leftover screen width, so the item can sit
 * centred. Taps on an item, the finger lifting after a drag, and scrollToPosition or selectType
 * all lead to selectPosition. selectPosition scrolls by the gap between the target offset and the
 * distance already scrolled, which is tracked in scrollOffset, and then notifies the listener if
 * the mode changed. Theme changes recolor the items and resize the marker under the selection.
 */
package com.draletro.beauty.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.cache.ScreenUtils;
import com.moru.cdfe.R;

import java.util.ArrayList;
import java.util.List;

public class CameraTypeView extends RelativeLayout {

    /**
     * Width of one mode item in pixels; scroll distances and snapping bands are multiples of it.
     */
    static int itemWidth = ScreenUtils.dpToPx(65);

    RecyclerView recyclerView;
    ImageView tipView;
    CameraTypeAdapter adapter;

    Context mContext;
    LinearLayoutManager layoutManager;
    LinearLayout.LayoutParams itemLayoutParams;
    LinearLayout.LayoutParams sideLayoutParams;

    /**
     * Mode of the selected item; updateColors picks colors from it and selectPosition compares
     * against it before notifying.
     */
    int currentType = 0;
    boolean lightTheme = true;

    /**
     * Index into items of the selected entry; initItems replaces this starting value with the
     * index of the entry whose type matches currentType.
     */
    int currentPosition = 3;
    private int lastPosition = currentPosition;
    /**
     * 滚动X偏移量，自己计算记录
     */
    private int scrollOffset = 0;
    /**
     * Index of the item that is centred when scrollOffset is 0; target scroll offsets are measured
     * from it.
     */
    public int centerIndex;

    /**
     * Text shadow colors: shadowColor is used in the light theme and transparentColor otherwise,
     * which hides the shadow.
     */
    int shadowColor;
    int transparentColor;

    /**
     * Per-mode text colors set by updateColors; colorFirst goes to type 0 items and colorSecond to
     * type 1 items.
     */
    int colorFirst;
    int colorSecond;
    int colorThird;
    int colorFourth;

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Makes position the selection and, on a later main-thread turn, scrolls so it lands centred.
     * The distance is the target offset minus what has already been scrolled: with centerIndex 1
     * and scrollOffset 0, selecting 2 scrolls by itemWidth, and then selecting 1 scrolls by
     * -itemWidth. Calls are ignored while touch is disabled and for positions at or past the end
     * of items.
     */
    void selectPosition(final int position, boolean respondTouch) {
        if (!touchEnabled || position >= items.size()) return;
        currentPosition = position;
        if (currentPosition != 1)
            lastPosition = currentPosition;

        // Posting defers the scroll and the listener call to the main looper, so both run on the
        // UI thread after the current call returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int distance = (currentPosition - centerIndex) * itemWidth - scrollOffset;
                recyclerView.smoothScrollBy(distance, 0);

                int type = items.get(position).type;
                // The listener hears only a real change, and currentType is updated only when a
                // listener is set, so without one the stored mode stays as it was.
                if (currentType != type) {
                    if (changeListener != null) {
                        currentType = type;
                        changeListener.onCameraTypeChanged(currentType);
                    }
                }
            }
        });
    }

    /**
     * true selects the light style, an 11dp marker 3dp above the bottom; false gives a 6dp marker
     * 6dp above the bottom with a different drawable. Text colors are then rebuilt for the new
     * theme, and the list is rebound, which also switches the text shadow.
     */
    public void setFullScreenStyle(boolean theme) {
        lightTheme = theme;
        boolean darkTheme = !lightTheme;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipView.getLayoutParams();
        layoutParams.width = darkTheme ? ScreenUtils.dpToPx(6) : ScreenUtils.dpToPx(11);
        layoutParams.height = darkTheme ? ScreenUtils.dpToPx(6) : ScreenUtils.dpToPx(11);
        layoutParams.bottomMargin = darkTheme ? ScreenUtils.dpToPx(6) : ScreenUtils.dpToPx(3);
        tipView.setLayoutParams(layoutParams);
        tipView.setBackgroundResource(darkTheme ? R.drawable.camera_type_point : R.drawable.ic_camera_type_point);
        updateColors();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * While false, selectPosition does nothing and the touch listener consumes touches so the
     * strip can't be dragged.
     */
    boolean touchEnabled = true;
    public void setTouchAble(boolean able) {
        touchEnabled = able;
    }

    /**
     * Model for the adapter, filled by initItems; the adapter reads positions directly from it.
     */
    private List<CameraTypeItem> items = new ArrayList<>(6);

    public CameraTypeView(Context context) {
        super(context);
        init(context);
    }

    public CameraTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化属性
     *
     * @param context 上下文
     */
    void init(Context context) {
        mContext = context;
        // Inflating into this view attaches the layout's children, so the findViewById calls below
        // can find the list and the marker.
        LayoutInflater.from(mContext).inflate(R.layout.layout_camera_type, this);

        shadowColor = ContextCompat.getColor(mContext, R.color.black_forty_percent);
        transparentColor = ContextCompat.getColor(mContext, R.color.transparent);

        recyclerView = (RecyclerView) findViewById(R.id.rv_layout_camera_type);
        tipView = (ImageView) findViewById(R.id.iv_layout_camera_type_tip);
        // Main-thread handler used by snapToNearest to post its selection.
        handler = new Handler(Looper.getMainLooper());

        adapter = new CameraTypeAdapter(mContext);
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnTouchListener(touchListener);
        recyclerView.addOnScrollListener(scrollListener);

        // Mode items are itemWidth wide and each spacer takes half the remaining width, so spacer,
        // item and spacer together fill the screen width. Both LayoutParams must exist before
        // initItems, which stores them in the items.
        itemLayoutParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        sideLayoutParams = new LinearLayout.LayoutParams((ScreenUtils.getScreenWidth() - itemWidth) / 2, LinearLayout.LayoutParams.MATCH_PARENT);

        // Colors are computed before initItems because the mode item is built with colorFirst;
        // items is still empty here, so only the fields are set.
        updateColors();
        initItems();
        // Places the selected item's left edge (screenWidth - itemWidth)/2 from the left of the
        // list, which centres it without animating.
        layoutManager.scrollToPositionWithOffset(currentPosition, (ScreenUtils.getScreenWidth() - itemWidth) / 2);
    }

    /**
     * Changes only the reference index used in the scroll calculations; it neither scrolls nor
     * changes the selection.
     */
    public void setDefaultSelection(int index) {
        centerIndex = index;
    }

    public void scrollToPosition(int index) {
        selectPosition(index, false);
    }

    /**
     * Selects the first item whose type matches; nothing happens when the type is already current
     * or no item has it.
     */
    public void selectType(int type) {
        if (type == currentType) return;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).type == type) {
                selectPosition(i,false);
                break;
            }
        }
    }

    OnCameraTypeChangeListener changeListener;
    Handler handler;

    public void setChooseCameraTypeLsn(OnCameraTypeChangeListener listener) {
        changeListener = listener;
    }

    /**
     * Picks the item nearest the centre after the finger lifts, based on how far the strip has
     * scrolled. Each band is one item wide and centred on a whole item offset. For example,
     * scrollOffset of -0.8 item widths falls in [-1.5, -0.5) and selects centerIndex - 1, and 2.2
     * widths falls in (1.5, 2.5] and selects centerIndex + 2. Offsets beyond 3.5 widths in either
     * direction select nothing. The selection is posted, so it runs after the current touch event
     * is handled.
     */
    private void snapToNearest() {

        if (scrollOffset >= itemWidth * -0.5f && scrollOffset <= itemWidth * 0.5f) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    selectPosition(centerIndex, false);
                }
            });
        } else if (scrollOffset < itemWidth * -0.5f && scrollOffset >= itemWidth * -1.5f){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    selectPosition(centerIndex - 1, false);
                }
            });
        }else if (scrollOffset < itemWidth * -1.5f && scrollOffset >= itemWidth * -2.5f){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    selectPosition(centerIndex - 2, false);
                }
            });
        }else if (scrollOffset < itemWidth * -2.5f && scrollOffset >= itemWidth * -3.5f){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    selectPosition(centerIndex - 3, false);
                }
            });
        }else if (scrollOffset > itemWidth * 0.5f && scrollOffset <= itemWidth * 1.5f){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    selectPosition(centerIndex + 1, false);
                }
            });
        }else if (scrollOffset > itemWidth * 1.5f && scrollOffset <= itemWidth * 2.5f){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    selectPosition(centerIndex + 2, false);
                }
            });
        }else if (scrollOffset > itemWidth * 2.5f && scrollOffset <= itemWidth * 3.5f){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    selectPosition(centerIndex + 3, false);
                }
            });
        }
    }



    /**
     * Keeps scrollOffset in step with every pixel the list moves, and pulls the list back to the
     * selected item when it settles somewhere else.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        private int scrollState;
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Finger drags and smoothScrollBy both report here, so scrollOffset is the net
            // horizontal distance the list has moved.
            scrollOffset += dx;
            // 静止时若未停在选中项，滚回选中项
            if (scrollState == 0) {
                // The correcting scroll uses the same distance formula as selectPosition, so it is
                // zero once scrollOffset equals (currentPosition - centerIndex) * itemWidth.
                if (CameraTypeView.this.recyclerView.getScrollX() != (currentPosition - centerIndex)*itemWidth) {
                    int distance = (currentPosition - centerIndex)*itemWidth - scrollOffset;
                    CameraTypeView.this.recyclerView.smoothScrollBy(distance, 0);
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Recorded so onScrolled can tell whether the list is idle, which is state 0.
            scrollState = newState;
        }
    };

    /**
     * Returns true while touch is disabled, which swallows the touch so the list can't be dragged.
     * Otherwise it returns false so the RecyclerView still scrolls, and lifting the finger
     * triggers snapping.
     */
    OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (!touchEnabled) return true;
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                    snapToNearest();
                    break;

                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Receives the item type of the newly selected mode.
     */
    public interface OnCameraTypeChangeListener {
        void onCameraTypeChanged(int type);
    }

    private void setType(int position) {
        currentType = items.get(position).type;
    }

    void selectItemByClick(final int position) {
        selectPosition(position, false);
    }

    /**
     * Sets text colors from currentType and the theme, then writes them into the items: type 0
     * items get colorFirst, type 1 items get colorSecond, and spacers keep their color. For
     * example, with currentType 0 in the light theme the type 0 item gets white. Any currentType
     * other than 0 or 1 leaves the previous colors.
     */
    private void updateColors() {
        if (currentType == 0) {
            colorFirst = ContextCompat.getColor(mContext, lightTheme ? R.color.white : R.color.black);
            colorSecond = ContextCompat.getColor(mContext, lightTheme ? R.color.white_eighty_percent : R.color.black_fifty_percent);
            colorThird = ContextCompat.getColor(mContext, lightTheme ? R.color.white_eighty_percent : R.color.black_fifty_percent);
            colorFourth = ContextCompat.getColor(mContext, !lightTheme ? R.color.black_fifty_percent : R.color.white_eighty_percent);

        } else if (currentType == 1) {
            colorFirst = ContextCompat.getColor(mContext, lightTheme ? R.color.white_eighty_percent : R.color.black_fifty_percent);
            colorSecond = ContextCompat.getColor(mContext, lightTheme ? R.color.white_eighty_percent : R.color.black);
            colorThird = ContextCompat.getColor(mContext, lightTheme ? R.color.white_eighty_percent : R.color.black_fifty_percent);
            colorFourth = ContextCompat.getColor(mContext, !lightTheme ? R.color.black_fifty_percent : R.color.white_eighty_percent);
        }
        for (CameraTypeItem item : items) {
            if (item.type == 0) {
                item.color = colorFirst;
            } else if (item.type == 1) {
                item.color = colorSecond;
            }
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Builds the row as spacer, shot item, spacer, so the only mode item sits at index 1. The loop
     * then makes the first item whose type equals currentType both the selection and the centre;
     * with the default type 0 that is index 1. If no item matches, the earlier indices stay.
     */
    private void initItems() {
        CameraTypeItem itemShot = new CameraTypeItem(0, mContext.getString(R.string.str_shot), colorFirst, itemLayoutParams);
        CameraTypeItem empty1 = new CameraTypeItem(-1, "", 0, sideLayoutParams);
        CameraTypeItem empty2 = new CameraTypeItem(-1, "", 0, sideLayoutParams);
        items.clear();
        items.add(empty1);
        items.add(itemShot);
        items.add(empty2);


        for (int i = 0; i < items.size(); i++)
            if (items.get(i).type == currentType) {
                currentPosition = i;
                centerIndex = currentPosition;
                lastPosition = currentPosition;
                break;
            }
    }

    class CameraTypeAdapter extends RecyclerView.Adapter<CameraTypeAdapter.CameraTypeViewHolder> {

        LayoutInflater inflater;
        Context context;

        public CameraTypeAdapter(Context mContext) {
            context = mContext;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public CameraTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout layout;
            if (viewType == -1) {
                layout = (LinearLayout) inflater.inflate(R.layout.camera_type_item_layout, parent, false);
            } else {
                layout = (LinearLayout) inflater.inflate(R.layout.camera_type_item_layout, parent, false);
            }
            return new CameraTypeViewHolder(layout);
        }

        /**
         * The first and last positions are always bound as spacers, whatever their type, and every
         * other position shows its item. The shadow is reapplied on each bind, so a theme change
         * takes effect on notifyDataSetChanged.
         */
        @Override
        public void onBindViewHolder(CameraTypeViewHolder holder, final int position) {
            if (position == 0 || position == getItemCount() - 1) {
                bindEmptyItem(holder, position);
            } else {
                bindShotItem(holder, position);
            }
            holder.titleView.setShadowLayer(ScreenUtils.dpToPx(5), 0, 0, lightTheme ? shadowColor : transparentColor);
        }

        /**
         * Spacers get the shared side LayoutParams and lose any click listener left by a recycled
         * holder.
         */
        private void bindEmptyItem(CameraTypeViewHolder holder, int position) {
            holder.titleView.setText("");
            holder.titleView.setOnClickListener(null);
            holder.titleView.setLayoutParams(sideLayoutParams);
        }

        /**
         * Only the width is taken from the item's LayoutParams; the view's own params object is
         * edited and reapplied so its other attributes remain.
         */
        private void bindShotItem(CameraTypeViewHolder holder, final int position) {
            CameraTypeItem shotTypeItem = items.get(position);
            holder.titleView.setText(shotTypeItem.title);
            holder.titleView.setTextColor(shotTypeItem.color);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.titleView.getLayoutParams();
            params.width = shotTypeItem.layoutParams.width;
            holder.titleView.setLayoutParams(params);

            holder.titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the already selected item does nothing; position is the one this
                    // holder was bound with.
                    if (currentPosition != position) {
                        selectItemByClick(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Spacers report -1 and mode items their type, so the two kinds are kept in separate
            // recycle pools.
            return items.get(position).type;
        }

        class CameraTypeViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            public CameraTypeViewHolder(ViewGroup view) {
                super(view);
                titleView = (TextView) view.findViewById(R.id.camera_type_view);
            }
        }
    }

    /**
     * One entry of the strip: its mode type (-1 for spacers), title, text color, and the
     * LayoutParams whose width the adapter applies.
     */
    class CameraTypeItem {
        int type; //类型
        LinearLayout.LayoutParams layoutParams; //布局参数
        int color;
        String title;

        public CameraTypeItem(int type, String title, int color, LinearLayout.LayoutParams params) {
            this.type = type;
            this.title = title;
            this.color = color;
            this.layoutParams = params;
        }
    }
}
