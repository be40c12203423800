/*
 * Robolectric tests for profile loading and saving, the location-updater and reminder services,
 * and the about screen. Each test registers a fresh user with newUser, which also starts the
 * server and sets the device position, then logs in and follows the intent that started
 * HomeActivity. Services do not start by themselves here: service() pulls started-service intents
 * from HomeActivity until it finds the wanted class, then creates and starts it. Effects are
 * checked from outside, with foundAt querying the server's donor search and with the main looper's
 * clock advanced to let notifications post.
 */
package lanrilio.blooddonorhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import host.Gallery;
import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


import Helper.AppConstant;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Used both to register and to place the device, so a new user starts where the device is.
     */
    private static final double LAT = 51.5074, LNG = -0.1278;

    private static String newUser(String name) {
        // Called by each test that registers a user, so each of those starts with the server up
        // and the device placed.
        Host.startServer();
        Host.locate(LAT, LNG);
        // The email is unique per call; the name is passed through as given, so tests that search
        // by name pass a name from Host.unique.
        String email = Host.unique("donor") + "@mail.test";
        Host.register(name, email, 2, LAT, LNG);
        return email;
    }

    private static HomeActivity home(Activity login) {
        Intent intent = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private static Activity fromDrawer(HomeActivity home, int item, Class<? extends Activity> screen) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(item));
        // Builds the screen from the intent the drawer selection started.
        return Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static ProfileActivity profile(HomeActivity home) {
        ProfileActivity p = (ProfileActivity) fromDrawer(home, R.id.nav_profile, ProfileActivity.class);
        // The mobile field fills only once the profile has loaded from the server.
        Host.waitFor(() -> text(p, R.id.txtUserMobile).length() > 0);
        return p;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static <T extends Service> T service(HomeActivity home, Class<T> type) {
        Intent intent;
        // Each call removes one intent, so services skipped on the way are gone for later calls.
        while ((intent = shadowOf(home).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                // Start flags 0 and start id 1.
                return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
            }
        }
        // Thrown when HomeActivity started no service of that class.
        throw new AssertionError(type + " not started");
    }

    private static void move(HomeActivity home, double lat, double lng) {
        LocationManager lm = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        // Both GPS and network providers report the same fix, so a listener on either sees the
        // move.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location moved = new Location(provider);
            moved.setLatitude(lat);
            moved.setLongitude(lng);
            moved.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(moved);
        }
        // Runs whatever the listeners posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Another user's donor search (blood group O+, within 1 km of the place) finds this name. */
    private static boolean foundAt(String name, double lat, double lng) {
        // Searches as a user id no test registers, within a distance range of 1.
        return Host.api(AppConstant.SearchedAPI, "{\"UserId\":99999,\"BloodGroup\":2,\"DistanceRange\":1,\"Latitude\":"
                + lat + ",\"Longitude\":" + lng + "}").contains(name);
    }

    private static View button(Activity a, String label) {
        ArrayList<View> found = new ArrayList<>();
        // Finds views by their shown text; if none match, found.get(0) throws.
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static void save(ProfileActivity p, String toast) {
        // Clearing first keeps an earlier toast with the same text from ending the wait.
        ShadowToast.reset();
        button(p, "Save").performClick();
        Host.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int picture(ImageView view) {
        Drawable d = view.getDrawable();
        // Returns 0 for anything that is not a bitmap, such as a placeholder.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    /** Picasso hands the picture over when the clock moves. */
    private static void pictureFromServer(ImageView view) {
        Host.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return picture(view) == 7;
        });
    }

    @Test
    public void profileIsLoadedEditedWithAPictureAndSaved() throws Exception {
        String email = newUser("Pat Lee");
        HomeActivity home = home(Host.logIn(email, "secret1"));
        ProfileActivity p = profile(home);
        Spinner group = p.findViewById(R.id.spinnerBloodGroup);
        assertEquals("Pat Lee", text(p, R.id.lblUserName));
        assertEquals(email, text(p, R.id.txtUserEmail));
        // Position 2 matches the blood group given at registration.
        assertEquals(2, group.getSelectedItemPosition());
        assertEquals("9876543210", text(p, R.id.txtUserMobile));
        assertEquals("01/01/2026", text(p, R.id.txtUserLastDonatedOn));

        File picture = Gallery.hold();
        ImageView shown = p.findViewById(R.id.profilePic_round);
        Drawable before = shown.getDrawable();
        // Tapping the picture starts a pick intent, and the result hands back an image URI.
        shown.performClick();
        Intent pick = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The shown drawable is replaced as soon as the result arrives, before any save.
        assertNotSame(before, shown.getDrawable());

        ((EditText) p.findViewById(R.id.txtUserMobile)).setText("5551234");
        group.setSelection(4);
        ((EditText) p.findViewById(R.id.txtUserLastDonatedOn)).setText("02/03/2026");
        save(p, "Profile Updated Successfully");
        // Cancel after saving only closes the screen.
        button(p, "Cancel").performClick();
        assertTrue(p.isFinishing());

        // A second profile screen proves the edits came back from the server.
        ProfileActivity again = profile(home);
        assertEquals("5551234", text(again, R.id.txtUserMobile));
        assertEquals(4, ((Spinner) again.findViewById(R.id.spinnerBloodGroup)).getSelectedItemPosition());
        assertEquals("02/03/2026", text(again, R.id.txtUserLastDonatedOn));
        pictureFromServer((ImageView) again.findViewById(R.id.profilePic_round));

        // A new log-in shows the saved name upper-cased in the drawer header, along with the saved
        // picture.
        NavigationView nav = home(Host.logIn(email, "secret1")).findViewById(R.id.nav_view);
        assertEquals("PAT LEE", ((TextView) nav.findViewById(R.id.lblUserName)).getText().toString());
        pictureFromServer((ImageView) nav.findViewById(R.id.profilePic_round));
    }

    @Test
    public void savingWithoutAPictureSendsTheFormAndARejectedSaveIsReported() {
        HomeActivity home = home(Host.logIn(newUser("Lou Dee"), "secret1"));
        ProfileActivity p = profile(home);
        ((EditText) p.findViewById(R.id.txtUserMobile)).setText("5550000");
        save(p, "Profile Updated Successfully");
        ((Spinner) p.findViewById(R.id.spinnerBloodGroup)).setSelection(0);
        // Saving with spinner position 0 is reported as not updated, and the reopened profile
        // keeps the earlier accepted values.
        save(p, "Profile Not Updated Successfully");
        ProfileActivity again = profile(home);
        assertEquals("5550000", text(again, R.id.txtUserMobile));
        assertEquals(2, ((Spinner) again.findViewById(R.id.spinnerBloodGroup)).getSelectedItemPosition());
    }

    @Test
    public void locationUpdaterSendsTheDevicesPlaceAtStartAndOnEachChange() {
        String name = Host.unique("Sam");
        LogInActivity login = Host.logIn(newUser(name), "secret1");
        // The device is moved after log-in but before HomeActivity starts, so the updater's first
        // report carries the new place.
        Host.locate(48.8566, 2.3522);
        HomeActivity home = home(login);
        service(home, LocationUpdater.class);
        Host.waitFor(() -> foundAt(name, 48.8566, 2.3522));
        // The registration place no longer finds the user.
        assertFalse(foundAt(name, LAT, LNG));

        // A later fix is sent as well.
        move(home, 52.52, 13.405);
        Host.waitFor(() -> foundAt(name, 52.52, 13.405));
    }

    @Test
    public void nothingIsSentForAGuest() {
        Host.startServer();
        Host.locate(LAT, LNG);
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The log-in screen is a tab hosted in MainTabActivity.
        Activity login = tabs.getLocalActivityManager().getActivity("login");
        login.findViewById(R.id.GuestLogin).performClick();
        HomeActivity home = home(login);
        List<Runnable> sent = new ArrayList<>();
        // AsyncTasks are collected rather than run, so any request the updater tries to send ends
        // up in the list.
        ShadowPausedAsyncTask.overrideExecutor(sent::add);
        service(home, LocationUpdater.class);
        shadowOf(Looper.getMainLooper()).idle();
        move(home, 52.52, 13.405);
        // The guest's position is still recorded in the static field, yet no task was queued.
        assertEquals(52.52, LocationUpdater.lat, 1e-9);
        assertTrue(sent.isEmpty());
    }

    @Test
    public void reminderIsPostedAtOnceThenNotAgainWithinTheHour() {
        HomeActivity home = home(Host.logIn(newUser("Kim Ode"), "secret1"));
        // With no active network, the reminder is due.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        service(home, CheckTimeService.class);
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The reminder uses notification id 1, and its tap opens the system settings.
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("We have not received updated location", shadowOf(n).getContentTitle().toString());
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(n.contentIntent).getSavedIntent().getAction());
        nm.cancelAll();
        // After the reminder is cleared, ten more minutes pass without it being posted again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void noReminderWhileNetworkAndGpsAreOnButOneWhenGpsIsOff() {
        HomeActivity home = home(Host.logIn(newUser("Joe Fay"), "secret1"));
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        service(home, CheckTimeService.class);
        // Thirty seconds with network and GPS on bring no reminder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(0, shadowOf(nm).size());

        LocationManager lm = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // A second start, with start id 2, runs the check again after GPS is turned off.
        Robolectric.buildService(CheckTimeService.class).create().startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void aPictureGoneBeforeSavingLeavesTheFormSavedAndAnUnreachableServerIsReported() throws Exception {
        HomeActivity home = home(Host.logIn(newUser("Val Orr"), "secret1"));
        ProfileActivity p = profile(home);
        File picture = Gallery.hold();
        p.findViewById(R.id.profilePic_round).performClick();
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
        // The picked file is deleted so the save finds no picture.
        assertTrue(picture.delete());
        ((EditText) p.findViewById(R.id.txtUserMobile)).setText("5557777");
        // The form fields are still saved without the picture.
        save(p, "Profile Updated Successfully");
        assertEquals("5557777", text(profile(home), R.id.txtUserMobile));

        String api = AppConstant.BaseURL;
        AppConstant.BaseURL = "http://127.0.0.1:1/api/";
        try {
            save(p, "Profile Not Updated Successfully");
        } finally {
            // Restored in finally so later tests reach the server.
            AppConstant.BaseURL = api;
        }
    }

    @Test
    public void destroyedServicesStopRemindingAndListening() {
        Host.locate(LAT, LNG);
        Context app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ServiceController<LocationUpdater> updater = Robolectric.buildService(LocationUpdater.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Starting the updater registers a location listener once the main looper runs.
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        updater.destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Destroyed right after starting, the reminder service posts nothing even with no network.
        Robolectric.buildService(CheckTimeService.class).create().startCommand(0, 1).destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void aboutUsOpensFromTheDrawer() {
        HomeActivity home = home(Host.logIn(newUser("Ann Bay"), "secret1"));
        Activity about = fromDrawer(home, R.id.nav_about_us, AboutUsActivity.class);
        // The about screen opened from the drawer shows its version and description text.
        assertEquals("Version 1.0", text(about, R.id.txtAboutVersion));
        assertTrue(text(about, R.id.txtAboutText).startsWith("Find blood donors and donation camps near you"));
    }
}
