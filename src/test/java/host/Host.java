package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import Helper.AppConstant;
import Helper.WebHelper;
import lanrilio.blooddonorhub.HomeActivity;
import lanrilio.blooddonorhub.LogInActivity;
import lanrilio.blooddonorhub.MainTabActivity;
import lanrilio.blooddonorhub.R;
import webapi.WebApiServer;

/** The host's part: the web API stand-in on this machine, and the device's permissions and location. */
public final class Host {
    private static WebApiServer server;

    private Host() {
    }

    /** Starts the web API stand-in once and points the app at it (before the app's classes load). */
    public static String startServer() {
        if (server == null) {
            try {
                server = WebApiServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("blooddonorhub.url", server.url());
        }
        return server.url();
    }

    /** Grants the location permissions and reports the device at this place on both providers. */
    public static void locate(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, location);
        }
    }

    private static final AtomicInteger count = new AtomicInteger();

    /** A name no earlier test used (the server keeps its accounts for the whole run). */
    public static String unique(String name) {
        return name + count.incrementAndGet() + "_" + System.nanoTime();
    }

    /** Runs the main looper until the condition holds: the app's replies come from other threads. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts a request straight to the web API stand-in, as another user's device would. */
    public static String api(String path, String json) {
        return new WebHelper().executeAPI(AppConstant.BaseURL + path, json, null);
    }

    /** Registers an account (password "secret1") at the given place; returns the server's reply. */
    public static String register(String name, String email, int bloodGroup, double latitude, double longitude) {
        return api(AppConstant.RegisterAPI, "{\"Name\":\"" + name + "\",\"Email\":\"" + email
                + "\",\"PassWord\":\"secret1\",\"Mobile\":\"9876543210\",\"BloodGroup\":" + bloodGroup
                + ",\"LastDonatedOn\":\"01/01/2026\",\"Latitude\":" + latitude + ",\"Longitude\":" + longitude
                + ",\"DeviceId\":\"device\",\"LoginType\":0}");
    }

    /** Logs in from the start screen as a user would; returns the login tab once HomeActivity was asked for. */
    public static LogInActivity logIn(String email, String password) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens an earlier step asked for are no answer to this log in
        }
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        LogInActivity login = (LogInActivity) tabs.getLocalActivityManager().getActivity("login");
        ((EditText) login.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        waitFor(() -> opened(login, HomeActivity.class)
                || ((EditText) login.findViewById(R.id.txtPassword)).getError() != null
                || ((EditText) login.findViewById(R.id.txtEmail)).getError() != null);
        return login;
    }

    /** Whether the activity's latest request (started activities are kept newest last) is for this screen. */
    public static boolean opened(Activity from, Class<? extends Activity> screen) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName());
    }

    /** Posts "Data" as multipart, with a 7x5 PNG under the given part name when one is named, as the app's uploads do. */
    public static String upload(String path, String data, String picturePart) {
        String part = "\r\n--B\r\nContent-Disposition: form-data; name=";
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppConstant.BaseURL + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
            try (OutputStream out = c.getOutputStream()) {
                out.write((part + "\"Data\"\r\n\r\n" + data).getBytes(StandardCharsets.UTF_8));
                if (picturePart != null) {
                    out.write((part + "\"" + picturePart + "\"; filename=\"p.png\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                    ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", out);
                }
                out.write("\r\n--B--\r\n".getBytes(StandardCharsets.UTF_8));
            }
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
