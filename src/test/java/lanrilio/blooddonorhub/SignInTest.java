/*
 * Robolectric tests that drive the app's log-in, sign-up, Facebook and Google sign-in and
 * additional-info screens against the server that Host starts. They check the field errors and
 * toasts shown, the login saved under "LoginRes" and what the server holds afterwards. setUp
 * starts the server and sets the device location before each test. Tests that need an unknown
 * location call Host.locate(0, 0) and expect the NO_FIX toast, and some take the network away only
 * while a screen is being built. Screens come from MainTabActivity's tabs or from the intent a
 * screen started, and server state is read back through Host.api with the app's AppConstant
 * endpoints.
 */
package lanrilio.blooddonorhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import Helper.AppConstant;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * The device location for every test; donor() searches around this same point, and coordinates
     * the server stored are compared to it within 1e-9.
     */
    private static final double LAT = 48.8566, LNG = 2.3522;
    /**
     * The toast expected when a screen acts while Host reports the location as (0, 0).
     */
    private static final String NO_FIX = "Your location is not known yet. Please turn on location and try again.";

    @Before
    public void setUp() {
        // Runs before each test, so every test begins with a known location; tests that want none
        // call Host.locate(0, 0) afterwards.
        Host.startServer();
        Host.locate(LAT, LNG);
    }

    @Test
    public void logInStoresTheAccountAndOpensHome() {
        String email = Host.unique("ann") + "@mail.com";
        // Registered with coordinates (0, 0), so the later check that the donor sits at LAT shows
        // that logging in sent the device's current location to the server.
        long id = json(Host.register("Ann", email, 2, 0, 0)).get("UserId").getAsLong();
        LogInActivity login = Host.logIn(email, "secret1");
        opened(login, HomeActivity.class);
        assertEquals(id, stored().get("UserId").getAsLong());
        assertEquals("Ann", stored().get("Name").getAsString());
        // The login screen's Device_ID must equal the push id saved under "registration_id" in the
        // "gcm" preferences.
        assertEquals(pushId(), login.Device_ID);
        // donor() fails unless the account turns up in a blood group 2 search around LAT, LNG.
        assertEquals(LAT, donor(id, 2).get("Latitude").getAsDouble(), 1e-9);
    }

    @Test
    public void logInShowsFieldErrorsAndSendsOnlyAWellFormedForm() {
        String email = Host.unique("cy") + "@mail.com";
        Host.register("Cy", email, 4, LAT, LNG);
        Host.locate(0, 0); // no fix yet, and off line while the screen opens
        // The screen is built with no active network, and the network is put back before any
        // click, so only the opening happens off line.
        NetworkInfo online = network(null);
        LogInActivity login = startScreen();
        network(online);
        // Each row holds email, password, the expected email error and the expected password
        // error, where null means no error.
        String[][] forms = {{"", "secret1", "Email is Required!", null}, {"cy.mail.com", "secret1", "Enter Valid Email Id..", null},
                {email, "", null, "Password is Required!"}};
        for (String[] form : forms) {
            logIn(login, form[0], form[1]);
            // LoginAsync shows the progress bar as it starts
            assertEquals(View.INVISIBLE, login.findViewById(R.id.MyprogressBar).getVisibility());
            // Both fields are checked each round; logIn clears old errors first, so a null here
            // means this attempt set none.
            assertEquals(form[2], error(login, R.id.txtEmail));
            assertEquals(form[3], error(login, R.id.txtPassword));
        }
        // A well-formed form while the location is still (0, 0) yields the NO_FIX toast rather
        // than a server answer.
        logIn(login, email, "wrong1");
        assertEquals(NO_FIX, ShadowToast.getTextOfLatestToast());
        Host.locate(LAT, LNG);
        logIn(login, email, "wrong1");
        // The server's answer comes after a background request, so the test polls until the
        // password field gets an error.
        Host.waitFor(() -> error(login, R.id.txtPassword) != null);
        assertEquals("Incorrect password", error(login, R.id.txtPassword));
        assertNull(error(login, R.id.txtEmail));
        // Prefixing "nobody" gives an address the server has not seen.
        logIn(login, "nobody" + email, "secret1");
        Host.waitFor(() -> error(login, R.id.txtEmail) != null);
        assertEquals("Email is not registered", error(login, R.id.txtEmail));
        // None of the failed attempts asked to open another screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        ArrayList<View> recover = new ArrayList<>();
        // The link is found by its visible text; get(0) throws if no view carries that text.
        login.getWindow().getDecorView().findViewsWithText(recover, "Forgot password?", View.FIND_VIEWS_WITH_TEXT);
        recover.get(0).performClick();
        assertEquals("Recover api will come here", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpShowsFormErrorsAndTheServersRefusal() {
        SignupActivity signup = signupTab();
        int[] fields = {R.id.txtName, R.id.txtEmail, R.id.txtPassword, R.id.txtCfrPassword, R.id.txtPhone,
                R.id.txtLastDonatedOn, R.id.tvInvisibleError};
        // Submitting the empty form must flag every field listed above.
        signup.findViewById(R.id.buttonSignUp).performClick();
        for (int field : fields) { // tvInvisibleError holds the spinner's "Blood Group is Required"
            // Each error is cleared after checking, so the checks after the next click see only
            // that click's errors.
            assertTrue(error(signup, field) != null);
            ((TextView) signup.findViewById(field)).setError(null);
        }
        String email = Host.unique("di") + "@mail.com";
        // The passwords differ and the mobile number has nine digits, while name, email and blood
        // group (index 2) are valid.
        fill(signup, "Di", email, "pass12", "pass13", "987654321", 2);
        pickDate(signup, 2025, 0, 2);
        signup.findViewById(R.id.buttonSignUp).performClick();
        assertEquals("Password and Confirm Password Should Match", error(signup, R.id.txtCfrPassword));
        assertEquals("Mobile number should be 10 digits", error(signup, R.id.txtPhone));
        assertNull(error(signup, R.id.txtEmail));
        assertNull(error(signup, R.id.tvInvisibleError));
        // RtnCode 2 from the social-login lookup shows that the refused form created no account on
        // the server.
        assertEquals(2, socialLogin(email));

        // The same email is registered on the server directly, so the next well-formed sign-up
        // must be refused as a duplicate.
        Host.register("Di", email, 1, LAT, LNG);
        fill(signup, "Di", email, "pass12", "pass12", "9876543210", 1);
        signup.findViewById(R.id.buttonSignUp).performClick();
        Host.waitFor(() -> error(signup, R.id.txtEmail) != null);
        assertEquals("Email already registered", error(signup, R.id.txtEmail));
        // The refusal leaves the sign-up screen without starting another one.
        assertNull(shadowOf(signup).getNextStartedActivity());
    }

    @Test
    public void additionalInfoNeedsBloodGroupDateAndTenDigitMobile() {
        String email = Host.unique("ed") + "@mail.com";
        // A Google sign-in with an email the server lacks leads on to the additional-info screen.
        LogInActivity login = signIn(R.id.img_GPLUS, new Intent().putExtra("email", email).putExtra("name", "Ed"));
        NetworkInfo online = network(null);
        // Built from the intent the login screen started, with no network during setup; the
        // network comes back before the first click.
        ActivityController<AdditionalInfoActivity> screen = Robolectric.buildActivity(AdditionalInfoActivity.class,
                opened(login, AdditionalInfoActivity.class)).setup();
        network(online);
        AdditionalInfoActivity info = screen.get();
        info.findViewById(R.id.buttonSubmitInfo).performClick();
        // Runs queued main-thread work before the toast is read.
        idle();
        assertEquals("Blood Group is Required", ShadowToast.getTextOfLatestToast());
        assertEquals("Enter Mobile Number", error(info, R.id.etMobilePhone));
        assertEquals("Last Donated Date is Required!", error(info, R.id.etLastDonatedOn));
        ((EditText) info.findViewById(R.id.etMobilePhone)).setText("12345");
        ((Spinner) info.findViewById(R.id.spinnerBloodGroup)).setSelection(2);
        // Blood group index 2 is selected just above; month 5 here becomes June in the date
        // checked at the end.
        pickDate(info, 2024, 5, 1);
        info.findViewById(R.id.buttonSubmitInfo).performClick();
        assertEquals("Mobile number should be 10 digits", error(info, R.id.etMobilePhone));
        // The five-digit mobile number was refused, so no account exists yet.
        assertEquals(2, socialLogin(email));
        AdditionalInfoActivity turned = screen.recreate().get(); // the field keeps the picked date
        ((EditText) turned.findViewById(R.id.etMobilePhone)).setText("9123456782");
        turned.findViewById(R.id.buttonSubmitInfo).performClick();
        opened(turned, HomeActivity.class);
        // The date picked as (2024, 5, 1) comes back as "01/06/2024".
        assertEquals("01/06/2024", profile(stored().get("UserId").getAsLong()).get("LastDonatedOn").getAsString());
    }

    @Test
    public void guestOpensHomeWithNoStoredLogin() {
        LogInActivity login = startScreen();
        login.findViewById(R.id.GuestLogin).performClick();
        HomeActivity shown = Robolectric.buildActivity(HomeActivity.class, opened(login, HomeActivity.class)).setup().get();
        // A guest login saves nothing under "LoginRes".
        assertNull(storedLogin());
        // With no stored login the home screen names the user "GUEST USER".
        assertEquals("GUEST USER", ((TextView) shown.findViewById(R.id.lblUserName)).getText().toString());
    }

    @Test
    public void facebookSignInRegistersAnUnknownAccountThenReachesHome() {
        // These extras are the ones CallbackManager.onActivityResult reads from the sign-in
        // result: id, name, email and picture.
        Intent account = new Intent().putExtra("id", "4711").putExtra("name", "Fay").putExtra("email", Host.unique("fb") + "@mail.com")
                .putExtra("picture", "https://photos.example/fay.jpg");
        Host.locate(0, 0);
        signIn(R.id.img_FBLogin, account);
        idle();
        assertEquals(NO_FIX, ShadowToast.getTextOfLatestToast());
        Host.locate(LAT, LNG);
        // This result has an id and a name but no email, which the screen answers with the toast
        // below.
        signIn(R.id.img_FBLogin, new Intent().putExtra("id", "4712").putExtra("name", "Flo"));
        idle();
        assertEquals("Could not get your name and email from Facebook.", ShadowToast.getTextOfLatestToast());
        // The third try, with the full account and a known location, reaches the additional-info
        // screen.
        AdditionalInfoActivity info = additionalInfo(signIn(R.id.img_FBLogin, account));
        ((RadioButton) info.findViewById(R.id.no)).setChecked(true);
        // The "no" radio button was checked just above; blood group 5 and date (2024, 11, 1) are
        // submitted, stored as "01/12/2024".
        submitInfo(info, "9123456780", 5, 2024, 11, 1);
        assertEquals(0, AdditionalInfoActivity.UserStatus);
        assertEquals("Fay", stored().get("Name").getAsString());
        assertEquals(pushId(), AdditionalInfoActivity.Device_ID);
        JsonObject profile = profile(stored().get("UserId").getAsLong());
        assertEquals(account.getStringExtra("email"), profile.get("Email").getAsString());
        // The picture extra from the sign-in result is what the server keeps as ProfilePic.
        assertEquals("https://photos.example/fay.jpg", profile.get("ProfilePic").getAsString());
        assertEquals(5, profile.get("BloodGroup").getAsInt());
        assertEquals("01/12/2024", profile.get("LastDonatedOn").getAsString());

        // Now that the account exists, signing in again with it goes straight to the home screen.
        opened(signIn(R.id.img_FBLogin, account), HomeActivity.class);
    }

    @Test
    public void googleSignInRegistersAnUnknownAccountThenReachesHome() {
        String email = Host.unique("gg") + "@mail.com";
        Host.locate(0, 0);
        signIn(R.id.img_GPLUS, new Intent().putExtra("email", email).putExtra("name", "Gus"));
        assertEquals(NO_FIX, ShadowToast.getTextOfLatestToast());
        Host.locate(LAT, LNG);
        // The "photo" extra given here ends up as ProfilePic in the saved login.
        AdditionalInfoActivity info = additionalInfo(signIn(R.id.img_GPLUS,
                new Intent().putExtra("email", email).putExtra("name", "Gus").putExtra("photo", "https://photos.example/gus.jpg")));
        // Blood group index 1 and the date (2024, 0, 5), that is 5 January.
        submitInfo(info, "9123456781", 1, 2024, 0, 5);
        assertEquals("Gus", stored().get("Name").getAsString());
        assertEquals("https://photos.example/gus.jpg", stored().get("ProfilePic").getAsString());
        assertEquals(email, profile(stored().get("UserId").getAsLong()).get("Email").getAsString());

        // This second sign-in leaves out the photo and, as the account now exists, opens home
        // directly.
        opened(signIn(R.id.img_GPLUS, new Intent().putExtra("email", email).putExtra("name", "Gus")), HomeActivity.class);
    }

    @Test
    public void signUpShowsLogInAndTheAccountLogsIn() {
        Host.locate(0, 0);
        // Off line and with no known location while the signup tab is built; the network returns
        // before the first submit.
        NetworkInfo online = network(null);
        SignupActivity signup = signupTab();
        network(online);
        String email = Host.unique("bob") + "@mail.com";
        // The accented name later shows upper-cased on the home screen.
        fill(signup, "José Araújo", email, "pass12", "pass12", "9876543210", 3);
        pickDate(signup, 2025, 2, 14);
        signup.findViewById(R.id.buttonSignUp).performClick();
        // The first submit stops at the NO_FIX toast; the same form is sent again once the
        // location is set.
        assertEquals(NO_FIX, ShadowToast.getTextOfLatestToast());
        Host.locate(LAT, LNG);
        signup.findViewById(R.id.buttonSignUp).performClick();
        // A successful sign-up returns to the tab screen rather than going to home.
        opened(signup, MainTabActivity.class);
        assertEquals("Registration successful", ShadowToast.getTextOfLatestToast());
        assertEquals(pushId(), SignupActivity.Device_ID);

        // The new account logs in with the password chosen at sign-up.
        LogInActivity login = Host.logIn(email, "pass12");
        long id = stored().get("UserId").getAsLong();
        assertEquals(3, profile(id).get("BloodGroup").getAsInt());
        assertEquals("14/03/2025", profile(id).get("LastDonatedOn").getAsString());
        // Found by a search for blood group 3, the spinner index chosen in fill().
        assertEquals(LNG, donor(id, 3).get("Longitude").getAsDouble(), 1e-9);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, opened(login, HomeActivity.class)).setup().get();
        // Queued main-thread work runs before the name label is read.
        idle();
        assertEquals("JOSÉ ARAÚJO", ((TextView) home.findViewById(R.id.lblUserName)).getText().toString());
    }

    /**
     * Taps a sign-in button on a new start screen; the sign-in screen it opens (Facebook's or Google's) answers with
     * this account. The start screen hands such a result to its tab by the tab's id, which Robolectric does not
     * record, so the result goes to the tab directly.
     */
    private static LogInActivity signIn(int button, Intent account) {
        LogInActivity login = startScreen();
        login.findViewById(button).performClick();
        // getNextStartedActivity takes the sign-in request off the shadow's queue, so a later
        // opened() sees only what the login screen starts after the result.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, account);
        return login;
    }

    private static AdditionalInfoActivity additionalInfo(LogInActivity login) {
        // The screen receives the very intent the login screen started, with whatever extras it
        // carried.
        return Robolectric.buildActivity(AdditionalInfoActivity.class, opened(login, AdditionalInfoActivity.class)).setup().get();
    }

    /** Waits for the screen to ask for the next one, and returns that request. */
    private static Intent opened(Activity from, Class<? extends Activity> screen) {
        // The next screen may be requested only after a background answer, so this polls
        // Host.opened before looking.
        Host.waitFor(() -> Host.opened(from, screen));
        Intent next = shadowOf(from).getNextStartedActivity();
        // Started activities are taken in order, so this also fails when the screen asked for some
        // other activity first.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void submitInfo(AdditionalInfoActivity info, String mobile, int group, int year, int month, int day) {
        ((EditText) info.findViewById(R.id.etMobilePhone)).setText(mobile);
        ((Spinner) info.findViewById(R.id.spinnerBloodGroup)).setSelection(group);
        pickDate(info, year, month, day);
        info.findViewById(R.id.buttonSubmitInfo).performClick();
        // Waits until the submit opens the home screen, so callers pass only input that should be
        // accepted.
        opened(info, HomeActivity.class);
    }

    /**
     * Old errors are cleared before the click, so any error read afterwards was set by this
     * attempt.
     */
    private static void logIn(LogInActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.txtEmail)).setError(null);
        ((EditText) login.findViewById(R.id.txtPassword)).setError(null);
        ((EditText) login.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
    }

    /**
     * Turns the field's error into a String, or null when none is set, so assertEquals can compare
     * it with literals.
     */
    private static String error(Activity screen, int field) {
        CharSequence error = ((TextView) screen.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    /** The server's answer code to a social login with this email (2: no such account), once the app's requests are done. */
    private static int socialLogin(String email) {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in order, so this countdown runs only after the
        // tasks already queued there, such as AsyncTasks started with execute(), have ended; the
        // test fails if that takes over 20 seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        try {
            assertTrue(done.await(20, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            // An interrupt while waiting is reported as a test failure.
            throw new AssertionError(e);
        }
        // The email is joined into the JSON body as is, with no escaping.
        return json(Host.api(AppConstant.SocialLoginAPI, "{\"EmailId\":\"" + email + "\"}")).get("RtnCode").getAsInt();
    }

    private static SignupActivity signupTab() {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The signup tab is switched to by its tag and the looper idled before its activity is
        // fetched; startScreen reaches the login tab without switching.
        tabs.getTabHost().setCurrentTabByTag("signup");
        idle();
        return (SignupActivity) tabs.getLocalActivityManager().getActivity("signup");
    }

    private static LogInActivity startScreen() {
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The login tab's activity is reached through the tab host's LocalActivityManager under
        // the id "login".
        return (LogInActivity) tabs.getLocalActivityManager().getActivity("login");
    }

    /**
     * group is a spinner position: fill(..., 3) in the sign-up test later shows as BloodGroup 3 on
     * the server.
     */
    private static void fill(SignupActivity s, String name, String email, String password, String again, String mobile, int group) {
        ((EditText) s.findViewById(R.id.txtName)).setText(name);
        ((EditText) s.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) s.findViewById(R.id.txtPassword)).setText(password);
        ((EditText) s.findViewById(R.id.txtCfrPassword)).setText(again);
        ((EditText) s.findViewById(R.id.txtPhone)).setText(mobile);
        ((Spinner) s.findViewById(R.id.spinnerBloodGroup)).setSelection(group);
    }

    /**
     * DatePicker months count from zero, so (2025, 2, 14) is stored as "14/03/2025".
     */
    private static void pickDate(Activity screen, int year, int month, int day) {
        screen.findViewById(R.id.btndatepicker).performClick();
        // The dialog the click opened is taken as the latest shown; pressing its positive button
        // hands the date to the screen.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static JsonObject donor(long id, int group) {
        // Searches within DistanceRange 1 of LAT, LNG for one blood group, sending UserId 0 with
        // it.
        JsonObject found = json(Host.api(AppConstant.SearchedAPI, "{\"Latitude\":" + LAT + ",\"Longitude\":" + LNG
                + ",\"DistanceRange\":1,\"BloodGroup\":" + group + ",\"UserId\":0}")).getAsJsonObject("ReturnData");
        for (JsonElement d : found.getAsJsonArray("Donors")) {
            if (d.getAsJsonObject().get("UserId").getAsLong() == id) {
                return d.getAsJsonObject();
            }
        }
        // An account outside the range, or with another blood group, ends up here.
        throw new AssertionError("donor " + id + " not found near the device");
    }

    private static JsonObject json(String s) {
        // Fails if the reply is not a JSON object.
        return JsonParser.parseString(s).getAsJsonObject();
    }

    private static String storedLogin() {
        // The login JSON the app saves in default preferences, or null when none is saved, as
        // after a guest login.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("LoginRes", null);
    }

    private static JsonObject stored() {
        return json(storedLogin());
    }

    private static JsonObject profile(long id) {
        // ReturnData of the profile request, with the user id in the query and an empty body.
        return json(Host.api(AppConstant.UserProfileAPI + "?UserId=" + id, "")).getAsJsonObject("ReturnData");
    }

    private static String pushId() {
        // The push id kept under "registration_id" in the "gcm" preferences, or null if none.
        return RuntimeEnvironment.getApplication().getSharedPreferences("gcm", Context.MODE_PRIVATE).getString("registration_id", null);
    }

    /** Takes the device off line (null) or back on; returns the network it had. */
    private static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo had = cm.getActiveNetworkInfo();
        // With null, getActiveNetworkInfo returns null, so the app finds no active network.
        shadowOf(cm).setActiveNetworkInfo(info);
        return had;
    }

    private static void idle() {
        // Runs every task the main looper holds that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
