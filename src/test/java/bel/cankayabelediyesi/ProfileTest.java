/*
 * Tests the profile screen, logout and the profile update, always starting from a signed-up user
 * through openProfile. openProfile goes from home to ActivityRegister to the profile, because the
 * Profilim entry passes through ActivityRegister. A phone change opens a code screen for a result;
 * changePhone answers that screen and passes its result back with receiveResult. The tests then
 * compare the user stored in SP with the server's record for profile 1.
 */
package bel.cankayabelediyesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {

    /** From the home screen: Profilim goes through ActivityRegister, which forwards to the profile. */
    ActivityProfile openProfile() throws Exception {
        ActivityHome home = open(ActivityHome.class, signUp(TC));
        home.findViewById(R.id.hProfil).performClick();
        ActivityRegister register = open(ActivityRegister.class, shadowOf(home).getNextStartedActivity());
        // ActivityRegister forwards to the profile when a user is stored, and that forward intent
        // is read from its shadow.
        return open(ActivityProfile.class, shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void profileShowsUserAndLogsOutOnServerFirst() throws Exception {
        ActivityProfile p = openProfile();
        assertEquals(TC, p.tcno.getText().toString());
        assertEquals("Ayşe DEMIR", p.ad.getText().toString());
        assertEquals("5321234567", p.tel.getText().toString());
        assertEquals("ayse@example.com", p.email.getText().toString());
        p.logoutButton.performClick();
        // Logout finishes the screen only after the server request, so the test waits for
        // finishing and then checks that the user was cleared and the register screen opened.
        waitUntil(p::isFinishing);
        assertNull(SP.getInstance(p).getCurrentUser());
        assertEquals(ActivityRegister.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutServerErrorKeepsUserSignedIn() throws Exception {
        ActivityProfile p = openProfile();
        // With the server stopped, the logout request fails; the user must stay stored and an
        // error dialog must show.
        server.stop();
        p.logoutButton.performClick();
        waitUntil(() -> dialogText().toString().startsWith("Serverda hata"));
        assertEquals(TC, SP.getInstance(p).getCurrentUser().tcno);
    }

    ActivityProfileUpdate openUpdate() throws Exception {
        ActivityProfile p = openProfile();
        p.updateButton.performClick();
        return open(ActivityProfileUpdate.class, shadowOf(p).getNextStartedActivity());
    }

    @Test
    public void updateChecksAndEmailAlone() throws Exception {
        ActivityProfileUpdate u = openUpdate();
        // Submitting with nothing changed gives only a toast.
        u.updateButton.performClick();
        assertEquals("Değişiklik Yapmadınız", ShadowToast.getTextOfLatestToast());
        // A malformed email is refused on the device with its own toast.
        u.email.setText("bozuk@");
        u.updateButton.performClick();
        assertEquals("Emaili düzgün girmediniz.", ShadowToast.getTextOfLatestToast());
        u.email.setText("yeni@example.com");
        u.updateButton.performClick();
        waitUntil(() -> "Profiliniz Güncellendi".equals(ShadowToast.getTextOfLatestToast()));
        // Profile 1 is the signed-up user, and both the server and SP must hold the new email.
        assertEquals("yeni@example.com", server.profile(1).email);
        assertEquals("yeni@example.com", SP.getInstance(u).getCurrentUser().email);
    }

    /** Sends the update and answers the code screen it opens; returns that screen's result. */
    int changePhone(ActivityProfileUpdate u, boolean enterCode) throws Exception {
        u.tel.setText("5559876543");
        u.updateButton.performClick();
        Intent codeScreen = null;
        // The update screen may start more than one activity for a result, so each started intent
        // is discarded until one carries fromUpdate set to true.
        while (codeScreen == null || !codeScreen.getBooleanExtra("fromUpdate", false)) { // earlier starts are recorded too
            // peek waits without consuming, and the get below then takes the intent.
            waitUntil(() -> shadowOf(u).peekNextStartedActivityForResult() != null);
            codeScreen = shadowOf(u).getNextStartedActivityForResult().intent;
        }
        ActivityRegister r = open(ActivityRegister.class, codeScreen);
        if (enterCode) {
            // The code is read from the SMS the server recorded for the new number.
            r.code.setText(lastSms("5559876543"));
            r.sendCodeButton.performClick();
        } else {
            // Cancelling the code screen makes it finish with RESULT_CANCELED.
            r.timeoutCancelButton.performClick();
        }
        waitUntil(r::isFinishing);
        int result = shadowOf(r).getResultCode();
        // Robolectric does not pass results between activities built separately, so the code
        // screen's result is delivered to the update screen by hand.
        shadowOf(u).receiveResult(codeScreen, result, new Intent());
        return result;
    }

    @Test
    public void newPhoneIsVerifiedBySmsThenSavedWithEmail() throws Exception {
        ActivityProfileUpdate u = openUpdate();
        u.email.setText("yeni@example.com");
        assertEquals(Activity.RESULT_OK, changePhone(u, true));
        waitUntil(() -> "Profiliniz Güncellendi".equals(ShadowToast.getTextOfLatestToast()));
        User user = SP.getInstance(RuntimeEnvironment.getApplication()).getCurrentUser();
        assertEquals("5559876543", user.telefon);
        assertEquals("yeni@example.com", user.email);
        // The new phone and the new email are both saved together on the server.
        assertEquals("5559876543", server.profile(1).telefon);
        assertEquals("yeni@example.com", server.profile(1).email);
    }

    @Test
    public void cancellingCodeScreenRevertsPhone() throws Exception {
        ActivityProfileUpdate u = openUpdate();
        assertEquals(Activity.RESULT_CANCELED, changePhone(u, false));
        // The server clears pendingTel once the change is cancelled.
        waitUntil(() -> server.profile(1).pendingTel == null);
        // Idling lets the update screen put the old number back before the field is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5321234567", u.tel.getText().toString());
        assertEquals("5321234567", server.profile(1).telefon);
        assertEquals("5321234567", SP.getInstance(u).getCurrentUser().telefon);
    }
}
