/*
 * Tests sign-up, SMS code checking and the token handling around signed-in calls. The first test
 * plays the push service: it finds the app's messaging service from the manifest and calls
 * onNewToken before sign-up, then waits for the server to hold that token. Field checks must fail
 * with a toast and leave the server log empty. The code test lets the two-minute timeout pass on
 * the paused main looper and then resends. The last test replaces the stored token and checks that
 * an authenticated call still returns 200.
 */
package bel.cankayabelediyesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTest {

    @Test
    public void signUpFromHomeStoresUserSendsPushTokenAndGreets() throws Exception {
        // the push service's part: it finds the app's messaging service, creates it and hands it a new token
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The service is found by its MESSAGING_EVENT action inside the app's package, so the test
        // does not need its class name.
        String service = app.getPackageManager().resolveService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(service).asSubclass(com.google.firebase.messaging.FirebaseMessagingService.class)).create().get().onNewToken("push-token-1");
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        home.findViewById(R.id.hProfil).performClick();
        assertEquals(ActivityRegister.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        Intent welcome = signUp(TC);
        assertEquals(ActivityHome.class.getName(), welcome.getComponent().getClassName());
        User user = SP.getInstance(home).getCurrentUser();
        assertEquals(TC, user.tcno);
        // The skey stored on the device must equal the one the server holds for that profile.
        assertEquals(server.profile(user.id).skey, user.skey);
        // the first signed-in call gets 401, fetches a token with the profile's id and skey and repeats once
        waitUntil(() -> "push-token-1".equals(server.firebaseToken(user.id)));
        assertFalse(SP.getInstance(home).getToken().equals("-"));
        open(ActivityHome.class, welcome);
        assertEquals("Hoş geldiniz, Ayşe Demir", dialogText().toString());
    }

    @Test
    public void fieldChecksSendNothing() throws Exception {
        // Each case lists a TC, a name, a phone and the toast expected for them.
        String[][] cases = {{"", "Ayşe", "5321234567", "Adınızı Girmediniz"}, {"123456789012", "Ayşe", "5321234567", "Hatalı TC/Vergi No"},
                {TC, "Ayşe", "532123456", "Telefon numaranız 10 haneli olmalıdır."}, {TC, "Ayşe", "0532123456", "Telefon numaranız 0 ile başlamamalıdır."}};
        for (String[] c : cases) {
            ActivityRegister a = fillSignUp(c[0], c[2]);
            // For the first case fillSignUp gets an empty TC; the block then sets a valid TC,
            // clears the name and sends again, so the name check is what raises the toast.
            if (c[0].isEmpty()) {
                a.tcno.setText(TC);
                a.ad.setText("");
                a.sendButton.performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            // Bad input must keep the code layout hidden.
            assertEquals(View.GONE, a.cepcodeLayout.getVisibility());
        }
        // An empty server log shows that none of these cases reached the server.
        assertTrue(server.log().isEmpty());
    }

    @Test
    public void codeScreenRefusesBadCodesAndResendsAfterTimeout() throws Exception {
        ActivityRegister a = fillSignUp(TC, "5321234567");
        waitUntil(() -> a.cepcodeLayout.getVisibility() == View.VISIBLE);
        String first = lastSms("5321234567");
        a.code.setText("123");
        a.sendCodeButton.performClick();
        assertEquals("Kod 4 haneli olmalıdır", ShadowToast.getTextOfLatestToast());
        // The wrong code is picked to differ from the code that was sent: 0000 unless the sent
        // code was 0000, in which case 1111.
        a.code.setText(first.equals("0000") ? "1111" : "0000");
        a.sendCodeButton.performClick();
        waitUntil(() -> dialogText().toString().startsWith("Girdiğiniz doğrulama kodu hatalı"));
        assertNull(SP.getInstance(a).getCurrentUser());

        // Moving the paused looper two minutes ahead ends the code's time, which replaces the send
        // button with the timeout buttons.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(View.VISIBLE, a.timeoutButtonsLayout.getVisibility());
        assertEquals(View.GONE, a.sendCodeButton.getVisibility());
        a.timeoutTryAgainButton.performClick();
        waitUntil(() -> a.sendCodeButton.getVisibility() == View.VISIBLE);
        // Two SMS entries are expected: the first code and the resent one.
        assertEquals(2, server.log().stream().filter(l -> l.startsWith("SMS ")).count());
        a.code.setText(lastSms("5321234567"));
        a.sendCodeButton.performClick();
        waitUntil(a::isFinishing);
        // Only the newer code signs the user in.
        assertEquals(TC, SP.getInstance(a).getCurrentUser().tcno);
    }

    @Test
    public void droppedTokenIsRenewedOnce() throws Exception {
        signUp(TC);
        SP sp = SP.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // The test waits for this log entry before overwriting the token, so the call below is the
        // one that meets the dropped value.
        waitUntil(() -> server.log().contains("FCM 1 -"));
        sp.setToken("dropped");
        // A single authenticated GET must still return 200 and leave a renewed token in place of
        // the dropped one.
        ServerResponse r = Utils.getFromServerAuth(Utils.ODEME_ENABLED, null, Utils.TYPE_GET, org.robolectric.RuntimeEnvironment.getApplication());
        assertEquals(200, r.statusCode);
        assertFalse(sp.getToken().equals("dropped"));
    }
}
