package com.zentetec.pirateship.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.zentetec.pirateship.AppApplication;
import com.zentetec.pirateship.R;
import com.zentetec.pirateship.TestSupport;
import com.zentetec.pirateship.activity.ChargeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity login;

    @Before
    public void setUp() {
        AppServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        login = Robolectric.setupActivity(LoginActivity.class);
    }

    private void loginWith(String id, String pwd) {
        login.idEdit.setText(id);
        login.pwdEdit.setText(pwd);
        login.findViewById(R.id.loginLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emailLoginSavesLoginAndOpensChargeScreen() {
        String email = "login" + System.nanoTime() + "@mail.example";
        String token = AppServer.start().addUser(email, "pw1234", "l" + System.nanoTime() % 100000000, "", 0);

        loginWith(email, "pw1234");

        TestSupport.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(ChargeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(token, AppApplication.prefs.getString("token", ""));
        assertEquals(email, AppApplication.prefs.getString("id", ""));
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreToldAndNothingIsSaved() {
        loginWith("", "pw1234");
        assertEquals("아이디를 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        loginWith("demo@example.com", "");
        assertEquals("비밀번호를 입력해 주세요.", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        loginWith("demo@example.com", "wrong-password");

        TestSupport.await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("아이디 혹은 비밀번호가 잘못되었습니다.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", AppApplication.prefs.getString("token", ""));
    }
}
