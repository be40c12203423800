/*
 * Robolectric tests for the message list, reply, share-details, feedback and notification screens.
 * Each test seeds accounts, messages and donor answers through Host's API calls before it drives
 * any activity. seed() starts the server, sets the device position and registers a fresh sender
 * and donor, so no test sees another's messages. Screens are reached the way a user reaches them:
 * log in, follow the intent that started HomeActivity, pick a drawer item, tap a row. Some tests
 * instead set static fields such as MessageReplyActivity.MessageId or AppConstant.BaseURL and then
 * build an activity with no intent, restoring BaseURL in a finally block.
 */
package lanrilio.blooddonorhub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.google.gson.JsonParser;

import host.DeviceGeocoder;
import host.Host;

import java.time.Duration;
import java.util.Arrays;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import Helper.AppConstant;

/** The message screens, from each user's log-in, against the web API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * Names come from Host.unique and ids from the registration replies, so each test works on its
     * own users.
     */
    private String senderName, donorName;
    private long senderId, donorId;

    @Before
    public void seed() {
        // The server and device position must be set before any account is registered or any
        // screen is built.
        Host.startServer();
        Host.locate(51.5074, -0.1278);
        // Clearing this first stops details left by an earlier test from filling a form in this
        // one.
        ShareDetailsActivity.sharedDetails = null; // a static hand-off
        senderName = Host.unique("Sender");
        donorName = Host.unique("Donor");
        // The sender is registered first, but nothing here depends on that order beyond both ids
        // existing before any send.
        senderId = account(senderName);
        donorId = account(donorName);
    }

    private static long account(String name) {
        // Registers at the same coordinates passed to Host.locate, so the device and the account
        // start in one place, and reads the new id from the reply's UserId.
        return id(Host.register(name, name + "@example.org", 2, 51.5074, -0.1278), "UserId");
    }

    private static long id(String reply, String key) {
        // Parses the JSON reply and reads one key as a long; if the key is missing, get returns
        // null and the call throws, failing the test at once.
        return JsonParser.parseString(reply).getAsJsonObject().get(key).getAsLong();
    }

    /** The sender's device messaging the donors found. */
    private long send(String text, long... donors) {
        // Arrays.toString turns the donor ids into a JSON array, for example {5, 9} becomes [5,
        // 9], and the new message id is read from ReturnData.
        return id(Host.api(AppConstant.SendMessageToDonorAPI, "{\"SenderId\":\"" + senderId + "\",\"Message\":\""
                + text + "\",\"UserId\":" + Arrays.toString(donors) + "}"), "ReturnData");
    }

    /** A donor's device answering a message: 1 interested, 2 confirmed. */
    private static void answer(long messageId, long donor, int status) {
        // The status goes in the query string and the body is empty.
        Host.api(AppConstant.DonorStatusAPI + "?messageid=" + messageId + "&userid=" + donor + "&status=" + status, "");
    }

    /** Logs in, picks the drawer's Messages item and returns the loaded screen. */
    private static MyMessagesActivity myMessages(String name) {
        LogInActivity login = Host.logIn(name + "@example.org", "secret1");
        // HomeActivity is built from the intent the log-in screen started, so it receives the same
        // extras the app passes.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Calls the drawer's selection handler directly rather than tapping the menu view; start
        // below then expects the Messages screen.
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_messages));
        MyMessagesActivity screen = start(home, MyMessagesActivity.class);
        // The root layout turns visible once the list has loaded, so the assertions that follow
        // see server data.
        Host.waitFor(() -> screen.findViewById(R.id.myMessageRootLayout).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** Taps a row of the user's Messages screen; returns that message's loaded reply screen. */
    private static MessageReplyActivity replies(String name, int position) {
        MyMessagesActivity screen = myMessages(name);
        ListView list = screen.findViewById(R.id.lv_message);
        // Builds the row view from the adapter and clicks it, passing the position as both
        // position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return loaded(start(screen, MessageReplyActivity.class));
    }

    private static MessageReplyActivity loaded(MessageReplyActivity screen) {
        // The message text is empty until the reply screen has loaded its message.
        Host.waitFor(() -> text(screen, R.id.txtMsg).length() > 0);
        return screen;
    }

    private static <T extends Activity> T start(Activity from, Class<T> type) {
        // Each call takes the next started intent, so calls must follow the order in which screens
        // were opened.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once with both class names if another screen opened.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(Activity a, int position) {
        ListView list = a.findViewById(R.id.lv_message);
        // Builds a fresh row with no view to reuse, so it reflects the adapter's current data
        // without any layout pass.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void myMessagesListsTheSendersRepliesAndTheDonorsResponses() throws Exception {
        // The first message gets an interested answer and the second gets none; the sender's list
        // then shows the second in row 0 with 0 replies and the first in row 1 with 1 reply.
        long first = send("Need O+ blood", donorId);
        answer(first, donorId, 1);
        send("Still need O+ blood", donorId);
        // Uploads a profile picture under the pImage part so the header picture can be checked.
        Host.upload(AppConstant.UpdateUserProfileAPI, "{\"UserId\":" + senderId + ",\"Name\":\"" + senderName + "\",\"BloodGroup\":2}", "pImage");
        MyMessagesActivity screen = myMessages(senderName);
        assertEquals(senderName, text(screen, R.id.lblUserName));
        ImageView image = screen.findViewById(R.id.profilePic_round);
        // Waits until the header shows the uploaded picture rather than a placeholder.
        Host.waitFor(() -> image.getDrawable().getIntrinsicWidth() == 7);
        assertEquals("0 reply(s)", text(row(screen, 0), R.id.tv_msg_count));
        assertEquals("1 reply(s)", text(row(screen, 1), R.id.tv_msg_count));
        assertEquals("Need O+ blood", text(row(screen, 1), R.id.tv_message));
        screen = myMessages(donorName);
        assertEquals(donorName, text(screen, R.id.lblUserName));
        // For the donor, the count column holds a status label instead of a reply count.
        assertEquals("RESPONDED", text(row(screen, 0), R.id.tv_msg_count));
        assertEquals("Need O+ blood", text(replies(donorName, 1), R.id.txtMsg));
        String nobody = Host.unique("Nobody");
        account(nobody);
        // A user with no messages gets the empty-text view, and the list is hidden.
        screen = myMessages(nobody);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textmsg).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lv_message).getVisibility());
    }

    @Test
    public void donorShowsInterestThenConfirms() {
        send("Need O+ blood today", donorId);
        MessageReplyActivity screen = replies(donorName, 0);
        assertEquals("Need O+ blood today", text(screen, R.id.txtMsg));
        assertEquals(senderName, text(screen, R.id.tv_name));
        // Two-digit day and month, a four-digit year, then a time.
        assertTrue(text(screen, R.id.tvMessageDate).matches("\\d\\d/\\d\\d/\\d{4} .*"));
        TextView button = screen.findViewById(R.id.btnShareDetails);
        assertEquals("I'M INTERESTED", button.getText().toString());
        // The first tap records interest and relabels the button; the second confirms and hides
        // it.
        button.performClick();
        Host.waitFor(() -> button.getText().toString().equals("CONFIRM"));
        // The status row is rebuilt from the adapter after each step, so it shows what the screen
        // reloaded.
        assertEquals("INTERESTED", text(row(screen, 0), R.id.tv_satusmsg));
        button.performClick();
        Host.waitFor(() -> button.getVisibility() == View.GONE);
        assertEquals("CONFIRMED", text(row(screen, 0), R.id.tv_satusmsg));
    }

    @Test
    public void senderSharesContactDetailsWithTheDonors() {
        long other = account(Host.unique("Other"));
        // The donor confirms and the other user only shows interest, which the icon checks below
        // tell apart.
        long m = send("Need O+ blood at the clinic", donorId, other);
        answer(m, donorId, 2);
        answer(m, other, 1);
        // Registers a place for the device geocoder, so the address field can suggest it and the
        // saved record can carry its coordinates.
        DeviceGeocoder.place("1 Clinic Road, London", 51.51, -0.12);
        MessageReplyActivity screen = replies(senderName, 0);
        View row = row(screen, 0);
        // Feedback and abuse icons appear on the confirmed donor's row.
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgFeedBack).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgAbuse).getVisibility());
        ListView list = screen.findViewById(R.id.lv_message);
        // Passing the previous row back as the view to reuse checks that the adapter resets the
        // icons on a recycled view, not only on a new one.
        row = list.getAdapter().getView(1, row, list); // the row scrolled onto the interested donor
        assertEquals(View.INVISIBLE, row.findViewById(R.id.imgFeedBack).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.imgAbuse).getVisibility());
        screen.findViewById(R.id.btnShareDetails).performClick();
        ShareDetailsActivity form = start(screen, ShareDetailsActivity.class);
        EditText name = form.findViewById(R.id.etContactName);
        EditText phone = form.findViewById(R.id.etContactPhone);
        AutoCompleteTextView address = form.findViewById(R.id.autoAddressTextview);
        // Submitting an empty form sets an error on all three fields and sends nothing.
        form.findViewById(R.id.btnShareDetails).performClick();
        assertEquals("Enter Contact Name !", name.getError().toString());
        assertEquals("Enter Contact Number !", phone.getError().toString());
        assertEquals("Enter Contact Address !", address.getError().toString());
        name.setText("Ann");
        phone.setText("0123456789");
        address.setText("clinic");
        // Typing part of an address fills the suggestion adapter; the wait covers the lookup
        // finishing.
        Host.waitFor(() -> address.getAdapter().getCount() > 0);
        assertEquals("1 Clinic Road, London", address.getAdapter().getItem(0));
        address.setText("1 Clinic Road, London");
        form.findViewById(R.id.btnShareDetails).performClick();
        // The form finishes only after the server accepted the details.
        Host.waitFor(form::isFinishing);
        assertEquals("Contact details shared successfully", ShadowToast.getTextOfLatestToast());
        String shared = Host.api(AppConstant.MessagesByIdAPI + "?messageid=" + m + "&userid=" + donorId, "");
        // The server's record holds the geocoded coordinates and the sender's id along with the
        // typed fields.
        assertTrue(shared.contains("\"ContactName\":\"Ann\",\"ContactPhone\":\"0123456789\",\"Address\":\"1 Clinic Road, "
                + "London\",\"Latitude\":51.51,\"Longitude\":-0.12,\"UserId\":" + senderId));
        // Rebuilt with no intent, the reply screen still opens a form filled from the details just
        // shared.
        screen = loaded(Robolectric.buildActivity(MessageReplyActivity.class).setup().get());
        screen.findViewById(R.id.btnShareDetails).performClick();
        form = start(screen, ShareDetailsActivity.class);
        assertEquals("Ann", text(form, R.id.etContactName));
        assertEquals("1 Clinic Road, London", text(form, R.id.autoAddressTextview));
    }

    @Test
    public void shareFormOfAnotherMessageStartsEmptyAndSendsNoAddressItCannotFind() {
        long shared = send("Need O+ blood first", donorId), m = send("Need O+ blood again", donorId);
        // Shares details for the first message only, straight through the API.
        Host.api(AppConstant.ShareDonorContactDetailsAPI, "{\"ContactName\":\"Ann\",\"ContactPhone\":\"0123\","
                + "\"Address\":\"1 Clinic Road\",\"UserId\":" + senderId + ",\"MessageId\":" + shared + "}");
        // Row 1 is the older message, the one with shared details, so its form opens filled.
        MessageReplyActivity screen = replies(senderName, 1);
        screen.findViewById(R.id.btnShareDetails).performClick();
        assertEquals("Ann", text(start(screen, ShareDetailsActivity.class), R.id.etContactName));
        // Pointing the reply screen at the other message shows that filled details belong to one
        // message and do not carry over.
        MessageReplyActivity.MessageId = String.valueOf(m);
        screen = loaded(Robolectric.buildActivity(MessageReplyActivity.class).setup().get());
        screen.findViewById(R.id.btnShareDetails).performClick();
        ShareDetailsActivity form = start(screen, ShareDetailsActivity.class);
        EditText name = form.findViewById(R.id.etContactName);
        assertEquals("", name.getText().toString());
        name.setText("Bob");
        ((EditText) form.findViewById(R.id.etContactPhone)).setText("0123456789");
        ((EditText) form.findViewById(R.id.autoAddressTextview)).setText("2 Nowhere Lane");
        // Records how many geocoder lookups have run on the UI thread so far.
        int onUiThread = DeviceGeocoder.onUiThread; // the host's filter suggests on the UI thread
        form.findViewById(R.id.btnShareDetails).performClick();
        Host.waitFor(() -> "Address not found".equals(ShadowToast.getTextOfLatestToast()));
        // The lookup made on submit added none to that count, so it ran off the UI thread.
        assertEquals(onUiThread, DeviceGeocoder.onUiThread);
        assertFalse(form.isFinishing());
        // An address that cannot be found keeps the form open and stores nothing for the message.
        assertFalse(Host.api(AppConstant.MessagesByIdAPI + "?messageid=" + m + "&userid=" + donorId, "").contains("Bob"));
    }

    @Test
    public void aMessageThatFailedToLoadCanStillBeTapped() {
        MessageReplyActivity.MessageId = String.valueOf(send("Need O+ blood", donorId));
        Host.logIn(senderName + "@example.org", "secret1");
        String base = AppConstant.BaseURL;
        // Nothing listens on port 1, so the load fails with a toast instead of data.
        AppConstant.BaseURL = "http://127.0.0.1:1/api/"; // no server there
        MessageReplyActivity screen;
        try {
            screen = Robolectric.buildActivity(MessageReplyActivity.class).setup().get();
            Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            // Restored in finally so later tests reach the server even if the wait fails.
            AppConstant.BaseURL = base;
        }
        // With nothing loaded, both buttons must still act without crashing, and the details
        // button still opens the form.
        screen.findViewById(R.id.btn_fbShare).performClick();
        screen.findViewById(R.id.btnShareDetails).performClick();
        start(screen, ShareDetailsActivity.class);
    }

    @Test
    public void messageKeepsTheSendersPictureOnceCached() {
        String reply = Host.upload(AppConstant.UpdateUserProfileAPI, "{\"UserId\":" + senderId + ",\"Name\":\"" + senderName
                + "\",\"BloodGroup\":2}", "pImage");
        // The stored picture path is read from the upload reply's ReturnData.
        MessageActivity.UserPic = JsonParser.parseString(reply).getAsJsonObject().getAsJsonObject("ReturnData").get("ProfilePic").getAsString();
        MessageActivity.Title = "Blood needed";
        // The screen is built with no intent, so it takes the static picture and title set above.
        Host.logIn(donorName + "@example.org", "secret1");
        for (int i = 0; i < 2; i++) { // the second time from Picasso's cache
            ImageView image = Robolectric.buildActivity(MessageActivity.class).setup().get().findViewById(R.id.profilePic_round);
            Host.waitFor(() -> { // Picasso hands loaded pictures over as the clock moves
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return image.getDrawable().getIntrinsicWidth() == 7;
            });
        }
    }

    @Test
    public void senderRatesDonationsAndReportsAbuse() throws Exception {
        String other = Host.unique("Other"), third = Host.unique("Third");
        long otherId = account(other), thirdId = account(third);
        // All three donors confirm, so each row offers feedback and abuse icons.
        long m = send("Need O+ blood now", donorId, otherId, thirdId);
        answer(m, donorId, 2);
        answer(m, otherId, 2);
        answer(m, thirdId, 2);
        MessageReplyActivity screen = replies(senderName, 0);
        // Rating 4, a note and the donated box produce the DONATED status and a combined text
        // line.
        Dialog feedback = dialog(row(screen, 0), R.id.imgFeedBack);
        ((RatingBar) feedback.findViewById(R.id.DonorRatingBar)).setRating(4);
        ((EditText) feedback.findViewById(R.id.evMessage)).setText("On time & kind");
        ((CheckBox) feedback.findViewById(R.id.chkDonatedBlood)).setChecked(true);
        feedback.findViewById(R.id.btnOk).performClick();
        Host.waitFor(() -> !feedback.isShowing());
        assertEquals("Feedback saved", ShadowToast.getTextOfLatestToast());
        assertEquals("DONATED", text(row(screen, 0), R.id.tv_satusmsg));
        assertEquals("Donated (rated 4/5): On time & kind", text(row(screen, 0), R.id.tv_message));
        // Pressing OK with the box left unchecked records NOT DONATED.
        Dialog notDonated = dialog(row(screen, 1), R.id.imgFeedBack);
        notDonated.findViewById(R.id.btnOk).performClick();
        Host.waitFor(() -> !notDonated.isShowing());
        assertEquals("NOT DONATED", text(row(screen, 1), R.id.tv_satusmsg));
        Dialog abuse = dialog(row(screen, 2), R.id.imgAbuse);
        ((EditText) abuse.findViewById(R.id.evMessage)).setText("Rude");
        ListView list = screen.findViewById(R.id.lv_message);
        abuse.findViewById(R.id.buttonSend).performClick();
        // Polls for up to 1000 × 10 ms, about 10 seconds, until the abuse request has queued work
        // on the main looper, without running that work.
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // Still three rows, because the queued work has not yet run on the UI thread.
        assertEquals(3, list.getAdapter().getCount()); // the list changes when the UI thread is told
        Host.waitFor(() -> !abuse.isShowing());
        assertEquals("Abuse reported", ShadowToast.getTextOfLatestToast());
        // After the report the third donor's row is gone, so row 1 is still the second donor.
        assertEquals(2, ((ListView) screen.findViewById(R.id.lv_message)).getAdapter().getCount());
        assertEquals(other, text(row(screen, 1), R.id.tv_name));
    }

    private static Dialog dialog(View row, int icon) {
        // Tapping the icon shows a dialog, and the latest shown dialog is the one it opened.
        row.findViewById(icon).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void shareOnFacebookCarriesTheContactDetailsOnceShared() {
        long m = send("Need O+ blood tonight", donorId);
        MessageReplyActivity screen = replies(donorName, 0);
        screen.findViewById(R.id.btn_fbShare).performClick();
        // Before details are shared, the share post uses the message as its title and a generic
        // line as its description.
        assertEquals("Need O+ blood tonight", ShareDialog.lastShown.getContentTitle());
        assertEquals("Download the app now for Contact Details..", ShareDialog.lastShown.getContentDescription());
        Host.api(AppConstant.ShareDonorContactDetailsAPI, "{\"ContactName\":\"Ann\",\"ContactPhone\":\"0123\","
                + "\"Address\":\"1 Clinic Road\",\"UserId\":" + senderId + ",\"MessageId\":" + m + "}");
        // Reloaded after sharing, the description lists name, number and address, each on its own
        // line.
        screen = loaded(Robolectric.buildActivity(MessageReplyActivity.class).setup().get());
        screen.findViewById(R.id.btn_fbShare).performClick();
        assertEquals("Name : Ann\nContact Number : 0123\nAddress : 1 Clinic Road\n", ShareDialog.lastShown.getContentDescription());
    }

    private static NotiAlert alert(String type, String id) {
        // Builds the extras a notification hands to NotiAlert; Type picks the screen opened on OK,
        // and MessageId is passed as a string.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotiAlert.class).putExtra("Title", "Blood needed")
                .putExtra("message", "Need O+ blood").putExtra("Type", type).putExtra("MessageId", id)
                .putExtra("UserId", "7").putExtra("UserName", "Ann").putExtra("MessageDate", "01/01/2026 10:00 AM")
                .putExtra("UserProfilePic", "7.png");
        return Robolectric.buildActivity(NotiAlert.class, intent).setup().get();
    }

    @Test
    public void notificationOpensTheScreenOfItsType() {
        long m = send("Need O+ blood here", donorId);
        Host.logIn(donorName + "@example.org", "secret1");
        // Type 0 opens MessageActivity from the extras alone, so the message id need not exist on
        // the server.
        NotiAlert a = alert("0", "5");
        assertEquals("Blood needed", text(a, R.id.tv_notiTitle));
        assertEquals("Need O+ blood", text(a, R.id.tvNotiMessage));
        a.findViewById(R.id.btnOk).performClick();
        MessageActivity message = start(a, MessageActivity.class);
        Host.waitFor(() -> message.findViewById(R.id.MessageRootLayout).getVisibility() == View.VISIBLE);
        assertEquals("Ann", text(message, R.id.lblUserName));
        assertEquals("01/01/2026 10:00 AM", text(message, R.id.tvMessageDate));
        assertEquals("Need O+ blood", text(message, R.id.txtMsg));
        ViewGroup root = message.findViewById(R.id.MessageRootLayout);
        // The root's last child leads back to HomeActivity and finishes the message screen.
        root.getChildAt(root.getChildCount() - 1).performClick();
        start(message, HomeActivity.class);
        assertTrue(message.isFinishing());
        a = alert("4", "3");
        a.findViewById(R.id.btnOk).performClick();
        assertEquals(CampDetailsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Type 4 opens camp details and stores the id parsed from the string extra.
        assertEquals(3, CampDetailsActivity.mCampId);
        a = alert("1", String.valueOf(m));
        a.findViewById(R.id.btnOk).performClick();
        // Type 1 opens the reply screen for a real message, loaded from the server.
        assertEquals("Need O+ blood here", text(loaded(start(a, MessageReplyActivity.class)), R.id.txtMsg));
        a.findViewById(R.id.image_cancel).performClick();
        // The cancel image closes the alert without opening anything.
        assertTrue(a.isFinishing());
    }
}
