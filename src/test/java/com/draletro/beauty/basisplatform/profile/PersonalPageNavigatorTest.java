package com.draletro.beauty.basisplatform.profile;

import android.app.Application;
import android.content.Intent;

import com.lemon.faceu.common.core.AppContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalPageNavigatorTest {

    @Test
    public void ownUidOpensTheOwnHomePageAndAnotherOpensThatUsersPage() {
        Application app = RuntimeEnvironment.getApplication();
        AppContainer.initialize(app);
        // Loads the stored login, whose uid "7107106" is treated as the user's own.
        AppContainer.getInstance().loadLastLoginInfo();

        PersonalPageNavigator.openPersonalPage(app, "7107106", "h5");
        Intent own = shadowOf(app).getNextStartedActivity();
        assertEquals("com.lemon.faceu.MyHomePageActivity", own.getAction());
        assertFalse(own.hasExtra("uid"));

        PersonalPageNavigator.openPersonalPage(app, "42", "h5");
        Intent other = shadowOf(app).getNextStartedActivity();
        assertEquals("com.lemon.faceu.OtherHomePageActivity", other.getAction());
        assertEquals("42", other.getStringExtra("uid"));
        // An activity started from the application context needs NEW_TASK. The mask checks this
        // flag whatever other flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, other.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
