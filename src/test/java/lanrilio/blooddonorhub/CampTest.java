/*
 * Robolectric tests of the blood donation camp screens, run against the API server that @Before
 * starts. Accounts are registered and camps posted straight to the API through Host, all at the
 * LAT/LNG town. The device is placed there before each login, so the app's searches around the
 * device find them. Details screens are reached the way the app reaches them: through the home
 * map's info window, or through a NotiAlert of type "4" whose OK button starts
 * CampDetailsActivity. Helpers read the details tabs' fragments and the map's markers to check
 * what a user sees.
 */
package lanrilio.blooddonorhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonParser;

import Helper.AppConstant;

import host.DeviceGeocoder;
import host.Gallery;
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

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;


@RunWith(RobolectricTestRunner.class)
public class CampTest {
    /**
     * Every account and camp in these tests sits here. The add-camp test geocodes its address 0.01
     * and 0.02 degrees away and checks that the marker lands exactly on that point.
     */
    private static final double LAT = 40.4168, LNG = -3.7038;

    @Before
    public void server() {
        Host.startServer();
    }

    @Test
    public void addCampShowsOnHomeMapAndInItsDetails() throws Exception {
        ActivityController<HomeActivity> homeCtl = home(Host.unique("Maker"));
        HomeActivity home = homeCtl.get();
        home.findViewById(R.id.fab_add_camp).performClick();
        Intent addIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        // Home is paused while the form is open. The new camp's marker is only expected after Home
        // is resumed below.
        homeCtl.pause();
        AddBDCampActivity add = Robolectric.buildActivity(AddBDCampActivity.class, addIntent).setup().get();

        // Submitting the empty form must flag each of the three required fields with its own
        // error.
        add.findViewById(R.id.btnAddCamp).performClick();
        EditText name = add.findViewById(R.id.etCampName), date = add.findViewById(R.id.etCampOn);
        AutoCompleteTextView address = add.findViewById(R.id.autoAddressTextview);
        assertEquals("Enter Camp Name !", name.getError().toString());
        assertEquals("Enter Camp On Date !", date.getError().toString());
        assertEquals("Enter Camp Address !", address.getError().toString());

        name.setText("Spring Drive");
        add.findViewById(R.id.imgdatepicker).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's minimum date must fall within the minute before now, so no earlier day can
        // be chosen.
        long min = picker.getDatePicker().getMinDate();
        assertTrue(min <= System.currentTimeMillis() && min > System.currentTimeMillis() - 60000);
        Calendar on = Calendar.getInstance();
        // Nine days ahead stays above the minimum; Calendar rolls the month and year if the day
        // passes a month end.
        on.add(Calendar.DAY_OF_MONTH, 9);
        picker.updateDate(on.get(Calendar.YEAR), on.get(Calendar.MONTH), on.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Calendar months start at 0, so one is added. For example, 5 March 2031 has MONTH 2 and
        // must show as "05/03/2031".
        String day = String.format("%02d/%02d/%04d", on.get(Calendar.DAY_OF_MONTH), on.get(Calendar.MONTH) + 1, on.get(Calendar.YEAR));
        assertEquals(day, date.getText().toString());

        // The geocoder answers this address with a point offset from the town. The position check
        // later proves that the camp stores the geocoded point, not the device's.
        DeviceGeocoder.place("7 Calle Mayor, Madrid", LAT + 0.01, LNG + 0.02);
        address.requestFocus();
        address.setText("calle mayor");
        // Suggestions arrive only after the lookup, so the dropdown is shown and its first entry
        // completed only once the adapter has rows.
        Host.waitFor(() -> address.getAdapter().getCount() > 0);
        address.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        address.setListSelection(0);
        address.performCompletion();
        assertEquals("7 Calle Mayor, Madrid", address.getText().toString());

        Gallery.hold();
        ImageView picture = add.findViewById(R.id.img_CampImage);
        Drawable placeholder = picture.getDrawable();
        picture.performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick is answered as the gallery would answer it, with an image content URI. The form
        // must then swap its placeholder for the chosen picture.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        assertNotSame(placeholder, picture.getDrawable());

        add.findViewById(R.id.btnAddCamp).performClick();
        // The form finishes only after the post's reply. The toast is read right then, before
        // later screens can show others.
        Host.waitFor(add::isFinishing);
        String toast = ShadowToast.getTextOfLatestToast();

        homeCtl.resume();
        Host.waitFor(() -> marker(home, "Spring Drive") != null);
        Marker camp = marker(home, "Spring Drive");
        // Marker titles are comma-separated, with the camp id in the fourth field. The toast ends
        // with the id after "==> ". Both are parsed as doubles, so "42" and "42.0" would compare
        // equal.
        String id = camp.getTitle().split(",")[3];
        assertTrue(toast, toast.startsWith("Added sucessfully Successfully CampId is ==> "));
        assertEquals(Double.parseDouble(id), Double.parseDouble(toast.substring(toast.indexOf("==> ") + 4)), 0);
        assertEquals(LAT + 0.01, camp.getPosition().latitude, 1e-9);
        assertEquals(LNG + 0.02, camp.getPosition().longitude, 1e-9);

        // The camps drawer item widens the circle to 100000 m (100 km), and the new camp must
        // still be found by that search.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_blood_camps));
        Host.waitFor(() -> home.googleMap.circles.get(0).getRadius() == 100000 && marker(home, "Spring Drive") != null);
        home.googleMap.clickInfoWindow(marker(home, "Spring Drive"));
        CampDetailsActivity details = open(shadowOf(home).getNextStartedActivity());
        assertEquals("Spring Drive", text(details, R.id.tv_camp_name));
        // The form's dd/MM/yyyy date shows here as weekday, day, short month and year in US
        // English. For example, 01/12/2030 reads "Sun, 01 Dec 2030", as the message test asserts.
        assertEquals(new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(on.getTime()), text(details, R.id.tvCampOnDate));
        assertEquals("7 Calle Mayor, Madrid", text(details, R.id.txtCampAddress));
        // The creator gets no attend button. Tabs 1 and 2 are the attendee list and the message
        // list, both still empty.
        assertEquals(View.INVISIBLE, details.findViewById(R.id.btnAttend).getVisibility());
        assertEquals("No Interested Attendees Yet", tab(details, 1));
        assertEquals("No Messages(s) Available Yet", tab(details, 2));
        ImageView shown = details.findViewById(R.id.campImage_round);
        // Each poll advances the main looper by 100 ms, because loaded pictures are handed over on
        // the device clock. The loop ends only when the view holds Picasso's own drawable, not a
        // placeholder of another class.
        Host.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown.getDrawable() != null && shown.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
    }

    @Test
    public void addCampAfterRecreateFindsItsAddressAndPostsWithoutAnUnreadablePicture() throws Exception {
        String maker = Host.unique("Maker");
        register(maker);
        logIn(maker);
        // The form is built without a starting intent, after logging in. It is recreated once the
        // date is chosen, so address lookup and posting must work in the recreated instance.
        ActivityController<AddBDCampActivity> ctl = Robolectric.buildActivity(AddBDCampActivity.class).setup();
        ((EditText) ctl.get().findViewById(R.id.etCampName)).setText("Dawn Drive");
        ctl.get().findViewById(R.id.imgdatepicker).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AddBDCampActivity add = ctl.recreate().get();
        AutoCompleteTextView address = add.findViewById(R.id.autoAddressTextview);
        address.setText("9 Dawn Lane");
        add.findViewById(R.id.btnAddCamp).performClick();
        // The geocoder doesn't know this address yet, so submitting is refused with this error on
        // the address field.
        assertEquals("Camp Address not found !", address.getError().toString());

        // Only after the address is placed can the same typed text be resolved when the form is
        // submitted again.
        DeviceGeocoder.place("9 Dawn Lane", LAT, LNG);
        File picture = Gallery.hold();
        add.findViewById(R.id.img_CampImage).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        // The picked picture's file is deleted before posting, so the post must succeed without
        // reading it.
        assertTrue(picture.delete());
        add.findViewById(R.id.btnAddCamp).performClick();
        Host.waitFor(add::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Added sucessfully"));
    }

    @Test
    public void attendeeGoesFromInterestedToConfirmed() {
        // The camp is posted by another account. The user who logs in is therefore not its creator
        // and must see the attend button.
        int camp = camp(register(Host.unique("Maker")), "Harbour Drive");
        String ann = Host.unique("Ann");
        register(ann);
        logIn(ann);
        CampDetailsActivity details = notified(camp);
        Button attend = details.findViewById(R.id.btnAttend);
        assertEquals(View.VISIBLE, attend.getVisibility());
        assertEquals("I'M INTERESTED", attend.getText().toString());
        assertEquals("No Interested Attendees Yet", tab(details, 1));

        attend.performClick();
        // The button changes only after each reply: first to CONFIRM with the user listed as
        // INTERESTED, then hidden once the user is CONFIRMED.
        Host.waitFor(() -> attend.getText().toString().equals("CONFIRM"));
        assertEquals(View.VISIBLE, attend.getVisibility());
        assertEquals(ann + "|INTERESTED|", tab(details, 1));

        attend.performClick();
        Host.waitFor(() -> attend.getVisibility() == View.INVISIBLE);
        assertEquals(ann + "|CONFIRMED|", tab(details, 1));
        // A fresh details screen must also hide the button, so the confirmed state comes from the
        // server and not from the old screen.
        assertEquals(View.INVISIBLE, ((Button) notified(camp).findViewById(R.id.btnAttend)).getVisibility());
    }

    @Test
    public void messageToAttendeesShowsInReopenedDetails() {
        String maker = Host.unique("Maker");
        int camp = camp(register(maker), "River Drive");
        logIn(maker);
        CampDetailsActivity details = notified(camp);
        details.findViewById(R.id.camp_send_Msg_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is prefilled from the camp's name, date and address. camp() posted the date
        // 01/12/2030, which reads "Sun, 01 Dec 2030" here.
        assertEquals("Hi, \nRiver Drive\t is going to be held on \tSun, 01 Dec 2030\tlocation1 Quay Street",
                ((EditText) dialog.findViewById(R.id.evcampMessage)).getText().toString());
        // Both Cancel and the close icon must dismiss the dialog. A fresh dialog is opened before
        // each attempt.
        dialog.findViewById(R.id.campbuttonCancel).performClick();
        assertFalse(dialog.isShowing());
        details.findViewById(R.id.camp_send_Msg_button).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.close_campmsg).performClick();
        assertFalse(dialog.isShowing());

        details.findViewById(R.id.camp_send_Msg_button).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.evcampMessage)).setText("Bring your ID");
        dialog.findViewById(R.id.campbuttonSend).performClick();
        assertFalse(dialog.isShowing());
        // After sending, the details screen is started again. That started intent is opened, and
        // its messages tab must begin with the camp name and the sent text.
        Host.waitFor(() -> Host.opened(details, CampDetailsActivity.class));
        String shown = tab(open(shadowOf(details).getNextStartedActivity()), 2);
        assertTrue(shown, shown.startsWith("River Drive|Bring your ID|"));
    }

    @Test
    public void shareSendsTheCampToFacebook() {
        int camp = camp(register(Host.unique("Maker")), "Hill Drive");
        String bob = Host.unique("Bob");
        register(bob);
        logIn(bob);
        notified(camp).findViewById(R.id.btn_fbShare).performClick();
        // The shared description joins name, address and date with commas and ends in a full stop.
        assertEquals("Hill Drive, 1 Quay Street, Sun, 01 Dec 2030.", ShareDialog.lastShown.getContentDescription());
    }

    /** Registers an account at the camp's town; returns its user id. */
    private static long register(String name) {
        // Every account gets blood group 2 and the town's coordinates. The email is built from the
        // name, and logIn builds it the same way.
        String reply = Host.register(name, name + "@camp.test", 2, LAT, LNG);
        return JsonParser.parseString(reply).getAsJsonObject().get("UserId").getAsLong();
    }

    private static LogInActivity logIn(String name) {
        // The device is moved to the town before each login, so the app's searches after it are
        // centred there.
        Host.locate(LAT, LNG);
        return Host.logIn(name + "@camp.test", "secret1");
    }

    /** A camp another user's device posted; returns its id. */
    private static int camp(long creator, String name) {
        // The camp JSON is URL-encoded into a form field named Data, with CampId 0. The camp's id
        // is read from ReturnData in the reply.
        String data = "{\"CampId\":0,\"CampName\":\"" + name + "\",\"CampOnDate\":\"01/12/2030\",\"CampAddress\":\"1 Quay Street\","
                + "\"CreatedBy\":" + creator + ",\"Latitude\":" + LAT + ",\"Longitude\":" + LNG + ",\"active\":1}";
        String reply = Host.api(AppConstant.UpdateDonationCampAPI, "Data=" + URLEncoder.encode(data, StandardCharsets.UTF_8));
        return JsonParser.parseString(reply).getAsJsonObject().get("ReturnData").getAsInt();
    }

    /** Opens the camp's details as the push notification of type 4 does. */
    private static CampDetailsActivity notified(int camp) {
        // Type "4" carries the camp id in MessageId. Pressing OK on the alert starts the details
        // screen that open() then builds.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), NotiAlert.class).putExtra("Title", "Camp")
                .putExtra("message", "A camp near you").putExtra("Type", "4").putExtra("MessageId", String.valueOf(camp));
        NotiAlert alert = Robolectric.buildActivity(NotiAlert.class, push).setup().get();
        alert.findViewById(R.id.btnOk).performClick();
        return open(shadowOf(alert).getNextStartedActivity());
    }

    private static CampDetailsActivity open(Intent intent) {
        assertEquals(CampDetailsActivity.class.getName(), intent.getComponent().getClassName());
        CampDetailsActivity details = Robolectric.buildActivity(CampDetailsActivity.class, intent).setup().get();
        // Details fill in after the activity is set up. Waiting for a non-empty camp name means
        // callers read a loaded screen.
        Host.waitFor(() -> text(details, R.id.tv_camp_name).length() > 0);
        return details;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What the USER(S) (1) or MESSAGE(S) (2) tab shows: its empty text, or its rows' texts. */
    private static String tab(CampDetailsActivity details, int section) {
        View page = null;
        // Only fragments with a view are considered, matched by their section_number argument. If
        // several match, the last one wins.
        for (Fragment f : details.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getArguments().getInt("section_number") == section) {
                page = f.getView();
            }
        }
        TextView none = page.findViewById(R.id.txtNoItems);
        // A visible "no items" text means the list is empty, and that text is returned instead of
        // rows.
        if (none.getVisibility() == View.VISIBLE) {
            return none.getText().toString();
        }
        ListView list = page.findViewById(R.id.lv_donors_items);
        StringBuilder rows = new StringBuilder();
        // Each row is built through the adapter, and every direct TextView child is appended with
        // a trailing '|'. A row with texts "Ann" and "INTERESTED" yields "Ann|INTERESTED|".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            for (int j = 0; j < row.getChildCount(); j++) {
                if (row.getChildAt(j) instanceof TextView) {
                    rows.append(((TextView) row.getChildAt(j)).getText()).append('|');
                }
            }
        }
        return rows.toString();
    }

    private static Marker marker(HomeActivity home, String camp) {
        for (Marker m : home.googleMap.markers) {
            // Only markers with the snippet "CAMP" count. The title must start with the name plus
            // a comma, so "Spring Drive" does not match "Spring Drive 2".
            if ("CAMP".equals(m.getSnippet()) && m.getTitle().startsWith(camp + ",")) {
                return m;
            }
        }
        return null;
    }

    private static ActivityController<HomeActivity> home(String name) {
        register(name);
        LogInActivity login = logIn(name);
        // HomeActivity is built from the intent the login screen started, as the app opens it.
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    }
}
