/*
 * Drives the debts flow end to end against the stub server. Each test signs up, opens the debts
 * list from the home screen and waits for rows before checking totals, ticks, detail dialogs and
 * the options menu. Payment spans three screens: the debts list, related debts and the payment
 * page. Each started intent is opened by hand as the next screen, and results are fed back with
 * receiveResult in reverse order. The payment page's web part is played by plain HTTP calls to the
 * server and by direct calls on the page's JavaScript interface.
 */
package bel.cankayabelediyesi;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;

import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 6-9: debts, related debts, payment and payments made, from the home screen. */
public class DebtsTest extends AppTest {
    /**
     * Set by related and read by payOneDebt to hand the related screen's result back to the list.
     */
    Intent toBagli;

    ActivityBorcList debts(String tcno) throws Exception {
        // Each call signs up afresh; the returned intent starts the home screen as after
        // registration.
        ActivityHome home = open(ActivityHome.class, signUp(tcno));
        home.findViewById(R.id.hBorc).performClick();
        // The shadow records the started intent instead of launching it, so the list is opened
        // here by hand.
        return open(ActivityBorcList.class, shadowOf(home).getNextStartedActivity());
    }

    static String t(TextView v) {
        return v.getText().toString();
    }

    static void tick(ActivityBorcList a, int row) {
        // Clicks the checkbox in the zero-based row, toggling its tick.
        a.listView.getChildAt(row).findViewById(R.id.blCheckBox).performClick();
    }

    static void back(Activity child, Activity parent, Intent started) {
        // The child must already have called finish before its result is passed to the parent.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** GETs url, or POSTs the form body when there is one, as the payment page does. */
    static String http(String url, String body) throws Exception {
        URLConnection c = new URL(url).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), UTF_8);
    }

    @Test
    public void debtsListShowsTotalsTicksAndDetail() throws Exception {
        ActivityBorcList a = debts(TC);
        // The test waits for all six rows before reading any total.
        waitUntil(() -> a.listView.getChildCount() == 6);
        assertEquals("Borçlarım", a.getSupportActionBar().getTitle().toString());
        assertTrue(dialogText().toString().startsWith("Yapılandırma Borçları,\nBorçlarınız da bulunmaktadır."));
        closeDialog();
        // The list total covers all six rows at 2169.45, of which the first row contributes
        // 488.25.
        assertEquals("2169.45 ₺", t(a.totalView));
        assertEquals("488.25 ₺", text(a.listView.getChildAt(0), R.id.blTotal));
        tick(a, 0);
        assertEquals("488.25 ₺", t(a.selectedView));
        // Select-all ticks every row and relabels itself. Pressing it again unticks all, and the
        // selected sum becomes 0 ₺ with no decimals.
        a.selectAll.performClick();
        assertEquals("2169.45 ₺", t(a.selectedView));
        assertEquals("Tümünü Kaldır", t(a.selectAll));
        a.selectAll.performClick();
        assertEquals("0 ₺", t(a.selectedView));
        a.listView.getChildAt(3).findViewById(R.id.blDetail).performClick();
        LinearLayout rows = (LinearLayout) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        // Detail rows are read by position in the dialog's custom view: child 5 holds a date and
        // child 8 an amount.
        assertEquals("31.05.2024", text(rows.getChildAt(5), R.id.bdpiValue));
        assertEquals("86.9", text(rows.getChildAt(8), R.id.bdpiValue));
        a.listView.getChildAt(1).findViewById(R.id.blDetail).performClick(); // 437.4 + 25.2 as a double is 462.59999999999997
        rows = (LinearLayout) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        // The detail shows the rounded sum, not the raw double.
        assertEquals("462.6", text(rows.getChildAt(8), R.id.bdpiValue));
    }

    @Test
    public void otherTypeFromTheMenuIsShownWithoutTicks() throws Exception {
        ActivityBorcList a = debts(TC);
        waitUntil(() -> a.listView.getChildCount() == 6);
        Menu m = shadowOf(a).getOptionsMenu();
        // The menu holds one item; choosing it starts a second list for the other debt type.
        assertEquals(1, m.size());
        assertEquals("Yapılandırma Borçları", m.getItem(0).getTitle().toString());
        a.onOptionsItemSelected(m.getItem(0));
        ActivityBorcList b = open(ActivityBorcList.class, shadowOf(a).getNextStartedActivity());
        waitUntil(() -> b.listView.getChildCount() == 2);
        assertEquals("Yapılandırma Borçlarım", b.getSupportActionBar().getTitle().toString());
        assertTrue(dialogText().toString().contains("payments.example"));
        // For this type ticking is off: the selected-sum area and each row's checkbox are gone,
        // and the menu is empty.
        assertEquals(View.GONE, b.tmpSecilen.getVisibility());
        assertEquals(View.GONE, b.listView.getChildAt(0).findViewById(R.id.blCheckBox).getVisibility());
        // A whole total of 2500 prints without decimals.
        assertEquals("2500 ₺", t(b.totalView));
        assertEquals(0, shadowOf(b).getOptionsMenu().size());
    }

    @Test
    public void paymentsMadeOpenFromTheDebtsList() throws Exception {
        ActivityBorcList a = debts(TC);
        // The payments button becomes visible only after the list has loaded.
        waitUntil(() -> a.tahsilatlar.getVisibility() == View.VISIBLE);
        a.tahsilatlar.performClick();
        ActivityTahsilatlar t = open(ActivityTahsilatlar.class, shadowOf(a).getNextStartedActivity());
        // The first row shows the receipt number, the date as dd.MM.yyyy and the amount with
        // decimals dropped (78).
        waitUntil(() -> t.listView.getChildCount() == 3);
        View first = t.listView.getChildAt(0);
        assertEquals("M2023-001203 02.03.2023 78 ₺", text(first, R.id.tlMakbuzNo) + " " + text(first, R.id.tlDate) + " " + text(first, R.id.tlTotal));
    }

    @Test
    public void paymentIsRefusedWhileClosedOrNothingTicked() throws Exception {
        // Payment is switched off on the server, so paying with a ticked row shows the server's
        // refusal text.
        server.setOdemeEnabled(false);
        ActivityBorcList a = debts(TC);
        waitUntil(() -> a.listView.getChildCount() == 6);
        tick(a, 0);
        a.odeme.performClick();
        assertEquals("Ödeme işlemi şu an aktif değil. Daha sonra tekrar deneyiniz.", dialogText().toString());
        server.setOdemeEnabled(true);
        // A second list opens with the same intent after payment is switched back on; paying with
        // nothing ticked is refused.
        ActivityBorcList b = open(ActivityBorcList.class, a.getIntent());
        waitUntil(() -> b.listView.getChildCount() == 6);
        b.odeme.performClick();
        assertEquals("Borç Seçmediniz", dialogText().toString());
        // Neither refusal starts another screen.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    /** Ticks rows and pays: the related-debts screen, loaded. */
    ActivityBorcBagli related(ActivityBorcList a, int rows, int... ticked) throws Exception {
        // rows is the count the related screen must reach, and ticked lists the zero-based rows to
        // tick before paying.
        waitUntil(() -> a.listView.getChildCount() == 6);
        for (int row : ticked) tick(a, row);
        a.odeme.performClick();
        ActivityBorcBagli b = open(ActivityBorcBagli.class, toBagli = shadowOf(a).getNextStartedActivity());
        waitUntil(() -> b.listView.getChildCount() == rows);
        return b;
    }

    @Test
    public void relatedDebtsComeWithTheTickedOnes() throws Exception {
        // Ticking row 2 brings three related rows totalling 1476.05. The second related row's
        // detail shows the same rounded 462.6 as list row 1.
        ActivityBorcBagli b = related(debts(TC), 3, 2);
        assertEquals("1476.05 ₺", t(b.totalView));
        b.listView.getChildAt(1).findViewById(R.id.bblDetail).performClick();
        LinearLayout rows = (LinearLayout) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        assertEquals("462.6", text(rows.getChildAt(8), R.id.bdpiValue));
    }

    /** Pays 200201 alone (late fee 0.4 counts as 1) playing the page's part; closes the last dialog, returns its text. */
    String payOneDebt(ActivityBorcList a) throws Exception {
        // Row 3 is debt 200201: 86.5 plus 1 for the late fee gives the 87.5 total.
        ActivityBorcBagli b = related(a, 1, 3);
        assertEquals("87.5 ₺", t(b.totalView));
        b.odeme.performClick();
        Intent toOdeme = shadowOf(b).getNextStartedActivity();
        ActivityOdeme o = open(ActivityOdeme.class, toOdeme);
        // The payment screen prints the same total with a leading space and the currency sign
        // first.
        assertEquals(" ₺87.5", t(o.total));
        String url = shadowOf(o.tdWebview).getLastLoadedUrl();
        // The page address carries profileId, the chosen receipt number and debt type 0 as query
        // parameters.
        assertEquals(Utils.BORC_ODEME_3D + "?profileId=1&thlist=200201&borcType=0", url);
        // The server's page renders the amount with a decimal comma and two places.
        assertTrue(http(url, null).contains("Toplam: 87,50 ₺"));
        // The card form is posted as the page's query string plus card fields. The JSON reply
        // holds result and message, and makbuzNo when the payment succeeds.
        JSONObject r = new JSONObject(http(Utils.BASE_URL + "Home/OdemeKartPost",
                url.substring(url.indexOf('?') + 1) + "&kartSahibi=Ayse+Demir&kartNo=4111111111111111&sonKullanma=12/30&cvc=123"));
        // The object the app registered as OdemeInterface is fetched from the WebView, and its
        // callbacks are invoked directly: loader(0) hides the loader, then tdsResult passes on the
        // bank's answer.
        ActivityOdeme.WebAppInterface page = (ActivityOdeme.WebAppInterface) shadowOf(o.tdWebview).getJavascriptInterface("OdemeInterface");
        page.loader(0);
        assertEquals(View.GONE, o.tdLoader.getVisibility());
        page.tdsResult(r.getInt("result"), r.getString("message"));
        // Only when result is 1 is the receipt mailed and mailResult called, so the last dialog
        // then carries the mail message; otherwise it is the tdsResult one.
        if (r.getInt("result") == 1) {
            JSONObject m = new JSONObject(http(Utils.SEND_MAKBUZ, "profileId=1&makbuzNo=" + r.getString("makbuzNo")));
            page.mailResult(m.getInt("result"), m.getString("message"));
        }
        // Lets the dialogs posted by the callbacks appear.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String shown = dialogText().toString();
        closeDialog();
        // Results travel back in reverse order: payment to related, then related to list.
        back(o, b, toOdeme);
        back(b, a, toBagli);
        return shown;
    }

    @Test
    public void unpaidPaymentShowsFailureAndGoesBack() throws Exception {
        ActivityBorcList a = debts(TC);
        // No bank is set in this test, so the payment is declined and the list stays open.
        assertTrue(payOneDebt(a).contains("Bankanız ödemeyi onaylamadı."));
        assertFalse(a.isFinishing());
    }

    @Test
    public void paidDebtsLeaveTheListAndJoinPaymentsMade() throws Exception {
        // Every payment is approved.
        server.setBank((tc, total) -> true);
        ActivityBorcList a = debts(TC);
        assertEquals("Mailiniz gönderilmiştir.", payOneDebt(a));
        // On success the list finishes and starts a fresh copy of itself.
        assertTrue(a.isFinishing());
        ActivityBorcList reloaded = open(ActivityBorcList.class, shadowOf(a).getNextStartedActivity());
        waitUntil(() -> reloaded.listView.getChildCount() == 5);
        // The total drops by 86.9, the row's debt plus its raw late fee, not by the 87.5 paid:
        // 2169.45 - 86.9 = 2082.55.
        assertEquals("2082.55 ₺", t(reloaded.totalView));
        reloaded.tahsilatlar.performClick();
        ActivityTahsilatlar t = open(ActivityTahsilatlar.class, shadowOf(reloaded).getNextStartedActivity());
        // The new payment joins the three earlier ones and is listed first, with the amount 87.5.
        waitUntil(() -> t.listView.getChildCount() == 4);
        assertEquals("87.5 ₺", text(t.listView.getChildAt(0), R.id.tlTotal));
        // The server logs mail sent to the signed-up address.
        assertTrue(server.log().stream().anyMatch(l -> l.startsWith("MAIL ayse@example.com")));
    }

    @Test
    public void paymentPageMovesOnAndStopsAtAnUntrustedCertificate() throws Exception {
        signUp(TC);
        // The payment screen is opened directly with a one-debt JSON extra, bypassing both lists.
        ActivityOdeme o = open(ActivityOdeme.class, new Intent().putExtra("borclar", "[{\"faturaNo\":\"200201\",\"borcTutari\":86.5,\"gecikmeZammi\":0.4}]"));
        WebViewClient client = shadowOf(o.tdWebview).getWebViewClient();
        String next = Utils.BASE_URL + "Home/OdemeKartPost";
        // The proxy returns the next address's Uri from every method it is asked for.
        WebResourceRequest link = (WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(next));
        // the page moves on: the WebView goes on by itself (false), or the app loads the address
        assertTrue(!client.shouldOverrideUrlLoading(o.tdWebview, link) || next.equals(shadowOf(o.tdWebview).getLastLoadedUrl()));
        // Records which of proceed or cancel the app invokes.
        StringBuilder answer = new StringBuilder();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { answer.append("proceed"); }
            @Override public void cancel() { answer.append("cancel"); }
        };
        // An untrusted certificate must raise a dialog. After its positive button is pressed, only
        // cancel may have been called.
        client.onReceivedSslError(o.tdWebview, handler, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("CN=odeme", "CN=bilinmeyen", new Date(), new Date()), next));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("cancel", answer.toString());
    }

    /**
     * Opens the related screen for debt 100101 alone and waits until its request has finished.
     */
    static ActivityBorcBagli relatedOf100101() throws Exception {
        ActivityBorcBagli b = open(ActivityBorcBagli.class, new Intent().putExtra("borclar", "[{\"faturaNo\":\"100101\"}]"));
        waitUntil(() -> b.loader.getVisibility() == View.GONE);
        return b;
    }

    @Test
    public void noDebtsGive418And204() throws Exception {
        // The user has no debts, so the list shows the server's message and adds no rows.
        ActivityBorcList a = debts(TC_NO_DEBT);
        waitUntil(() -> a.tahsilatlar.getVisibility() == View.VISIBLE);
        assertEquals("Ödenmemiş borcunuz bulunmamaktadır.", dialogText().toString());
        assertEquals(0, a.listView.getChildCount());
        relatedOf100101();
        assertEquals("Size ait bir borç bulunamadı", dialogText().toString());
    }

    @Test
    public void unknownTcGives419And404AndCloses() throws Exception {
        // For an identity number the server does not know, the list shows a message and closing it
        // finishes the screen; the related screen behaves the same way.
        ActivityBorcList a = debts(TC_UNKNOWN);
        waitUntil(() -> a.loader.getVisibility() == View.GONE);
        assertEquals("TC Kimlik numaranıza ait borç kaydı bulunamadı.", dialogText().toString());
        closeDialog();
        assertTrue(a.isFinishing());
        ActivityBorcBagli b = relatedOf100101();
        assertEquals("TC No'nuz sistemimize kayıtlı değil.", dialogText().toString());
        closeDialog();
        assertTrue(b.isFinishing());
    }
}
