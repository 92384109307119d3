/*
 * Robolectric smoke test: after TestServer.fresh(), the running application must be
 * DoctorApplication, AppHost.launch must open LoginActivity as the first screen, and that screen's
 * views must show the text 登录.
 */
package com.evrinix.doctor;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evrinix.doctor.testsupport.TestServer;
import com.evrinix.doctor.ui.account.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsTheApplicationAndShowsTheLoginScreen() throws Exception {
        TestServer.fresh();
        assertTrue(RuntimeEnvironment.getApplication() instanceof DoctorApplication);
        Activity first = AppHost.launch();
        assertTrue(first instanceof LoginActivity);
        // Looks the text up anywhere under the decor view, not in a given view.
        assertTrue(AppHost.shownTexts(first.getWindow().getDecorView()).contains("登录"));
    }
}
