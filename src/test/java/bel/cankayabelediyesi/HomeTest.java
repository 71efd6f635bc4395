package bel.cankayabelediyesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTest {
    static final int[] ENTRIES = {R.id.hEtkinlik, R.id.hHizmetler, R.id.hBaskan, R.id.hProfil, R.id.hBorc, R.id.hSikayet};

    /** Clicks each menu entry and starts the screen it asks for; null where no screen is asked for. */
    static void assertEntriesOpen(ActivityHome home, Class<?>... screens) {
        for (int i = 0; i < ENTRIES.length; i++) {
            home.findViewById(ENTRIES[i]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            if (screens[i] == null) {
                assertNull(started);
                assertEquals("Giriş Hatası", ((android.widget.TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                        .findViewById(com.afollestad.materialdialogs.R.id.md_title)).getText().toString());
            } else {
                assertEquals(screens[i].getName(), started.getComponent().getClassName());
                Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), started).setup();
            }
        }
    }

    @Test
    public void signedOutMenuOpensPublicScreensAndAsksForSignIn() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        assertEntriesOpen(home, ActivityEtkinlikList.class, ActivityHizmetlerimiz.class, ActivityBaskan.class, ActivityRegister.class, null, null);
    }

    @Test
    public void signedInMenuOpensEveryScreen() throws Exception {
        Intent welcome = signUp(TC);
        ActivityHome home = open(ActivityHome.class, welcome);
        assertEquals("Hoş geldiniz, Ayşe Demir", dialogText().toString());
        assertEntriesOpen(home, ActivityEtkinlikList.class, ActivityHizmetlerimiz.class, ActivityBaskan.class, ActivityRegister.class, ActivityBorcList.class, ActivitySikayet.class);
    }
}
