/*
 * Shows the total of the debts passed in the launching intent and runs the 3D payment page for
 * them inside a WebView. onCreate parses the "borclar" JSON array, sums late charges and debt
 * amounts into the total label, joins the invoice numbers, and loads Utils.BORC_ODEME_3D with the
 * current user's id, that list and borcType. The page then calls back through WebAppInterface,
 * which its script sees as OdemeInterface: it toggles the tdLoader overlay, reports the payment
 * outcome, which sets the activity result, and reports mail sending. The WebView clients load
 * every navigation in the same view and cancel on certificate errors.
 */
package bel.cankayabelediyesi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityOdeme extends AppCompatActivity {
    @BindView(R.id.oTotal)
    TextView total;
    @BindView(R.id.o3dWebview)
    WebView tdWebview;
    @BindView(R.id.oWebviewLayout)
    RelativeLayout webviewLayout;
    @BindView(R.id.hLoader)
    RelativeLayout tdLoader;
    /**
     * Sum shown in the total label: the late-charge total, raised to 1 when it falls strictly
     * between 0 and 1, plus the debt amount total.
     */
    double borcTotal = 0;
    double gecikmeZammiTotal = 0;
    double borcTutariTotal = 0;
    /**
     * Comma-joined faturaNo values of every entry, sent as the thlist query parameter.
     */
    String borcTIdList = "";
    /**
     * Read from the intent extra of the same name, 0 when absent, and passed unchanged as borcType
     * in the URL.
     */
    int borcType = 0;
    SP sp;
    /**
     * The parsed "borclar" extra; an entry without a faturaNo string makes parsing fail into the
     * JSONException branch.
     */
    JSONArray borclar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_odeme);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("\u00d6deme");
        ButterKnife.bind(this);
        ProgressBar progressBar = findViewById(R.id.progressBar2);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#0072bc"), PorterDuff.Mode.SRC_ATOP);
        try {
            // The overlay consumes every touch it receives by returning true, so taps on it stop
            // there while a page loads.
            tdLoader.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            borclar = new JSONArray(getIntent().getStringExtra("borclar"));
            borcType = getIntent().getIntExtra("borcType", 0);
            // Each entry adds its selected late charge and debt amount from Utils and appends its
            // invoice number followed by a comma.
            for (int i = 0; i < borclar.length(); i++) {
                gecikmeZammiTotal += Utils.getSelectedGecikmeZammi(borclar.getJSONObject(i));
                borcTutariTotal += Utils.getSelectedBorcTutari(borclar.getJSONObject(i));
                borcTIdList += borclar.getJSONObject(i).getString("faturaNo") + ",";
            }
            // A late-charge total strictly between 0 and 1 counts as 1; zero, or anything from 1
            // up, is added as is. Example: late charges 0.4 and amounts 100 give 1 + 100 = 101;
            // late charges 2.5 and amounts 100 give 102.5.
            borcTotal += (gecikmeZammiTotal < 1 && gecikmeZammiTotal > 0) ? 1 : gecikmeZammiTotal;
            borcTotal += borcTutariTotal;
            sp = SP.getInstance(getBaseContext());
            // Drops the trailing comma, so "A1,B2," becomes "A1,B2". With an empty array the list
            // is "" and substring(0, -1) throws StringIndexOutOfBoundsException, which the
            // JSONException handler below does not catch.
            borcTIdList = borcTIdList.substring(0, borcTIdList.length() - 1);
            // "#.##" prints at most two decimals and no trailing zeros, so 101.0 shows as "101"
            // and 102.456 as "102.46".
            DecimalFormat df = new DecimalFormat("#.##");
            total.setText(" \u20BA" + df.format(borcTotal));
            webviewLayout.setVisibility(View.VISIBLE);
            // JavaScript must be on for the page to call the OdemeInterface methods.
            tdWebview.getSettings().setJavaScriptEnabled(true);
            tdWebview.setVerticalScrollBarEnabled(true);
            tdWebview.setDrawingCacheEnabled(false);
            tdWebview.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    // Each console message is written out with its line number and source, and
                    // returning true marks it handled.
                    Log.d("MyApplication", consoleMessage.message() + " -- From line "
                            + consoleMessage.lineNumber() + " of "
                            + consoleMessage.sourceId());
                    return true;
                }

                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                    // The dialog is non-cancelable, but result.confirm() runs right after show(),
                    // so the page's script resumes without waiting for the button; returning true
                    // stops the WebView from showing its own alert.
                    new MaterialDialog.Builder(ActivityOdeme.this)
                            .content(message + "")
                            .negativeText("Tamam")
                            .cancelable(false)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    result.confirm();
                    return true;
                }
            });
            tdWebview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation is loaded into this same WebView, and because handleUri
                    // always returns true the WebView does not load it a second time itself. This
                    // overload serves older API levels, the WebResourceRequest one API 24 and
                    // later.
                    L.l(url);
                    view.loadUrl(url);
                    return handleUri(url);
                }

                @TargetApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webResourceRequest) {
                    Uri uri = webResourceRequest.getUrl();
                    view.loadUrl(uri.toString());
                    return handleUri(uri.toString());
                }

                public boolean handleUri(String url) {
                    L.l("shouldOverrideUrlLoading url=" + url);
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url,
                                          Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Both the page lifecycle and the page's own loader() calls toggle this same
                    // overlay, so whichever runs last decides whether it shows.
                    tdLoader.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    tdLoader.setVisibility(View.GONE);
                }

                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // On API 23 and later this runs for errors on any resource of the page, not
                    // only the main frame, so one load can show several toasts.
                    Toast.makeText(ActivityOdeme.this.getBaseContext(), "asdfadfa", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(ActivityOdeme.this);
                    String message = " G\u00FCvenli olmayan ba\u011Flant\u0131yla devam edilemez.";

                    // The primary error picks a prefix for the shared message; codes not listed
                    // get the generic prefix.
                    switch (error.getPrimaryError()) {
                        case SslError.SSL_NOTYETVALID:
                            message = "Sertifika ge\u00E7erli de\u011Fil." + message;
                            break;
                        case SslError.SSL_EXPIRED:
                            message = "Sertifika'n\u0131n s\u00FCresi dolmu\u015F." + message;
                            break;
                        case SslError.SSL_IDMISMATCH:
                            message = "Sertifika sunucu e\u015Fle\u015Fme hatas\u0131." + message;
                            break;
                        case SslError.SSL_UNTRUSTED:
                            message = "Sertifika g\u00FCvenilir de\u011Fil." + message;
                            break;
                        default:
                            message = "SSL Sertifika Hatas\u0131." + message;
                            break;
                    }

                    builder.setTitle("SSL Sertifika hatas\u0131");
                    builder.setMessage(message);
                    // Both buttons call handler.cancel(), so neither choice lets the load go on
                    // past the certificate error.
                    builder.setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
            // Methods of this object annotated @JavascriptInterface become callable from page
            // script under the name OdemeInterface.
            tdWebview.addJavascriptInterface(new WebAppInterface(getBaseContext()), "OdemeInterface");
            tdWebview.getSettings().setLoadWithOverviewMode(true);
            tdWebview.getSettings().setUseWideViewPort(false);
            tdWebview.getSettings().setDisplayZoomControls(false);
            // Example: user id 42, list "A1,B2" and type 0 give Utils.BORC_ODEME_3D +
            // "?profileId=42&thlist=A1,B2&borcType=0"; the values are appended without URL
            // encoding.
            L.l(">" + Utils.BORC_ODEME_3D + "?profileId=" + sp.getCurrentUser().id + "&thlist=" + borcTIdList + "&borcType=" + borcType);
            tdWebview.loadUrl(Utils.BORC_ODEME_3D + "?profileId=" + sp.getCurrentUser().id + "&thlist=" + borcTIdList + "&borcType=" + borcType);
        } catch (JSONException e) {
            // Any JSON failure shows a non-cancelable dialog whose button sets RESULT_CANCELED and
            // finishes the activity.
            new MaterialDialog.Builder(ActivityOdeme.this)
                    .content("Bir Hata Oluştu Daha Tekrar Deneyiniz.")
                    .negativeText("Tamam")
                    .cancelable(false)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            Intent returnIntent = new Intent();
                            setResult(Activity.RESULT_CANCELED, returnIntent);
                            finish();
                        }
                    })
                    .show();
        }
        // Runs whether or not parsing succeeded.
        preValues();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void preValues() {
    }

    /**
     * Bridge called by the payment page's script. Such calls arrive on a WebView thread rather
     * than the UI thread, so each dialog and view change here is posted with runOnUiThread.
     */
    public class WebAppInterface {
        Context mContext;
        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }
        @JavascriptInterface
        public void tdsResult(int result, final String mes){
            L.l("Hata");
            if (result == 1) {
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String message = "\u00D6deme i\u015Fleminiz ger\u00E7ekle\u015Ftirilemedi.\n" + mes + "\nDaha sonra tekrar deneyiniz.";
                        new MaterialDialog.Builder(ActivityOdeme.this)
                                .title("HATA")
                                .content(message)
                                .negativeText("Tamam")
                                .cancelable(false)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        Intent returnIntent = new Intent();
                                        setResult(Activity.RESULT_CANCELED, returnIntent);
                                        finish();
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });
            }
        }
        @JavascriptInterface
        public void mailResult(int result, final String mes) {
            // Result 1 shows a success dialog whose button finishes without setting a result here,
            // so the caller gets whatever tdsResult set earlier, or RESULT_CANCELED if nothing was
            // set; any other value shows an error dialog that only dismisses.
            if (result == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new MaterialDialog.Builder(ActivityOdeme.this)
                                .content("Mailiniz g\u00f6nderilmi\u015ftir.")
                                .negativeText("Tamam")
                                .cancelable(false)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                                .show();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new MaterialDialog.Builder(ActivityOdeme.this)
                                .title("HATA")
                                .content("Mailiniz G\u00F6nderilemedi.")
                                .negativeText("Tamam")
                                .cancelable(false)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });
            }
        }

        @JavascriptInterface
        public void loader(int result) {
            // 1 shows the overlay; any other value hides it.
            if(result == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tdLoader.setVisibility(View.VISIBLE);
                    }
                });

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tdLoader.setVisibility(View.GONE);
                    }
                });
            }
        }
    }
}
