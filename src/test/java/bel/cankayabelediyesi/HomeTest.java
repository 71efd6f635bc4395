/*
 * Tests the home screen's menu, its contact buttons and its gates. Each of the six menu entries is
 * clicked in turn, and the intent it starts is compared with an expected screen, which is then
 * built from that intent so its setup runs too. Signed out, the last two entries start nothing and
 * show a sign-in dialog; signed in through signUp, every entry opens a screen. A further test
 * covers the call and email buttons, the offline check, the connectivity receiver and
 * SampleActivity.
 */
package bel.cankayabelediyesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {
    /**
     * The order here must match the screens passed to assertEntriesOpen index by index, and that
     * array needs at least six elements or the loop throws.
     */
    static final int[] ENTRIES = {R.id.hEtkinlik, R.id.hHizmetler, R.id.hBaskan, R.id.hProfil, R.id.hBorc, R.id.hSikayet};

    /** Clicks each menu entry and starts the screen it asks for; null where no screen is asked for. */
    static void assertEntriesOpen(ActivityHome home, Class<?>... screens) {
        for (int i = 0; i < ENTRIES.length; i++) {
            home.findViewById(ENTRIES[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent started by its own click.
            Intent started = shadowOf(home).getNextStartedActivity();
            if (screens[i] == null) {
                assertNull(started);
                assertEquals("Giriş Hatası", dialogTitle());
            } else {
                assertEquals(screens[i].getName(), started.getComponent().getClassName());
                // asSubclass gives buildActivity an Activity type; running setup on the started
                // intent fails the test if the target screen throws while launching.
                Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), started).setup();
            }
        }
    }

    @Test
    public void signedOutMenuOpensPublicScreensAndAsksForSignIn() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        // Profilim leads to ActivityRegister, and the last two entries are expected to start
        // nothing while signed out.
        assertEntriesOpen(home, ActivityEtkinlikList.class, ActivityHizmetlerimiz.class, ActivityBaskan.class, ActivityRegister.class, null, null);
    }

    @Test
    public void offlineGateCallAndEmailButtonsReceiverAndSample() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        // CALL_PHONE is granted first, so the click can be checked for a direct ACTION_CALL
        // intent.
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        home.findViewById(R.id.hCall).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number comes from the button's tag, so the test reads the tag instead of repeating
        // the number.
        assertEquals("tel:" + home.findViewById(R.id.hCall).getTag(), call.getData().toString());
        // Robolectric's package manager starts with no mail app; a component with a mailto SENDTO
        // filter gives the email intent a handler to resolve to.
        android.content.ComponentName mailApp = new android.content.ComponentName("mail.app", "mail.app.Compose");
        android.content.IntentFilter mailto = new android.content.IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
        home.findViewById(R.id.hEmail).performClick();
        // The first address in EXTRA_EMAIL must equal the email button's tag.
        assertEquals(home.findViewById(R.id.hEmail).getTag(), shadowOf(home).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network stands for having no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        home.findViewById(R.id.hEtkinlik).performClick();
        // While offline, the events entry starts nothing and shows the internet-error dialog.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("İnternet Hatası", dialogTitle());
        // A receiver must be registered for CONNECTIVITY_ACTION.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION)));
        // SampleActivity is only built, so the test fails if its setup throws.
        Robolectric.buildActivity(SampleActivity.class).setup();
    }

    @Test
    public void signedInMenuOpensEveryScreen() throws Exception {
        // signUp returns the intent that reopens home after sign-up; opening home with it shows
        // the greeting dialog checked below.
        Intent welcome = signUp(TC);
        ActivityHome home = open(ActivityHome.class, welcome);
        assertEquals("Hoş geldiniz, Ayşe Demir", dialogText().toString());
        assertEntriesOpen(home, ActivityEtkinlikList.class, ActivityHizmetlerimiz.class, ActivityBaskan.class, ActivityRegister.class, ActivityBorcList.class, ActivitySikayet.class);
    }
}
