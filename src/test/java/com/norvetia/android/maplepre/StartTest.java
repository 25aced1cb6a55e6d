/*
 * Robolectric tests of the app's first two screens, run by advancing the paused main looper by
 * hand so delayed work is released on demand. The splash screen shows version 1.0 and opens the
 * login screen once three seconds of looper time pass, but opens nothing if it is left with back
 * first. The login screen refuses a sign-in with no user name: it shows a field error and a toast,
 * and no token request reaches the server.
 */
package com.norvetia.android.maplepre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import com.norvetia.android.maplepre.activities.LoginActivity;
import com.norvetia.android.maplepre.activities.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class StartTest extends AppTestBase {

    @Test
    public void splashShowsVersionThenOpensLogin() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals("1.0", ((TextView) splash.findViewById(R.id.current_version)).getText().toString());
        // Nothing has started before the looper moves on, so the login screen is opened by delayed
        // work and not during setup.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // left with back before the three seconds pass
        ActivityController<SplashScreen> left = Robolectric.buildActivity(SplashScreen.class).setup();
        left.get().onBackPressed();
        // The activity is taken through pause, stop and destroy before the delay runs out, so the
        // check below shows that nothing started after back.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void loginWithoutUserNameShowsTheFieldErrorAndSendsNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.editText_password, "pass1");
        tap(login.findViewById(R.id.button_signIn));
        assertEquals("You need to enter a User Name",
                ((TextInputLayout) login.findViewById(R.id.usernameWrapper)).getError().toString());
        assertEquals("Please enter user name", lastToast());
        // No token request was recorded, so the empty-name check ends the sign-in before anything
        // is sent.
        assertTrue(server.records("tokens").isEmpty());
    }
}
