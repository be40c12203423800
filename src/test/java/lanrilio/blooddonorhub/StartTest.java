/*
 * Checks that the start screen hosts a LogInActivity under the "login" tab and a SignupActivity
 * under "signup", and that the location given to Host reaches LogInActivity.dbl_latitude and
 * SignupActivity.dbl_longitude.
 */
package lanrilio.blooddonorhub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.LocalActivityManager;
import android.os.Looper;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startScreenHostsLogInAndSignUp() {
        Host.startServer();
        Host.locate(51.5074, -0.1278);
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        tabs.getTabHost().setCurrentTabByTag("signup");
        // Lets queued main-thread work finish before the tab activities and their static
        // coordinates are read.
        shadowOf(Looper.getMainLooper()).idle();
        LocalActivityManager children = tabs.getLocalActivityManager();
        assertTrue(children.getActivity("login") instanceof LogInActivity);
        assertTrue(children.getActivity("signup") instanceof SignupActivity);
        assertTrue(LogInActivity.dbl_latitude == 51.5074 && SignupActivity.dbl_longitude == -0.1278);
    }
}
