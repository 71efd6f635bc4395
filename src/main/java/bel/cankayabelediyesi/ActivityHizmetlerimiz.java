/*
 * Shows municipal service pages. Each page is fetched through a server service as JSON holding a
 * title and HTML, then rendered into the WebView with loadDataWithBaseURL. Links tapped in the
 * page are intercepted: same-site pages are fetched again through the service, while pdf and xls
 * files and other sites go to outside apps. The list previous acts as the history of fetched URLs,
 * and the back key and up button walk back through it before leaving. JavaScript alerts prefixed
 * with tel:, mail: or adrs: become dial, email or map intents.
 */
package bel.cankayabelediyesi;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHizmetlerimiz extends AppCompatActivity {

    /**
     * Fetched URLs in visit order. Entries are added by GetWebPage on success when addToHistory is
     * true, and removed by goBack.
     */
    private List<String> previous = new ArrayList<String>();
    int pageIndex = 0;

    @BindView(R.id.webview)
    WebView webview;


    @BindView(R.id.hLoader)
    RelativeLayout loaderView;

    @BindView(R.id.hError)
    RelativeLayout errorView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hizmetlerimiz);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Hizmetlerimiz");

        ButterKnife.bind(this);

        // The start page is fetched with addToHistory true, so it becomes the bottom of the
        // history.
        new GetWebPage("http://www.municipality.example/menus/2/HIZMETLERIMIZ", true).execute();


        // Swallow touches so the page underneath can't be used while loading
        loaderView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // JavaScript must be enabled, because the page reports phone, mail and address taps
        // through alerts.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setVerticalScrollBarEnabled(true);

        WebViewClient webclient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUri(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUri(request.getUrl().toString());
            }

            public boolean handleUri(String uri) {
                L.l("shouldOverrideUrlLoading");
                if (uri.contains("municipality.example")) {
                    if ((uri.startsWith("http://www.municipality.example") && uri.endsWith(".pdf")) || uri.startsWith("http://www.municipality.example") && uri.endsWith(".xls")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                        return true;
                    }
                    new GetWebPage(uri, true).execute();
                    return true;
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                    return true;
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loader shown by GetWebPage is hidden only once the rendered HTML has
                // finished loading.
                loaderView.setVisibility(View.GONE);
            }
        };

        // The page signals phone, mail and address links through JavaScript alerts
        final WebChromeClient wcc = new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                L.l(">>" + message);
                boolean isHandled = false;
                // Without CALL_PHONE the permission is requested and the alert counts as handled,
                // so a tel: message is not dialed this time. The mail: and adrs: checks below
                // still run.
                if (ContextCompat.checkSelfPermission(ActivityHizmetlerimiz.this,
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ActivityHizmetlerimiz.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    isHandled = true;
                } else {

                    // Dials only when everything after "tel:" is digits: "tel:3121234" dials, but
                    // "tel:312 1234" or a bare "tel:" does not.
                    if (message != null && message.startsWith("tel:") && StringUtils.isNumeric(message.substring(4))) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(message));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        isHandled = true;
                    }
                }

                if (message != null && message.startsWith("mail:")) {
                    Intent i = new Intent(Intent.ACTION_SENDTO);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse("mailto:"));
                    // The address is the text after the five-character "mail:" prefix, passed as
                    // the email recipient.
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{message.substring(5)});
                    startActivity(i);
                    isHandled = true;
                } else if (message != null && message.startsWith("adrs:")) {
                    // The text after "adrs:" is URL-encoded and used as the map search query.
                    String mapUrl = "http://maps.google.co.in/maps?q=" + Uri.encode(message.substring(5));
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUrl));
                    startActivity(i);
                    isHandled = true;
                }

                // Cancelling the handled alert closes it without a dialog. When nothing matched,
                // false lets the WebView show its default alert.
                if (isHandled) {
                    result.cancel();
                }
                return isHandled;
            }
        };

        webview.setWebChromeClient(wcc);

        webview.setDrawingCacheEnabled(false);

        webview.setWebViewClient(webclient);

        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(false);
        webview.getSettings().setDisplayZoomControls(false);

        ProgressBar progressBar = findViewById(R.id.progressBar2);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#0072bc"), PorterDuff.Mode.SRC_ATOP);


    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up button first steps back through the page history and leaves the activity only
        // when there is nothing to go back to.
        if (!goBack()) {
            onBackPressed();
        }
        return true;
    }

    /**
     * With two or more entries, it reloads the second-to-last URL without adding it again and
     * drops the last one: [A, B, C] loads B and leaves [A, B]. With one entry or none it returns
     * false, so the caller leaves the screen.
     */
    public boolean goBack() {
        int index = previous.size();
        if (index > 1) {
            L.l("------");
            for (String a : previous) {
                L.l(">>" + a);
            }
            L.l("------");

            new GetWebPage(previous.get(index - 2), false).execute();
            previous.remove(index - 1);
            return true;
        } else {
            return false;
        }

    }


    /**
     * The back key follows the same history rule as the up button. Other keys get the default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (!goBack()) {
                super.onBackPressed();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fetches one page through the service and renders it. The url is sent as the "link"
     * parameter.
     */
    private class GetWebPage extends AsyncTask<Tag, Void, ServerResponse> {

        public String url;
        /**
         * False only for goBack reloads, which must not push the URL again.
         */
        public boolean addToHistory;

        public GetWebPage(String url, boolean addToHistory) {
            this.url = url;
            this.addToHistory = addToHistory;
        }

        @Override
        protected void onPreExecute() {
            errorView.setVisibility(View.GONE);
            loaderView.setVisibility(View.VISIBLE);
        }

        @Override
        protected ServerResponse doInBackground(Tag... data) {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("link", url));
            try {
                return Utils.getFromServer(Utils.HIZMETLER_SERVICE, params, Utils.TYPE_GET, getBaseContext(), false);
            } catch (Exception e) {
                return new ServerResponse(400, "HATA");
            }
        }

        protected void onPostExecute(ServerResponse result) {
            L.l(result.entity);

            if (result.statusCode == 200) {
                // The WebView's own cache and history are cleared, because navigation is tracked
                // in previous.
                webview.clearCache(true);
                webview.clearHistory();
                try {
                    JSONObject reader = new JSONObject(result.entity);
                    // The title comes from contentRaw.TITLE and is fully capitalized, so "PARK VE
                    // BAHCE" becomes "Park Ve Bahce".
                    getSupportActionBar().setTitle(WordUtils.capitalizeFully(reader.getJSONObject("contentRaw").getString("TITLE")));

                    if (addToHistory) {

                        // A URL is skipped only when it matches the last entry, ignoring case; the
                        // same URL can still appear again after a different one.
                        if (previous.size() > 0) {
                            if (!previous.get(previous.size() - 1).equalsIgnoreCase(url)) {
                                previous.add(url);
                            }
                        } else {
                            previous.add(url);
                        }
                    }
                    // The base URL lets relative links and resources in the HTML resolve against
                    // the site, and the resolved links then go through handleUri.
                    webview.loadDataWithBaseURL("http://www.municipality.example/", reader.getString("contentHtml"), "text/html; charset=UTF-8", null, null);
                } catch (JSONException e) {
                    // A parse failure hides the loader and shows a toast. When TITLE is missing,
                    // the history is not touched either, because the add comes after the title
                    // lookup.
                    loaderView.setVisibility(View.GONE);
                    Toast.makeText(getBaseContext(), "HATA", Toast.LENGTH_LONG).show();
                }
            } else {
                // Server failures show the error view and a dialog. The history and the current
                // page stay as they were.
                errorView.setVisibility(View.VISIBLE);
                loaderView.setVisibility(View.GONE);
                Utils.dialogBuilder(result, ActivityHizmetlerimiz.this);
            }

        }
    }



}
