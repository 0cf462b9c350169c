/*
 * Shared base for the app's Robolectric tests. Before each test it starts a fresh StandInServer
 * and points Constant.HOST at it, clears the static login and handler fields in Constant, marks
 * two serial device paths present and sets the Android ID to DEVICE, so every test starts from the
 * same known machine. Server and serial replies come from other threads and are posted back to the
 * main looper, so the static helpers drive that looper: waitFor polls, idle advances fake time for
 * timers, and click, toast, dialogText and text read what a user would see.
 */
package cn.zendelio.pcyn;

import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import android_serialport_api.SerialPort;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import server.StandInServer;
import utils.Constant;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in server on this machine, the known device, plugged serial devices.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The ANDROID_ID the server data knows as a registered machine; tests that need an unknown
     * device overwrite it with another ID.
     */
    public static final String DEVICE = "a1b2c3d4e5f60718";
    /** A reply with no data, as a server gives when it fails. */
    public static final String NO_DATA = "{\"Data\":null,\"Msg\":\"Máy chủ gặp sự cố\"}";
    protected StandInServer server;
    private MockWebServer other;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer();
        server.start();
        Constant.HOST = server.url();
        Constant.MachineGuid = "guid-0001";
        // Constant fields are static and outlive a single test, so a card number, user or handler
        // left by one test would otherwise leak into the next.
        Constant.CardNO = null;
        Constant.UserNo = null;
        Constant.globalHandler = null;
        // Both paths are marked present again because some tests unplug /dev/ttyS1 to force a port
        // failure.
        SerialPort.setAvailable("/dev/ttyS1", true);
        SerialPort.setAvailable("/dev/ttyS3", true);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        // other exists only in tests that called answers.
        if (other != null) {
            other.shutdown();
        }
    }

    /** Points the app at a second server that gives these replies in turn. */
    protected void answers(String... replies) throws IOException {
        other = new MockWebServer();
        for (String reply : replies) {
            other.enqueue(new MockResponse().setBody(reply));
        }
        other.start();
        // HOST is replaced, so every later request goes to this queue; a test that needs the main
        // server again must set Constant.HOST back itself.
        Constant.HOST = other.url("/api/").toString();
    }

    /** Runs main-looper work until ok holds; server replies and serial replies arrive meanwhile. */
    public static void waitFor(BooleanSupplier ok) {
        // The deadline is wall-clock time, not looper time, because the awaited work runs on real
        // background threads.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs callbacks already posted, so the condition sees their effect.
            shadowOf(getMainLooper()).idle();
            if (ok.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // The short sleep gives background threads time to post their results before the
                // next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets s seconds of main-looper time pass (timers tick, pages close). */
    public static void idle(int s) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    /** A tap as a person makes it; idling resets ButterKnife's click guard. */
    public static void click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // An empty string rather than null when no toast was shown, so string assertions compare
        // without a null check.
        return toast == null ? "" : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** All the text the latest dialog shows. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : text(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first walk: a TextView adds its text and a newline, then each child adds its own text
     * in order; views that are neither add nothing, so three labels give "a\nb\nc\n".
     */
    public static String text(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
