/*
 * Serves as the base for the app tests. Before each test it starts the stub municipality server,
 * points the app's two address properties at it and clears the preferences singleton through
 * reflection. After each test it waits for background tasks to drain before stopping the server.
 * waitUntil runs the main looper between polls, so callbacks posted by background tasks execute
 * while a test waits. The helpers sign up through the real registration screen, reading the SMS
 * code from the server's log, and inspect or close the latest dialog.
 */
package bel.cankayabelediyesi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

import municipality.server.MunicipalityServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Starts the server replacement for each test, points the app at it and signs up through the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String BASE_URL = "bel.cankayabelediyesi.baseUrl";
    /**
     * Identity numbers the tests sign up with; what the server answers for each comes from
     * stubs/server/data.
     */
    static final String TC = "12345678950", TC_NO_DEBT = "23456789064", TC_UNKNOWN = "99999999990";
    MunicipalityServer server;

    @Before
    public void startServer() throws Exception {
        // Utils reads the address once per JVM, so every test's server takes the first one's port.
        String url = System.getProperty(BASE_URL);
        // On the first test, port 0 lets the system choose a free port. Later tests reuse that
        // port, which must be free again after the previous stop.
        server = MunicipalityServer.start(url == null ? 0 : URI.create(url).getPort(), Paths.get("stubs/server/data"));
        System.setProperty(BASE_URL, "http://127.0.0.1:" + server.port() + "/");
        System.setProperty("bel.cankayabelediyesi.etkinlikResimUrl", System.getProperty(BASE_URL));
        // Clearing the static instance makes SP build afresh for this test, so nothing cached by
        // an earlier test carries over.
        Field instance = SP.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() throws InterruptedException {
        // requests still running would reach the next test's server
        java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // Both running and queued tasks count, because a queued task would otherwise start after
        // the server stops.
        waitUntil(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        server.stop();
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The 15-second limit is measured from the first poll.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first applies anything posted to the main thread before the condition is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // On timeout the assertion fails with the latest toast's text in its message.
            assertTrue("timed out; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    String lastSms(String telefon) {
        List<String> log = server.log();
        // The scan runs from the newest entry, so the latest code sent to that phone wins. The
        // code is the text after the last space: a line "SMS 5321234567 x 4821" gives "4821".
        for (int i = log.size() - 1; i >= 0; i--) {
            if (log.get(i).startsWith("SMS " + telefon + " ")) return log.get(i).substring(log.get(i).lastIndexOf(' ') + 1);
        }
        // null when no SMS to that number was logged; setText(null) then leaves the code field
        // empty.
        return null;
    }

    /** Fills the sign-up form and sends it; returns the activity on its SMS code screen. */
    ActivityRegister fillSignUp(String tcno, String telefon) throws Exception {
        ActivityRegister a = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        a.tcno.setText(tcno);
        a.ad.setText("Ayşe");
        a.soyad.setText("Demir");
        a.telefon.setText(telefon);
        a.email.setText("ayse@example.com");
        // The birth date goes through the date picker the field opens; in updateDate, month 0 is
        // January.
        a.dogumTarihi.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the picker's pending callbacks before the form is sent.
        shadowOf(Looper.getMainLooper()).idle();
        a.sendButton.performClick();
        return a;
    }

    /** Signs up through ActivityRegister with the SMS code from the server's log; returns the home screen's intent. */
    Intent signUp(String tcno) throws Exception {
        String telefon = "5321234567";
        ActivityRegister a = fillSignUp(tcno, telefon);
        // The code layout becomes visible only after the server has answered the sign-up.
        waitUntil(() -> a.cepcodeLayout.getVisibility() == android.view.View.VISIBLE);
        a.code.setText(lastSms(telefon));
        a.sendCodeButton.performClick();
        // Sign-up counts as done once the registration activity finishes.
        waitUntil(a::isFinishing);
        return shadowOf(a).getNextStartedActivity();
    }

    static CharSequence dialogText() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Reads the content view by the dialog library's id, so the latest dialog must be a
        // MaterialDialog.
        TextView content = d.findViewById(com.afollestad.materialdialogs.R.id.md_content);
        return content.getText();
    }

    static String dialogTitle() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), com.afollestad.materialdialogs.R.id.md_title);
    }

    /**
     * Presses the negative action button of the latest dialog, which must be a MaterialDialog.
     */
    static void closeDialog() {
        ((com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(com.afollestad.materialdialogs.DialogAction.NEGATIVE).performClick();
    }

    static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() drives the activity through create, start, resume and visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
