package com.draletro.beauty.activity;

import android.view.View;
import android.widget.GridView;

import com.draletro.beauty.data.AppTestSupport;
import com.draletro.beauty.watermark.WaterMarkAdapter;
import com.moru.cdfe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WaterMarkActivityTest extends AppTestSupport {

    /**
     * A fresh cell from the adapter, not a laid-out child, so it reflects the adapter's current
     * choice even before layout.
     */
    private static View cell(WaterMarkActivity activity, int position) {
        GridView grid = (GridView) activity.findViewById(R.id.res_list);
        return grid.getAdapter().getView(position, null, grid);
    }

    /**
     * The index of the one cell, among the first three, that has a background, or -1 if none has
     * one. A second such cell fails the assert.
     */
    private static int chosenShown(WaterMarkActivity activity) {
        int shown = -1;
        for (int i = 0; i < 3; i++) {
            if (cell(activity, i).getBackground() != null) {
                assertEquals(-1, shown);
                shown = i;
            }
        }
        return shown;
    }

    @Test
    public void theChosenWatermarkIsKeptAndShownNextTime() {
        ActivityController<WaterMarkActivity> first = Robolectric.buildActivity(WaterMarkActivity.class).setup();
        assertEquals(3, ((GridView) first.get().findViewById(R.id.res_list)).getAdapter().getCount());
        // none is chosen at first
        assertEquals(0, chosenShown(first.get()));

        GridView grid = (GridView) first.get().findViewById(R.id.res_list);
        // Clicking the child at index 2 must set both the kept id and the shown cell to 2.
        grid.getChildAt(2).performClick();
        assertEquals(2, WaterMarkAdapter.getChosenId());
        assertEquals(2, chosenShown(first.get()));

        first.get().findViewById(R.id.finish_btn).performClick();
        assertTrue(first.get().isFinishing());
        first.destroy();

        // A new activity must show the choice with no click, so the choice is kept outside the
        // first activity.
        ActivityController<WaterMarkActivity> again = Robolectric.buildActivity(WaterMarkActivity.class).setup();
        assertEquals(2, chosenShown(again.get()));
        again.destroy();
    }
}
