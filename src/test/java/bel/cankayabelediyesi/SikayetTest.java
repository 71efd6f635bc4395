/*
 * Drives the complaint screen under Robolectric from permissions and device position through the
 * map, category menu, description and photos to the request, then checks the screen's views,
 * toasts and dialogs and the complaint that `server` reports. `device()` has to run before the
 * screen's map becomes ready. `form()` then drains the main looper so the posted map callbacks run
 * before it touches the menu. `send()` returns once the loader is gone, which is when dialogs and
 * stored complaints can be read. The Geocoder shadow answers one fixed address for any point, so
 * address fields can be asserted exactly.
 */
package bel.cankayabelediyesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Applying the shadow at class level gives every test here the same geocoder answer, whatever
 * coordinates the screen asks about.
 */
@Config(shadows = SikayetTest.ShadowAddressGeocoder.class)
public class SikayetTest extends AppTest {
    /**
     * Granted together in the first test. `STORAGE[0]` is the permission the screen is expected to
     * request first when a photo is wanted without them.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The device's geocoder: one address everywhere (Robolectric's keeps its list per Geocoder). */
    @Implements(Geocoder.class)
    public static class ShadowAddressGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(new Locale("tr", "TR"));
            a.setThoroughfare("Atatürk Bulvarı");
            a.setSubLocality("Kızılay");
            a.setFeatureName("12");
            a.setAddressLine(0, "Atatürk Bulvarı No:12, Kızılay, Ankara");
            return Collections.singletonList(a);
        }
    }

    /**
     * Set only by the `getMapAsync` callback in `form()`, so it is null until a test has called
     * `form()`.
     */
    GoogleMap map;

    /** Puts the device at lat/lng with location granted, before the screen's map becomes ready. */
    static void device(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** The map ready, a category picked from the menu and the description typed. */
    ActivitySikayet form(ActivitySikayet a, int category, String desc) {
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        // Map-ready callbacks are posted to the main looper rather than run at once. Without this
        // idle `map` stays null and the screen's own map setup has not happened yet.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The category buttons live in the menu container, which only becomes visible after the
        // menu button is clicked, so the order of these clicks matters.
        a.menuButton.performClick();
        a.findViewById(category).performClick();
        a.sikayetDesc.setText(desc);
        return a;
    }

    ActivitySikayet send(ActivitySikayet a) throws Exception {
        a.sendButton.performClick();
        // Returns only once the request has finished, so callers can read `dialogText()` or
        // `server.complaints()` right after.
        waitUntil(() -> a.loader.getVisibility() == View.GONE);
        return a;
    }

    @Test
    public void complaintWithPositionAddressAndPhotoIsSentFromHome() throws Exception {
        ActivityHome home = open(ActivityHome.class, signUp(TC));
        device(39.92, 32.85);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // `ACTION_IMAGE_CAPTURE` must resolve to some activity, otherwise the add-photo button
        // would have nothing to start.
        ResolveInfo camera = new ResolveInfo(); // the camera app
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        home.findViewById(R.id.hSikayet).performClick();
        // Builds the complaint screen from the exact intent the home screen started, so any extras
        // it carries reach the activity.
        ActivitySikayet a = Robolectric.buildActivity(ActivitySikayet.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The screen registers itself as a GPS update listener once it has permission.
        assertTrue(shadowOf((LocationManager) a.getSystemService(Application.LOCATION_SERVICE)).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).contains(a));
        assertEquals("Atatürk Bulvarı No:12, Kızılay, Ankara", a.alinanAdres.getText().toString());

        a.menuButton.performClick();
        assertEquals(View.VISIBLE, a.menuContainer.getVisibility());
        a.menuButton.performClick();
        assertEquals(View.GONE, a.menuContainer.getVisibility());
        // `form()` opens the menu again itself, so the two clicks above must leave it closed for
        // the toggle checks to mean anything.
        form(a, R.id.mParkBahcelerButton, "Bank kırık");
        assertTrue(map.isMyLocationEnabled());
        // The camera targets the device position set by `device(39.92, 32.85)`, and 17 is the zoom
        // the screen uses.
        assertEquals(32.85, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(17, map.getCameraPosition().zoom, 0);
        assertEquals(View.VISIBLE, a.formContainer.getVisibility());

        a.addPhotoButton.performClick();
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, photo);
        a.cancelButton.performClick(); // the photos of a cancelled form are not sent
        form(a, R.id.mParkBahcelerButton, "Bank kırık");
        // Three photos added, then the thumbnail at index 1 tapped twice: 3 becomes 2, and the
        // second tap hits the photo that slid into index 1, leaving 1. Only that one is sent.
        for (int i = 0; i < 3; i++) shadowOf(a).receiveResult(started, Activity.RESULT_OK, photo);
        a.photosTaken.getChildAt(1).performClick(); // tapping a thumbnail takes its photo out
        a.photosTaken.getChildAt(1).performClick();
        assertEquals(1, a.photosTaken.getChildCount());

        send(a);
        assertEquals("Talep iletildi.", dialogText().toString());
        JsonObject c = server.complaints().get(0);
        // The category label is put in brackets ahead of the typed text.
        assertEquals("[Park ve Bahçeler] Bank kırık", c.get("desc").getAsString());
        // `x` carries longitude and `y` latitude, the reverse of the `device(lat, lng)` order.
        assertEquals(32.85, c.get("x").getAsDouble(), 1e-9);
        assertEquals(39.92, c.get("y").getAsDouble(), 1e-9);
        assertEquals("Kızılay", c.get("mahalle").getAsString());
        assertEquals("Atatürk Bulvarı", c.get("cadde").getAsString());
        assertEquals("12", c.get("kapiNo").getAsString());
        assertEquals(1, c.get("photoCount").getAsInt());
    }

    @Test
    public void withoutLocationPermissionAsksAndCloses() {
        ActivitySikayet a = open(ActivitySikayet.class, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With no location permission the screen asks for fine location and finishes at once,
        // without waiting for the answer.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(a.isFinishing());
    }

    @Test
    public void withCoarseLocationAndNoFixYetNothingCrashesAndUpdatesEndWithTheScreen() {
        // Coarse permission only: the screen is expected to fall back to the network provider. No
        // last known location is set, so there is no fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<ActivitySikayet> screen = Robolectric.buildActivity(ActivitySikayet.class).setup();
        ActivitySikayet a = form(screen.get(), R.id.mYolButton, "Çukur");
        LocationManager lm = (LocationManager) a.getSystemService(Application.LOCATION_SERVICE);
        assertFalse(shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
        assertFalse(map.getOnMyLocationButtonClickListener().onMyLocationButtonClick()); // the map's own button behaviour
        a.sendButton.performClick();
        // Sending without a fix gives a toast and leaves the loader hidden, so no request is made.
        assertEquals("Konum Alınamadı", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.loader.getVisibility());
        screen.destroy();
        // Destroying the screen must unregister its network listener.
        assertTrue(shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void formRefusesEmptyDescriptionAsksStorageAndCancelReturnsToMap() {
        device(39.92, 32.85);
        // An empty description is typed on purpose. `device()` grants location but not storage.
        ActivitySikayet a = form(open(ActivitySikayet.class, null), R.id.mDigerButton, "");
        a.sendButton.performClick();
        assertEquals("Açıklama Boş Olamaz", ShadowToast.getTextOfLatestToast());
        a.addPhotoButton.performClick();
        // The add-photo button asks for storage permission first, because `STORAGE` was never
        // granted in this test.
        assertEquals(STORAGE[0], shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        a.cancelButton.performClick();
        assertEquals(View.GONE, a.formContainer.getVisibility());
        assertEquals(View.VISIBLE, a.menuButton.getVisibility());
    }

    @Test
    public void unknownTcIsToldAndCloses() throws Exception {
        // `TC_UNKNOWN` signs up a citizen the server finds no record for, so the complaint is
        // refused with a dialog.
        signUp(TC_UNKNOWN);
        device(39.92, 32.85);
        ActivitySikayet a = send(form(open(ActivitySikayet.class, null), R.id.mYolButton, "Çukur"));
        assertEquals("TC Kimlik numaranız sistemimizde kayıtlı değil; talebiniz alınamadı.", dialogText().toString());
        closeDialog();
        assertTrue(a.isFinishing());
    }

    @Test
    public void outsideAreaIsToldAndClosesOtherErrorsGoThroughDialogBuilder() throws Exception {
        signUp(TC);
        // These coordinates are expected to fall outside the municipality's area, so the server
        // refuses the point.
        device(41.01, 28.97);
        ActivitySikayet a = send(form(open(ActivitySikayet.class, null), R.id.mYolButton, "Çukur"));
        assertEquals("Seçtiğiniz konum belediyemizin sınırları dışındadır.", dialogText().toString());
        closeDialog();
        assertTrue(a.isFinishing());

        // any other answer goes through Utils.dialogBuilder: here no server answers at all
        server.stop();
        // With the server stopped, the request fails and the error comes as a toast. Unlike the
        // two refusals above, the screen stays open.
        ActivitySikayet c = send(form(open(ActivitySikayet.class, null), R.id.mYolButton, "Çukur"));
        assertEquals("HATA:Server Hatası", ShadowToast.getTextOfLatestToast());
        assertFalse(c.isFinishing());
    }
}
