package com.draletro.beauty.uimodule.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * BaseFragment calls each lifecycle moment under two names. This checks that both are reached, and
 * in which order.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    /** Overrides both names of each moment, as the two subclass families do. */
    public static class RecordingFragment extends BaseFragment {
        /**
         * The order of callbacks; it is cleared before each step.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void initView(android.view.View view, Bundle savedInstanceState) {
            calls.add("initView");
        }

        @Override
        protected void onFragmentVisible() {
            calls.add("onFragmentVisible");
            // Recorded before the super call, so the expected lists put onPageShown after it.
            super.onFragmentVisible();
        }

        @Override
        protected void onPageShown() {
            calls.add("onPageShown");
        }

        @Override
        protected void onFragmentInvisible(PageState state) {
            calls.add("onFragmentInvisible " + state);
            // Same order here: the state is recorded before the super call, and onPageChanged
            // follows with the same state.
            super.onFragmentInvisible(state);
        }

        @Override
        protected void onPageChanged(PageState state) {
            calls.add("onPageChanged " + state);
        }

        @Override
        public void onFragmentResult(int requestCode, int resultCode, Bundle data, Bundle options) {
            calls.add("onFragmentResult " + requestCode);
            // Super passes the result on to the Bundle form of onActivityResult, which records the
            // extras.
            super.onFragmentResult(requestCode, resultCode, data, options);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Bundle data, Bundle options) {
            calls.add("onActivityResult " + requestCode + " " + resultCode + " " + data.getString("k"));
        }
    }

    @Test
    public void bothNamesOfVisibleInvisibleAndResultAreReached() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        RecordingFragment fragment = new RecordingFragment();
        // commitNow runs the fragment's start callbacks before the assertion.
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        assertEquals(Arrays.asList("initView", "onFragmentVisible", "onPageShown"), fragment.calls);
        assertTrue(fragment.isFragmentActive());

        fragment.calls.clear();
        controller.pause();
        assertEquals(Arrays.asList("onFragmentInvisible PAUSED", "onPageChanged PAUSED"), fragment.calls);

        fragment.calls.clear();
        controller.resume();
        // Resuming shows the page again. Hiding it then reports HIDDEN rather than PAUSED.
        controller.get().getSupportFragmentManager().beginTransaction().hide(fragment).commitNow();
        assertEquals(Arrays.asList("onFragmentVisible", "onPageShown",
                "onFragmentInvisible HIDDEN", "onPageChanged HIDDEN"), fragment.calls);

        fragment.calls.clear();
        // This is the framework's Intent form. The expected -1 is Activity.RESULT_OK and "v" is
        // the extra under "k".
        fragment.onActivityResult(291, Activity.RESULT_OK, new Intent().putExtra("k", "v"));
        assertEquals(Arrays.asList("onFragmentResult 291", "onActivityResult 291 -1 v"), fragment.calls);
    }
}
