package bel.cankayabelediyesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void menuOpensEachScreenAndGatesSignedInOnes() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        int[] ids = {R.id.hEtkinlik, R.id.hHizmetler, R.id.hBaskan, R.id.hProfil, R.id.hBorc, R.id.hSikayet};
        Class<?>[] screens = {ActivityEtkinlikList.class, ActivityHizmetlerimiz.class, ActivityBaskan.class, ActivityRegister.class, null, null};
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            if (screens[i] == null) assertNull(started);
            else assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }
}
