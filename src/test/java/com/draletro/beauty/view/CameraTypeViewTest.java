package com.draletro.beauty.view;

import android.os.Looper;

import com.lemon.faceu.common.core.AppContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera type strip reports each type change to its listener and keeps the selected position.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTypeViewTest {

    @Before
    public void setUp() {
        // Robolectric gives each test a new application, so the container is initialised for every
        // test.
        AppContainer.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void reportsTypeChanges() {
        CameraTypeView strip = new CameraTypeView(RuntimeEnvironment.getApplication());
        final List<Integer> types = new ArrayList<>();
        strip.setChooseCameraTypeLsn(new CameraTypeView.OnCameraTypeChangeListener() {
            @Override
            public void onCameraTypeChanged(int type) {
                types.add(type);
            }
        });
        assertEquals(1, strip.getCurrentPosition());

        strip.scrollToPosition(0);
        // Idling lets the scroll's posted work run before the next scroll.
        shadowOf(Looper.getMainLooper()).idle();
        strip.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();

        // Position 0 reports type -1 and position 1 reports type 0. The starting position 1
        // reports nothing until the strip scrolls back to it.
        assertEquals(Arrays.asList(-1, 0), types);
        assertEquals(1, strip.getCurrentPosition());
    }
}
