package com.draletro.beauty.share;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.share.ShareTarget;
import com.moru.cdfe.R;

import java.util.List;

/**
 * A row of share entries, each its icon over its name; a tap tells the listener the entry's target.
 */
public class ShareListView extends LinearLayout {

    public interface OnShareClickListener {
        void onShareClick(ShareTarget shareTarget);
    }

    private OnShareClickListener listener;

    public ShareListView(Context context) {
        this(context, null);
    }

    public ShareListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All entries sit side by side in a single row.
        setOrientation(HORIZONTAL);
    }

    public void setShareClickListener(OnShareClickListener listener) {
        this.listener = listener;
    }

    public void setShareItemList(List<ShareItem> items) {
        // Each call replaces the earlier entries, so the list can be set again.
        removeAllViews();
        // 48dp in pixels, e.g. 144 px at density 3.0.
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        for (final ShareItem item : items) {
            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(item.iconRes);
            cell.addView(icon, new LayoutParams(iconSize, iconSize));
            TextView text = new TextView(getContext());
            text.setText(item.textRes);
            text.setTextColor(getResources().getColor(R.color.share_list_text));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            cell.addView(text);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so it may be set after the list. With none
                    // set, a tap does nothing.
                    if (listener != null) {
                        listener.onShareClick(item.target);
                    }
                }
            });
            // Width 0 with weight 1 gives every entry an equal share of the row, e.g. a quarter
            // each for four entries.
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
