package com.lemon.faceu.plugin.camera.preview;

import android.Manifest;
import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lemon.faceu.common.core.AppContainer;
import com.lemon.faceu.common.event.ReqResetCameraAllEvent;
import com.lemon.faceu.common.event.ShowAdjustBarEvent;
import com.lemon.faceu.sdk.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CuteCameraFragmentTest {

    public static class OpeningFragment extends CuteCameraFragment {
        int openings;

        @Override
        protected void onCameraOpening() {
            openings++;
        }
    }

    private OpeningFragment fragment;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AppContainer.initialize(app);
        AppContainer.getInstance().loadLastLoginInfo();
        AppContainer.getInstance().setForeground(true);
        com.lm.camerabase.base.CameraBase.init(app);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new OpeningFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
    }

    @Test
    public void shownPageRequestsTheCameraOpen() {
        assertEquals(1, fragment.openings);
    }

    @Test
    public void resetRequestOnTheBusReleasesTheCameraView() {
        assertTrue(fragment.mFuCameraView != null);
        assertEquals(1, fragment.mGpuImageContainer.getChildCount());
        EventBus.getInstance().post(new ReqResetCameraAllEvent());
        assertNull(fragment.mFuCameraView);
        assertEquals(0, fragment.mGpuImageContainer.getChildCount());
    }

    @Test
    public void effectTipShowsItsTextThenFadesOut() {
        fragment.onFilterTipShow("Open your mouth", 1.5f);
        ShadowLooper.idleMainLooper();
        assertEquals("Open your mouth", fragment.mOpenMouthText.getText().toString());
        assertEquals(View.VISIBLE, fragment.mOpenMouthText.getVisibility());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, fragment.mOpenMouthText.getVisibility());
    }

    @Test
    public void adjustBarRaisesTheTipByHalfItsHeight() {
        ShowAdjustBarEvent event = new ShowAdjustBarEvent();
        event.visible = true;
        event.progress = 400;
        EventBus.getInstance().post(event);
        assertEquals(-200f, fragment.mOpenMouthText.getTranslationY(), 0f);
        assertEquals(-200f, fragment.mOpenMouthIcon.getTranslationY(), 0f);
        event.visible = false;
        EventBus.getInstance().post(event);
        assertTrue(fragment.mOpenMouthText.getTranslationY() == 0f);
    }
}
