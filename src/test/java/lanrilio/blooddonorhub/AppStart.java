/*
 * Runs the app's start as one Robolectric test and prints what a user would see first. The API
 * server is started and its address printed, and the device is placed at fixed coordinates.
 * MainTabActivity is then built, and the main looper is drained. Only after that is the current
 * tab's activity looked up through the LocalActivityManager and its visible views printed depth
 * first.
 */
package lanrilio.blooddonorhub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on this host (README's start command): the web API stand-in, the device at a place,
 * then the start screen, printing what its first tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        System.out.println("web API stand-in at " + Host.startServer());
        Host.locate(51.5074, -0.1278);
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Runs the work that setup left queued on the main looper, so the printed views show its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
        Activity first = tabs.getLocalActivityManager().getActivity(tabs.getTabHost().getCurrentTabTag());
        System.out.println("Start screen " + tabs.getTitle() + ", tab " + tabs.getTabHost().getCurrentTabTag()
                + " (" + first.getClass().getSimpleName() + "):");
        print(first.getWindow().getDecorView());
    }

    /**
     * EditText and Button are tested before the plain TextView case because both are TextView
     * subclasses and would otherwise print as plain text. An invisible or gone view ends its whole
     * subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            System.out.println("  field: " + ((EditText) view).getHint());
        } else if (view instanceof Button) {
            System.out.println("  button: " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
