package com.cydatra.fiery;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.cydatra.fiery.activities.LoginActivity;
import com.cydatra.fiery.activities.TransitionActivity;

public class StartTest extends AppTestCase {

    @Test
    public void freshStartReachesLogin() {
        Robolectric.buildActivity(TransitionActivity.class).setup();
        next(LoginActivity.class);
    }
}
