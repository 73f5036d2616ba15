package com.application.zomato.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ZomatoAppTest {

    @Test
    public void applicationFromTheManifestStartsAndWiresItself() {
        ZomatoApp app = (ZomatoApp) RuntimeEnvironment.getApplication();
        assertSame(app, ZomatoApp.getInstance());
    }
}
