package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.moru.cdfe.R;

/**
 * A page's title bar: a back button on the left, the title in the middle and a button on the
 * right, whose clicks go to the BarClickListener.
 */
public class MaterialTilteBar extends RelativeLayout {

    public interface BarClickListener {
        void onLeftClick(View v);

        void onRightClick(View v);
    }

    private final TextView leftButton;
    private final TextView titleView;
    private final TextView rightButton;
    private BarClickListener barClickListener;

    public MaterialTilteBar(Context context) {
        // Chaining keeps both constructors building the same three children.
        this(context, null);
    }

    public MaterialTilteBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The children are added left, title, right. The title and the right button start without
        // text.
        leftButton = addBarText(R.string.str_title_bar_back, ALIGN_PARENT_LEFT);
        titleView = addBarText(0, CENTER_IN_PARENT);
        // The title is 17sp on one line.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setSingleLine(true);
        rightButton = addBarText(0, ALIGN_PARENT_RIGHT);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a listener is set are ignored.
                if (barClickListener != null) {
                    barClickListener.onLeftClick(v);
                }
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (barClickListener != null) {
                    barClickListener.onRightClick(v);
                }
            }
        });
    }

    private TextView addBarText(int textRes, int rule) {
        TextView view = new TextView(getContext());
        // 0 means no text, since 0 is never a valid resource id.
        if (textRes != 0) {
            view.setText(textRes);
        }
        view.setGravity(Gravity.CENTER);
        view.setTextColor(getResources().getColor(R.color.title_bar_text));
        // 12dp is converted to pixels; at density 3 that is 36 px on each side.
        int padding = Math.round(12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        // Filling the bar's height makes its whole height clickable, while the width wraps the
        // text.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(rule);
        addView(view, params);
        return view;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setOnBarClickListener(BarClickListener listener) {
        barClickListener = listener;
    }
}
