package com.garmenia.muniu.doctor.ui;

import com.garmenia.muniu.doctor.AppTestBase;
import com.garmenia.muniu.doctor.ui.login.LoginByVerfyActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class StartUpTest extends AppTestBase {
    @Test
    public void newUserLandsOnSmsLogin() {
        LoginByVerfyActivity login = startApp(LoginByVerfyActivity.class);
        assertNotNull(login);
    }
}
