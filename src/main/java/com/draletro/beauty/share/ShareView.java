package com.draletro.beauty.share;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.moru.cdfe.R;

import java.util.List;

/**
 * The share sheet over a page: a dimmed backdrop with the share list at the bottom. Tapping the
 * backdrop or an entry hides it; show() brings it back.
 */
public class ShareView extends FrameLayout {
    private final ShareListView listView;
    private ShareListView.OnShareClickListener clickListener;

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.share_view_backdrop);
        listView = new ShareListView(context);
        listView.setBackgroundResource(R.color.share_list_background);
        // 16dp of padding above and below the list.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        listView.setPadding(0, padding, 0, padding);
        // Full width and content height, pinned to the bottom of the backdrop.
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        listView.setShareClickListener(new ShareListView.OnShareClickListener() {
            @Override
            public void onShareClick(com.lemon.share.ShareTarget shareTarget) {
                // The sheet hides before the tap is passed on, so a listener that shows it again
                // is not undone.
                hide();
                if (clickListener != null) {
                    clickListener.onShareClick(shareTarget);
                }
            }
        });
        // Having a click listener makes the backdrop clickable, so touches outside the list hide
        // the sheet and do not reach the page below.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void setShareItemList(List<ShareItem> items) {
        listView.setShareItemList(items);
    }

    public void setShareClickListener(ShareListView.OnShareClickListener listener) {
        clickListener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
