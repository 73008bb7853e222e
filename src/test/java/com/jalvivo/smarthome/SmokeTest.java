package com.jalvivo.smarthome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(c.get().getCurrentScreen() instanceof com.jalvivo.smarthome.screens.LoginScreen);
    }
}
