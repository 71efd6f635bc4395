/*
 * Tests the web-backed screens: the services page, whose HTML goes into a WebView through
 * loadDataWithBaseURL with SITE as the base, and the mayor screen, whose pager holds two WebViews
 * that load URLs. Robolectric's WebView neither renders nor navigates, so the tests call the app's
 * WebViewClient and WebChromeClient by hand. tap passes a link to shouldOverrideUrlLoading,
 * waitForPage waits for the next load and fires onPageFinished, and alert passes a message to
 * onJsAlert. Link routing, history with up and back, intent hand-offs and the error view are all
 * checked this way.
 */
package bel.cankayabelediyesi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@Config(qualifiers = "tr")
public class PagesTest extends AppTest {
    /**
     * The activity must load its HTML with this same base URL; waitForPage asserts that.
     */
    static final String SITE = "http://www.municipality.example/";

    <T extends android.app.Activity> T fromHome(int entry, Class<T> cls) {
        // Each call builds a fresh home screen and opens whichever screen the clicked entry
        // started.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        home.findViewById(entry).performClick();
        return open(cls, shadowOf(home).getNextStartedActivity());
    }

    /** Opens the services page from the home screen and waits until its HTML is in the WebView. */
    ActivityHizmetlerimiz services() throws Exception {
        ActivityHizmetlerimiz a = fromHome(R.id.hHizmetler, ActivityHizmetlerimiz.class);
        waitForPage(a, "<h2>Hizmetlerimiz</h2>");
        return a;
    }

    static void waitForPage(ActivityHizmetlerimiz a, String heading) throws Exception {
        ShadowWebView web = shadowOf(a.webview);
        // getLastLoadDataWithBaseURL stays non-null after the first page, so matching the heading
        // prefix is what tells the new page from the previous one.
        waitUntil(() -> web.getLastLoadDataWithBaseURL() != null && web.getLastLoadDataWithBaseURL().data.startsWith(heading));
        assertEquals(SITE, web.getLastLoadDataWithBaseURL().baseUrl);
        // The shadow never fires onPageFinished itself, and the loader check that follows depends
        // on this call.
        web.getWebViewClient().onPageFinished(a.webview, SITE);
        assertEquals(View.GONE, a.loaderView.getVisibility());
    }

    static boolean tap(ActivityHizmetlerimiz a, String link) {
        // True means the app handled the link itself instead of leaving the WebView to load it.
        return shadowOf(a.webview).getWebViewClient().shouldOverrideUrlLoading(a.webview, link);
    }

    @Test
    public void servicePagesOpenFromHomeAndFollowInSiteLinks() throws Exception {
        ActivityHizmetlerimiz a = services();
        assertEquals("Hizmetlerimiz", a.getSupportActionBar().getTitle().toString());
        assertTrue(shadowOf(a.webview).getLastLoadDataWithBaseURL().data.contains("Park ve Bahçeler"));
        // An in-site link is intercepted, and its page's HTML is fetched and loaded in its place.
        assertTrue(tap(a, SITE + "sayfa/park-ve-bahceler"));
        waitForPage(a, "<h2>Park ve Bahçeler</h2>");
        // The title's case differs from the page heading, so it is asserted exactly as shown.
        assertEquals("Park Ve Bahçeler", a.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void upArrowAndBackKeyWalkTheHistoryThenLeave() throws Exception {
        ActivityHizmetlerimiz a = services();
        tap(a, SITE + "sayfa/temizlik-isleri");
        waitForPage(a, "<h2>Temizlik İşleri</h2>");
        // The up arrow, clicked as the android.R.id.home menu item, goes back one page instead of
        // leaving the screen.
        shadowOf(a).clickMenuItem(android.R.id.home);
        waitForPage(a, "<h2>Hizmetlerimiz</h2>");
        assertEquals("Hizmetlerimiz", a.getSupportActionBar().getTitle().toString());
        tap(a, SITE + "sayfa/park-ve-bahceler");
        waitForPage(a, "<h2>Park ve Bahçeler</h2>");
        // The back key also steps back while there is history, and the activity keeps running.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForPage(a, "<h2>Hizmetlerimiz</h2>");
        assertFalse(a.isFinishing());
        // With no history left, a second back finishes the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void pdfAndOutsideLinksGoToIntents() throws Exception {
        ActivityHizmetlerimiz a = services();
        tap(a, SITE + "dosyalar/cop-toplama-takvimi.pdf");
        // A PDF link is handed off as an ACTION_VIEW intent carrying the full URL.
        Intent pdf = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals(SITE + "dosyalar/cop-toplama-takvimi.pdf", pdf.getDataString());
        // A link to another host is handled too and leaves as an ACTION_VIEW intent.
        assertTrue(tap(a, "https://another.example/e-hizmetler"));
        Intent out = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://another.example/e-hizmetler", out.getDataString());
        // Neither link loads in the WebView, so the loader stays hidden.
        assertEquals(View.GONE, a.loaderView.getVisibility());
    }

    @Test
    public void alertsStartDialMailAndMapAndAskForCallPermission() throws Exception {
        ActivityHizmetlerimiz a = services();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        assertTrue(alert(a, "tel:03120000000"));
        // While CALL_PHONE is denied, the only intent started is the permission request, and no
        // dial intent follows it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Once the permission is granted, the same alert starts ACTION_DIAL with the tel: URI
        // unchanged.
        assertTrue(alert(a, "tel:03120000000"));
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:03120000000", dial.getDataString());
        // A mail: message becomes SENDTO with a bare mailto: URI and the address in EXTRA_EMAIL.
        assertTrue(alert(a, "mail:bilgi@municipality.example"));
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("bilgi@municipality.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // An adrs: message becomes a VIEW intent whose q parameter holds the address text.
        assertTrue(alert(a, "adrs:Örnek Mahallesi Deneme Caddesi No:1 Çankaya Ankara"));
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("Örnek Mahallesi Deneme Caddesi No:1 Çankaya Ankara", map.getData().getQueryParameter("q"));

        // a plain alert is left to the WebView, which shows and answers it, so the page goes on
        assertFalse(shadowOf(a.webview).getWebChromeClient().onJsAlert(a.webview, SITE, "Başvurunuz alındı", new JsResult(null)));
    }

    /** Plays the page's alert; true when the alert was answered (closed). */
    static boolean alert(ActivityHizmetlerimiz a, String message) {
        JsResult result = new JsResult(null);
        // Returning true from onJsAlert means the app took the alert over from the WebView.
        assertTrue(shadowOf(a.webview).getWebChromeClient().onJsAlert(a.webview, SITE, message, result));
        // The app closes an alert it handled by cancelling the JsResult, and the shadow records
        // that.
        return shadowOf(result).wasCancelled();
    }

    @Test
    public void unknownPageShowsTheErrorView() throws Exception {
        ActivityHizmetlerimiz a = services();
        tap(a, SITE + "sayfa/kaldirilmis-sayfa");
        // An unknown page turns on the error view, hides the loader and shows the not-found
        // dialog.
        waitUntil(() -> a.errorView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.loaderView.getVisibility());
        assertEquals("Aradığınız sayfa bulunamadı.", dialogText().toString());
    }

    @Test
    public void mayorPagesComeFromTheServerAndTabsMoveThePager() throws Exception {
        ActivityBaskan a = fromHome(R.id.hBaskan, ActivityBaskan.class);
        // Idling the main looper lets the pager create its pages before they are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, a.viewPager.getChildCount());
        String[] headings = {"Belediye Başkanı", "Başkanın Mesajı"};
        for (int i = 0; i < 2; i++) {
            // Child 0 loads BASKAN_OZGECMIS_URL and child 1 loads BASKAN_MESAJ_URL, the same order
            // as the tabs.
            String url = shadowOf((WebView) a.viewPager.getChildAt(i)).getLastLoadedUrl();
            assertEquals(i == 0 ? Utils.BASKAN_OZGECMIS_URL : Utils.BASKAN_MESAJ_URL, url);
            // The shadow records the URL without fetching it, so the test fetches each URL itself
            // to prove the server serves a page with the expected heading.
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(headings[i]));
            }
        }
        // Tabs are clicked in the order 0, 1, 0 to test switching in both directions and back.
        for (int tab : new int[]{0, 1, 0}) {
            (tab == 0 ? a.ozgecmis : a.mesaj).performClick();
            assertEquals(tab, a.viewPager.getCurrentItem());
            // The selected tab's underline is VISIBLE and the other one is INVISIBLE, which keeps
            // its layout space.
            assertEquals(tab == 0 ? View.VISIBLE : View.INVISIBLE, a.ozgecmisBottom.getVisibility());
            assertEquals(tab == 1 ? View.VISIBLE : View.INVISIBLE, a.mesajBottom.getVisibility());
        }
    }
}
