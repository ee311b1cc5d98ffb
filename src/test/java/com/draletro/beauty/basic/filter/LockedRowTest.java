package com.draletro.beauty.basic.filter;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.draletro.beauty.basic.filter.beauty.data.GroupFilterItem;
import com.draletro.beauty.basic.filter.holder.LockableFilterHolder;
import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.effect.EffectInfo;
import com.lemon.faceu.common.filter.BaseFilterItem;
import com.lemon.faceu.common.filter.FilterGroup;
import com.lemon.faceu.plugin.camera.misc.FilterParam;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventListener;
import com.moru.cdfe.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A makeup row of the beauty list (group 2, row 201) while a looks is applied: it is locked, and a
 * touch on it does nothing; once the looks is gone the same touch clicks the row.
 */
@RunWith(RobolectricTestRunner.class)
public class LockedRowTest {

    private final List<String> listenerCalls = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private boolean originalStyle;

    private final EventListener hideListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            events.add(event.getId());
            return false;
        }
    };

    private final FilterAdapter.FilterAdapterListener listener = new FilterAdapter.FilterAdapterListener() {
        @Override
        public void setEditMode(boolean editMode) {
            listenerCalls.add("setEditMode " + editMode);
        }

        @Override
        public void onEffectChanged(EffectInfo filterItem) {
            listenerCalls.add("onEffectChanged");
        }

        @Override
        public void onChildBound(int position, long itemId, BaseFilterItem filterItem) {
            listenerCalls.add("onChildBound");
        }

        @Override
        public void onFilterApplied(int adapterPosition, long groupId, FilterParam cameraItem, EffectInfo filterItem, long faceId) {
            listenerCalls.add("onFilterApplied");
        }

        @Override
        public void onCurrentFilter(long groupId, EffectInfo filterItem) {
            listenerCalls.add("onCurrentFilter");
        }

        @Override
        public void onGroupClick(int position) {
            listenerCalls.add("onGroupClick");
        }
    };

    private FilterAdapter adapter;
    private GroupFilterItem row;
    private LockableFilterHolder holder;

    @Before
    public void setUp() {
        AppContainer.initialize(RuntimeEnvironment.getApplication());
        EventBus.getInstance().register("HideSettingContentEvent", hideListener);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        EffectInfo lips = new EffectInfo();
        lips.id = 201L;
        lips.setDisplayName("Lips");
        lips.local = true;
        FilterGroup group = new FilterGroup();
        group.groupId = 2L;
        group.setItems(Collections.singletonList(lips));
        HashMap<Long, Long> selections = new HashMap<>();
        HashMap<Long, Long> children = new HashMap<>();
        children.put(201L, 2011L);

        adapter = new FilterAdapter(activity, listener);
        adapter.setFilterPolicy(new FilterPolicy() {
            @Override
            public boolean isOriginalStyle() {
                return originalStyle;
            }
        });
        adapter.setFilterContent("http://127.0.0.1/filters/", 2L, group, selections, children);
        row = new GroupFilterItem(lips, new ArrayList<EffectInfo>());
        adapter.setFilterList(Collections.singletonList(row));

        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        holder = adapter.createGroupHolder(container, 0);
        container.addView(holder.itemView);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unregister("HideSettingContentEvent", hideListener);
    }

    @Test
    public void lockedRowIgnoresTouchUntilTheLooksIsGone() {
        originalStyle = true;
        adapter.bindGroupHolder(holder, 0, row);
        listenerCalls.clear();

        assertFalse(holder.contentLayout.isEnabled());
        assertFalse(holder.itemView.isEnabled());
        assertEquals(R.drawable.ic_filter_lock_w, shadowOf(holder.iconView.getDrawable()).getCreatedFromResId());
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.text_disable),
                holder.nameText.getCurrentTextColor());

        touch(holder.contentLayout);
        assertTrue(events.isEmpty());
        assertTrue(listenerCalls.isEmpty());

        originalStyle = false;
        adapter.bindGroupHolder(holder, 0, row);
        listenerCalls.clear();
        assertTrue(holder.contentLayout.isEnabled());
        assertEquals(R.drawable.ic_beauty_makeup_w, shadowOf(holder.iconView.getDrawable()).getCreatedFromResId());

        touch(holder.contentLayout);
        assertEquals(Collections.singletonList("HideSettingContentEvent"), events);
        assertEquals(Collections.singletonList("setEditMode false"), listenerCalls);
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
