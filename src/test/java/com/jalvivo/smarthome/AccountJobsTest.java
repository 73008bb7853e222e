package com.jalvivo.smarthome;

import android.widget.TextView;

import com.jalvivo.smarthome.screens.HomeScreen;
import com.jalvivo.smarthome.screens.LoginScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.jalvivo.smarthome.AppRun.CLOUD;
import static com.jalvivo.smarthome.AppRun.click;
import static com.jalvivo.smarthome.AppRun.type;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void loginShowsTheUserInTheDrawerAndOpensHome() {
        String email = AppRun.unique("ann") + "@home.test";
        CLOUD.addAccount("Ann", email, "secret1");
        AppRun app = new AppRun().start();
        LoginScreen login = app.waitForScreen(LoginScreen.class);
        type(login.getView(), R.id.email_et, email);
        type(login.getView(), R.id.pass_et, "secret1");
        click(app.find(R.id.login_btn));
        app.waitForScreen(HomeScreen.class);
        assertEquals("Ann", ((TextView) app.activity.findViewById(R.id.name_user)).getText().toString());
        assertEquals(email, ((TextView) app.activity.findViewById(R.id.mail_user)).getText().toString());
    }
}
