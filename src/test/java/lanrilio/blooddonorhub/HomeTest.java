/*
 * Robolectric tests of HomeActivity's map, search dialog, drawer and login prompts, run against
 * the API server. setUp gives each test a latitude of its own and places the device there. It also
 * routes every AsyncTask through one background thread while PENDING counts unfinished tasks;
 * replies() waits for that count to reach zero and follows each action that sends requests.
 * Accounts and camps are created through Host a given number of kilometres north of the device.
 * Checks read the map's markers and circles and the activities started.
 */
package lanrilio.blooddonorhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonParser;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import Helper.AppConstant;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Store page that the rate-us item opens and the share-app item sends as text.
     */
    private static final String PLAY = "https://play.google.com/store/apps/details?id=lanrilio.blooddonorhub";
    /**
     * Every place shares this longitude and differs only by latitude.
     */
    private static final double LNG = 140.0;
    // The app's requests run one after another on a background thread, counted for replies().
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();
    /**
     * Incremented before a task is queued and decremented after it has run, so the count never
     * reads zero while a task is still waiting in the queue.
     */
    private static final AtomicInteger PENDING = new AtomicInteger();
    /**
     * Number of tests set up so far in this run. Test n gets latitude -50 + 4n, so the first three
     * sit at -50, -46 and -42, about 445 km apart, well beyond the 100 km camp circle.
     */
    private static int places;
    private double lat;

    @Before
    public void setUp() {
        Host.startServer();
        // Each test has its own place, far from the others' (the server keeps everyone for the run).
        lat = -50.0 + 4 * places++;
        Host.locate(lat, LNG);
        // Replaces the executor that Robolectric's paused AsyncTask uses. Without this, the tasks'
        // work would not be counted in PENDING.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            PENDING.incrementAndGet();
            BACKGROUND.execute(() -> {
                task.run();
                PENDING.decrementAndGet();
            });
        });
    }

    @Test
    public void openingShowsDonorsAndCampsAround() {
        // Only the other group-1 account at 3 km and the camp at 4 km fall inside the 10000 m
        // circle. The group-2 account is left out by group; the 30 km account and the 40 km camp
        // are left out by distance.
        String me = account("Ann Lee", 1, 0);
        // The user's profile is uploaded with a picture part, which the round profile picture in
        // the drawer later loads.
        Host.upload(AppConstant.UpdateUserProfileAPI, "{\"UserId\":" + id(me) + ",\"BloodGroup\":1}", "pImage");
        account("Ben", 1, 3);
        account("Cal", 2, 3);
        long dee = id(account("Dee", 1, 30));
        camp(dee, "Camp One", "1 Main St", 4);
        camp(dee, "Camp Far", "2 Main St", 40);
        HomeActivity home = open(me);
        assertEquals(10000, home.googleMap.circles.get(0).getRadius(), 0);
        assertEquals(List.of("YOU", "Ben", "Camp One"), names(home));
        assertEquals("A+", marker(home, "YOU").getSnippet());
        assertEquals("ANN LEE", text(home.findViewById(R.id.nav_view), R.id.lblUserName));
        assertEquals("   V 1.0", text(home.getWindow().getDecorView(), R.id.txtVersion));
        ImageView pic = home.findViewById(R.id.profilePic_round);
        Host.waitFor(() -> {
            // Picasso hands over loaded pictures in batches 200 ms apart (on the device's clock).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return pic.getDrawable() != null;
        });
        assertEquals(7, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void searchShowsPickedGroupWithinPickedRadiusThenOffersMessage() {
        String me = account("Ann Lee", 1, 0);
        account("Eve", 3, 15);
        account("Fay", 3, 30);
        account("Gus", 1, 5);
        HomeActivity home = open(me);
        home.findViewById(R.id.fab_search).performClick();
        Dialog search = getLatestDialog();
        // Index 0 in either spinner is its prompt, so the first two searches are refused with a
        // toast and the dialog stays open.
        pick(search, 0, 2);
        assertEquals("Select BloodGroup", getTextOfLatestToast());
        pick(search, 3, 0);
        assertEquals("Select Range", getTextOfLatestToast());
        pick(search, 3, 2);
        // The group at index 3 and the radius at index 2 give a 20000 m circle. Only the group-3
        // account at 15 km matches: the one at 30 km is too far, and the group-1 account at 5 km
        // is the wrong group.
        replies();
        assertFalse(search.isShowing());
        assertEquals(20000, home.googleMap.circles.get(0).getRadius(), 0);
        assertEquals(List.of("YOU", "Eve"), names(home));
        // The prompt counts one donor, and its OK opens a message prefilled with the searched
        // group and radius.
        prompt(1).findViewById(R.id.btnOk).performClick();
        assertEquals("Hi,\nRequired B+ Blood Immediately  Within 20KM", text(getLatestDialog(), R.id.evMessage));
    }

    @Test
    public void messageGoesToExactlyTheDonorsFound() {
        String me = account("Ann Lee", 1, 0);
        long hal = id(account("Hal", 1, 2));
        long ida = id(account("Ida", 1, 4));
        long jon = id(account("Jon", 2, 2));
        HomeActivity home = open(me);
        home.findViewById(R.id.send_Msg_button).performClick();
        Dialog d = getLatestDialog();
        assertEquals("Hi,\nRequired A+ Blood Immediately  Within 10KM", text(d, R.id.evMessage));
        d.findViewById(R.id.buttonSend).performClick();
        replies();
        started(MessageReplyActivity.class, home);
        // The trailing comma keeps an id such as 12 from matching a message whose id is 123.
        String sent = "\"MessageId\":" + MessageReplyActivity.MessageId + ",";
        // The two group-1 accounts within 10 km get the message. The group-2 account at 2 km does
        // not, even though it is nearer.
        assertTrue(inbox(hal).contains(sent) && inbox(ida).contains(sent));
        assertFalse(inbox(jon).contains(sent));
    }

    @Test
    public void drawerItems() {
        String me = account("Ann Lee", 1, 0);
        long kay = id(account("Kay", 1, 2));
        camp(kay, "Near Camp", "3 Elm Rd", 3);
        camp(kay, "Far Camp", "4 Elm Rd", 60);
        HomeActivity home = open(me);
        drawer(home, R.id.nav_donors);
        assertEquals(List.of("YOU", "Kay"), names(home));
        drawer(home, R.id.nav_blood_camps);
        // The camps search uses a 100000 m circle, so the camp 60 km away now shows too, and no
        // donors are listed.
        assertEquals(List.of("YOU", "Near Camp", "Far Camp"), names(home));
        assertEquals(100000, home.googleMap.circles.get(0).getRadius(), 0);
        assertEquals(View.GONE, home.findViewById(R.id.send_Msg_button).getVisibility());
        drawer(home, R.id.nav_messages);
        started(MyMessagesActivity.class, home);
        drawer(home, R.id.nav_profile);
        started(ProfileActivity.class, home);
        drawer(home, R.id.nav_about_us);
        started(AboutUsActivity.class, home);
        drawer(home, R.id.nav_rate_us);
        // next() removes the intent it returns, so each check here reads the activity started by
        // the drawer item just chosen.
        assertEquals(PLAY, next(home).getDataString());
        drawer(home, R.id.nav_share_app);
        assertEquals(PLAY, ((Intent) next(home).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // A Facebook token is set before logout, so the last check shows that logout clears it.
        AccessToken.setCurrentAccessToken(new AccessToken("fb1", "Ann Lee", "ann@fb.example"));
        drawer(home, R.id.nav_logout);
        started(MainTabActivity.class, home);
        assertTrue(home.isFinishing());
        // Logout also removes the stored login reply from the default preferences.
        assertNull(PreferenceManager.getDefaultSharedPreferences(home).getString(AppConstant.LoginRes_KEY, null));
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void markersShowInfoAndCampOpensDetails() {
        String me = account("Ann Lee", 1, 0);
        long lou = id(account("Lou", 1, 2));
        int near = camp(lou, "Red Camp", "5 Elm Rd, Hill", 3);
        int far = camp(lou, "Blue Camp", "6 Oak Rd", 50);
        int comma = camp(lou, "Lee, Ann Camp", "8 Elm Rd", 4);
        HomeActivity home = open(me);
        assertEquals("Lou", text(window(home, "Lou"), R.id.textViewName));
        assertEquals("A+", text(window(home, "Lou"), R.id.textViewBG));
        assertEquals("5 Elm Rd, Hill", text(window(home, "Red Camp"), R.id.Addresscamp));
        assertEquals("A+", text(window(home, "YOU"), R.id.textViewBG));
        home.googleMap.clickInfoWindow(marker(home, "Red Camp"));
        started(CampDetailsActivity.class, home);
        assertEquals(near, CampDetailsActivity.mCampId);
        // names() cuts titles at the first comma, so this camp would be looked up as "Lee". Its
        // marker is taken by position instead: YOU, Lou, Red Camp, then this one, since Blue Camp
        // at 50 km lies outside the 10 km circle.
        Marker lee = home.googleMap.markers.get(3);
        // Despite the comma in its name, the info window must show the full name and the address,
        // and tapping it must open this camp.
        assertEquals("Lee, Ann Camp", text(home.googleMap.showInfoWindow(lee), R.id.textViewName));
        assertEquals("8 Elm Rd", text(home.googleMap.showInfoWindow(lee), R.id.Addresscamp));
        home.googleMap.clickInfoWindow(lee);
        started(CampDetailsActivity.class, home);
        assertEquals(comma, CampDetailsActivity.mCampId);
        // After the drawer's camp search, the info windows and taps go by that search's camps.
        drawer(home, R.id.nav_blood_camps);
        assertEquals("6 Oak Rd", text(window(home, "Blue Camp"), R.id.Addresscamp));
        home.googleMap.clickInfoWindow(marker(home, "Blue Camp"));
        started(CampDetailsActivity.class, home);
        assertEquals(far, CampDetailsActivity.mCampId);
    }

    @Test
    public void addCampButtonOpensTheCampForm() {
        HomeActivity home = open(account("Ann Lee", 1, 0));
        home.findViewById(R.id.fab_add_camp).performClick();
        started(AddBDCampActivity.class, home);
    }

    @Test
    public void backTwiceLeaves() {
        HomeActivity home = open(account("Ann Lee", 1, 0));
        home.onBackPressed();
        // The first back press only warns; the second one finishes Home.
        assertEquals("Tap again to exit", getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void searchPromptIsNotShownAfterLeaving() {
        HomeActivity home = open(account("Ann Lee", 1, 0));
        home.findViewById(R.id.fab_search).performClick();
        Dialog search = getLatestDialog();
        pick(search, 1, 1);
        replies();
        home.onBackPressed();
        home.onBackPressed();
        // Ten seconds is the delay prompt() waits for the found-donors prompt. After leaving, the
        // latest dialog must still be the search dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(search, getLatestDialog());
    }

    @Test
    public void guestSearchesGroupSixAndIsAskedToLogIn() {
        account("Mo", 2, 2);
        camp(id(account("Nia", 6, 2)), "Guest Camp", "7 Elm Rd", 3);
        HomeActivity home = open(null);
        assertEquals("GUEST USER", text(home.findViewById(R.id.nav_view), R.id.lblUserName));
        // As a guest, only the group-6 account and its camp appear, and the group-2 account is
        // left out. The guest's own marker reads "O-".
        assertEquals(List.of("YOU", "Nia", "Guest Camp"), names(home));
        assertEquals("O-", marker(home, "YOU").getSnippet());
        // Each of these guest actions must open the login prompt rather than the screen itself.
        loginPrompt(home, () -> home.googleMap.clickInfoWindow(marker(home, "Guest Camp")));
        loginPrompt(home, () -> home.findViewById(R.id.fab_add_camp).performClick());
        loginPrompt(home, () -> home.findViewById(R.id.send_Msg_button).performClick());
        loginPrompt(home, () -> drawer(home, R.id.nav_profile));
        loginPrompt(home, () -> drawer(home, R.id.nav_messages));
        loginPrompt(home, () -> drawer(home, R.id.nav_logout));
    }

    @Test
    public void emptyResults() {
        HomeActivity home = open(null);
        assertEquals(List.of("YOU"), names(home));
        assertEquals("O-", text(window(home, "YOU"), R.id.textViewBG));
        drawer(home, R.id.nav_blood_camps);
        assertEquals("No Camps Available increase distance to find camps", getTextOfLatestToast());
        home.findViewById(R.id.fab_search).performClick();
        // Spinner indexes 8 and 6 find nobody, so the prompt must report 0 donors.
        pick(getLatestDialog(), 8, 6);
        replies();
        prompt(0);
    }

    /** Opens Home as the app does: logged in from the start screen, or as a guest (email null). */
    private HomeActivity open(String email) {
        Activity from;
        if (email == null) {
            MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
            // The guest path starts from the start screen's login tab, through its GuestLogin
            // button.
            from = tabs.getLocalActivityManager().getActivity("login");
            from.findViewById(R.id.GuestLogin).performClick();
        } else {
            from = Host.logIn(email, "secret1");
        }
        // Home is built from whichever intent the login or guest button started. The method waits
        // for the first searches to be answered before returning.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next(from)).setup().get();
        replies();
        return home;
    }

    /** Waits until the app's requests were answered and their replies handled. */
    private static void replies() {
        // Host.waitFor is given the PENDING count reaching zero, which happens only after every
        // queued task has run.
        Host.waitFor(() -> PENDING.get() == 0);
    }

    private static void drawer(HomeActivity home, int item) {
        // Each drawer choice may send requests, so the method waits for them before callers check
        // the map.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(item));
        replies();
    }

    /** Picks blood group and radius (0: the prompt) in the search dialog and searches. */
    private static void pick(Dialog search, int bloodGroup, int range) {
        ((Spinner) search.findViewById(R.id.spinnerBloodGroup)).setSelection(bloodGroup);
        ((Spinner) search.findViewById(R.id.spinnerRadius)).setSelection(range);
        search.findViewById(R.id.buttonSearches).performClick();
    }

    /** The prompt shown 10 s after a search, telling the donors found. */
    private static Dialog prompt(int found) {
        // The prompt appears 10 seconds after a search, so the main looper is advanced by that
        // much first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Dialog prompt = getLatestDialog();
        assertEquals("We have found " + found + " Donors\nDo you want to send a message to all?", text(prompt, R.id.tvMessage));
        return prompt;
    }

    /** The action shows the login prompt: OK opens the start screen, Cancel closes it. */
    private static void loginPrompt(HomeActivity home, Runnable action) {
        action.run();
        Dialog d = getLatestDialog();
        assertTrue(d.isShowing() && text(d, R.id.tv_Title).startsWith("Login Required"));
        d.findViewById(R.id.btnOk).performClick();
        started(MainTabActivity.class, home);
        d.findViewById(R.id.btnCancel).performClick();
        assertFalse(d.isShowing());
    }

    private static Intent next(Activity activity) {
        // Robolectric removes each started intent as it hands it out, so successive calls see
        // successive activities.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void started(Class<?> screen, Activity from) {
        assertEquals(screen.getName(), next(from).getComponent().getClassName());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }

    private static List<String> names(HomeActivity home) {
        List<String> names = new ArrayList<>();
        for (Marker m : home.googleMap.markers) {
            // The name is the part of the title before its first comma.
            names.add(m.getTitle().split(",")[0]);
        }
        return names;
    }

    private static Marker marker(HomeActivity home, String name) {
        return home.googleMap.markers.get(names(home).indexOf(name));
    }

    private static View window(HomeActivity home, String name) {
        return home.googleMap.showInfoWindow(marker(home, name));
    }

    /** Registers someone km north of the device; returns the email. */
    private String account(String name, int bloodGroup, double km) {
        // Spaces are removed from the name before Host.unique, and the result becomes the local
        // part of the email.
        String email = Host.unique(name.replace(" ", "")) + "@home.example";
        // One degree of latitude is taken as 111.2 km, so an account 3 km north sits about 0.027
        // degrees above the device.
        Host.register(name, email, bloodGroup, lat + km / 111.2, LNG);
        return email;
    }

    private static long id(String email) {
        // The account's id is learned by logging in through the API with the shared password and
        // reading ReturnData.UserId.
        String res = Host.api(AppConstant.LoginAPI, "{\"EmailId\":\"" + email + "\",\"PassWord\":\"secret1\"}");
        return JsonParser.parseString(res).getAsJsonObject().getAsJsonObject("ReturnData").get("UserId").getAsLong();
    }

    private static String inbox(long userId) {
        // Returns the user's messages as raw JSON, which callers search for a message id.
        return Host.api(AppConstant.UserMessagesAPI + "?UserId=" + userId, "{}");
    }

    /** Another user's device adds a camp km north of the device; returns its id. */
    private int camp(long by, String name, String address, double km) {
        // The camp is uploaded with no file part and the date 01/06/2030. Its id comes from the
        // reply's ReturnData.
        return JsonParser.parseString(Host.upload(AppConstant.UpdateDonationCampAPI, "{\"CreatedBy\":" + by + ",\"CampName\":\"" + name
                + "\",\"CampAddress\":\"" + address + "\",\"CampOnDate\":\"01/06/2030\",\"Latitude\":" + (lat + km / 111.2)
                + ",\"Longitude\":" + LNG + "}", null)).getAsJsonObject().get("ReturnData").getAsInt();
    }
}
