package com.draletro.beauty.webjs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.moru.cdfe.R;

/**
 * The web page's picture source menu: choose from the gallery, take a photo, or cancel.
 */
public class MenuChooseLayout extends LinearLayout {

    /**
     * Each tap calls exactly one of these methods. The layout never hides itself.
     */
    public interface MenuChooseListener {
        void onCancelClick();

        void onGalleryClick();

        void onCameraClick();
    }

    private MenuChooseListener listener;

    public MenuChooseLayout(Context context) {
        this(context, null);
    }

    public MenuChooseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Items stack top to bottom in the order they are added: gallery, camera, cancel.
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.web_panel_bg));
        addItem(R.string.str_menu_choose_gallery).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before setListener is ignored instead of failing.
                if (listener != null) {
                    listener.onGalleryClick();
                }
            }
        });
        addItem(R.string.str_menu_choose_camera).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCameraClick();
                }
            }
        });
        addItem(R.string.str_menu_choose_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClick();
                }
            }
        });
    }

    private TextView addItem(int textRes) {
        TextView item = new TextView(getContext());
        item.setText(textRes);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(getResources().getColor(R.color.web_panel_text));
        // Each item spans the full width and is 50dp tall, converted to pixels. At density 3.0
        // that is 150 px.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                Math.round(50 * getResources().getDisplayMetrics().density));
        addView(item, params);
        return item;
    }

    public void setListener(MenuChooseListener listener) {
        this.listener = listener;
    }
}
