package com.draletro.beauty.watermark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lemon.faceu.common.core.AppContainer;
import com.moru.cdfe.R;

/**
 * The watermarks to choose from, one grid cell each; tapping a cell makes it the chosen watermark,
 * kept in the key-value store under {@link #KEY_WATERMARK_ID} (0: none).
 */
public class WaterMarkAdapter extends BaseAdapter {
    public static final String KEY_WATERMARK_ID = "sys_watermark_res_id";

    /**
     * IDS, ICONS, MARKS and NAMES are parallel arrays. Index i of each describes the same grid
     * cell, so all four must keep the same length and order.
     */
    private static final int[] IDS = {0, 1, 2};
    private static final int[] ICONS = {R.drawable.ic_watermark_none, R.drawable.ic_watermark_light,
            R.drawable.ic_watermark_dark};
    /**
     * getChosenMark indexes this array by the stored id, so each id in IDS must equal its
     * position. The 0 at index 0 means no watermark picture.
     */
    private static final int[] MARKS = {0, R.drawable.water_mark, R.drawable.water_mark_black};
    private static final int[] NAMES = {R.string.watermark_none, R.string.watermark_light, R.string.watermark_dark};

    private final Context context;
    private int chosenId;

    public WaterMarkAdapter(Context context) {
        this.context = context;
        // The store is read once here. After that, choose() keeps this field and the store in
        // step.
        chosenId = getChosenId();
    }

    /** The chosen watermark's id, 0 when none was chosen. */
    public static int getChosenId() {
        return AppContainer.getInstance().getKeyValueStore().getInt(KEY_WATERMARK_ID, 0);
    }

    /** The chosen watermark's picture, 0 for none. */
    public static int getChosenMark() {
        return MARKS[getChosenId()];
    }

    public void choose(int position) {
        chosenId = IDS[position];
        // The choice is persisted so that getChosenMark, which reads the store rather than this
        // field, sees it.
        AppContainer.getInstance().getKeyValueStore().setInt(KEY_WATERMARK_ID, chosenId);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return IDS.length;
    }

    @Override
    public Object getItem(int position) {
        return IDS[position];
    }

    @Override
    public long getItemId(int position) {
        return IDS[position];
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_watermark_res, parent, false);
        ((ImageView) view.findViewById(R.id.iv_watermark_res)).setImageResource(ICONS[position]);
        ((TextView) view.findViewById(R.id.tv_watermark_res)).setText(NAMES[position]);
        // A reused view keeps its old background, so the background is set on every bind. A value
        // of 0 clears it.
        view.setBackgroundResource(IDS[position] == chosenId ? R.drawable.bg_watermark_selected : 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(position);
            }
        });
        return view;
    }
}
