/*
 * Shows the debts linked to the debts the caller selected, and lets the user pay them together.
 * onCreate reads the selected debts from the intent as a JSON array and joins their faturaNo
 * values into a list. It then starts GetBagliBorclar, which posts that list and borcType off the
 * main thread and, on a 200 reply, adds one row per returned debt and sums the totals. The pay
 * button passes the returned array to ActivityOdeme. That screen's result code is handed back to
 * this activity's caller and this activity then finishes.
 */
package bel.cankayabelediyesi;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBorcBagli extends AppCompatActivity {

    /**
     * Comma-joined faturaNo values with a trailing comma, e.g. "A1,B2,"; built in onCreate and
     * sent as borcList.
     */
    String selectedTIdList = "";
    /**
     * Read from the intent (0 when absent) and forwarded both to the server and to the payment
     * screen.
     */
    int borcType = 0;
    /**
     * Grand total shown at the bottom: the summed late fees (raised to 1 when between 0 and 1)
     * plus the summed debt amounts.
     */
    double totalTutar = 0.0;
    /**
     * Running sums, one addition per returned row in onPostExecute.
     */
    double totalGecikmeZammi = 0.0;
    double totalBorcTutari = 0.0;
    /**
     * At most two decimals and no trailing zeros, e.g. 12.0 shows "12" and 12.5 shows "12.5".
     */
    DecimalFormat df = new DecimalFormat("#.##");
    /**
     * Set only after a successful 200 reply; this array, not the incoming one, is what the pay
     * button sends on.
     */
    JSONArray bagliBorcList = null;

    @BindView(R.id.bbTotal)
    TextView totalView;
    @BindView(R.id.bbList)
    LinearLayout listView;
    @BindView(R.id.bbLoader)
    RelativeLayout loader;
    @BindView(R.id.bbOdeme)
    TextView odeme;
    @BindView(R.id.tmpBottom)
    LinearLayout buttonsLayout;

    MaterialDialog md;
    /**
     * The first pattern parses server timestamps; the second formats due dates as day.month.year
     * for the detail popup.
     */
    SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    JSONArray borclar;
    SP sp;
    /**
     * Held so onDestroy can cancel the request.
     */
    AsyncTask fetchTask;

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        L.l("onCreate");
        setContentView(R.layout.activity_borc_bagli);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("İlişkili Borçlar");
        // Runs after setContentView, since the bound views must already exist in the layout.
        ButterKnife.bind(this);
        try {
            // A malformed "borclar" extra, or an entry without faturaNo, ends in the catch below
            // and its closing dialog.
            borclar = new JSONArray(getIntent().getStringExtra("borclar"));
            borcType = getIntent().getIntExtra("borcType", 0);
            for (int i = 0; i < borclar.length(); i++) {
                selectedTIdList += borclar.getJSONObject(i).getString("faturaNo") + ",";
            }
            sp = SP.getInstance(this);
            odeme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(ActivityBorcBagli.this, ActivityOdeme.class);
                    i.putExtra("borclar", bagliBorcList.toString());
                    i.putExtra("borcType", borcType);
                    // Request code 12 is the one onActivityResult checks.
                    startActivityForResult(i, 12);
                }
            });
            // The request runs in the background and its reply is handled in onPostExecute.
            fetchTask = new GetBagliBorclar().execute();
            ProgressBar spinner = findViewById(R.id.progressBar2);
            spinner.getIndeterminateDrawable().setColorFilter(Color.parseColor("#0072bc"), PorterDuff.Mode.SRC_ATOP);
        } catch (JSONException e) {
            MaterialDialog.Builder md = new MaterialDialog.Builder(this);
            md.content("Bir hata oluştu")
                    .negativeText("Tamam")
                    .cancelable(false)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Passes the payment screen's result code to this activity's caller with an empty intent,
        // then closes this screen.
        if(requestCode == 12){
            setResult(resultCode, new Intent());
            finish();
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves the same as the back button.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling makes onPostExecute skip its view updates after the activity is gone.
        if (fetchTask != null) {
            fetchTask.cancel(true);
        }
        if (md != null) {
            if (md.isShowing()) {
                md.dismiss();
            }
        }
    }

    /**
     * Builds the request on the UI thread, sends it on a background thread and renders the reply
     * back on the UI thread. The Utils here resolves to this package's helper class.
     */
    private class GetBagliBorclar extends AsyncTask<Tag, Void, ServerResponse> {
        List<NameValuePair> passValues = new ArrayList<NameValuePair>();

        @Override
        protected void onPreExecute() {
            L.l("onPreExecute>");
            // The list and type are read here, so onCreate must set them before execute is called.
            passValues.add(new BasicNameValuePair("borcList", "" + selectedTIdList));
            passValues.add(new BasicNameValuePair("type", "" + borcType));
        }

        @Override
        protected ServerResponse doInBackground(Tag... arg0) {
            return Utils.getFromServerAuth(Utils.GET_BAGLI_BORC, passValues, Utils.TYPE_POST, getBaseContext());
        }

        @Override
        protected void onPostExecute(ServerResponse response) {
            L.l(response);
            // A reply for a cancelled task leaves the views untouched.
            if (!isCancelled()) {
                // The loader is hidden for every status code.
                loader.setVisibility(View.GONE);
                if (response.statusCode == 200) {
                    try {
                        JSONArray array = new JSONArray(response.entity);
                        bagliBorcList = array;
                        // 4dp converted to pixels for the current density; at density 2.0 this
                        // gives 8, and the cast drops any fraction.
                        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.getJSONObject(i);
                            // Inflated without a parent, so the row's layout params are set by
                            // hand just below.
                            View inflatingLayout = getLayoutInflater().inflate(R.layout.borc_bagli_list_item, null);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                            params.setMargins(0, margin, 0, margin);
                            inflatingLayout.setLayoutParams(params);
                            TextView year = inflatingLayout.findViewById(R.id.bblYear);
                            TextView donem = inflatingLayout.findViewById(R.id.bblDonem);
                            TextView description = inflatingLayout.findViewById(R.id.bblDescription);
                            TextView category = inflatingLayout.findViewById(R.id.bblCategory);
                            TextView total = inflatingLayout.findViewById(R.id.bblTotal);
                            ImageButton detailButton = inflatingLayout.findViewById(R.id.bblDetail);
                            // The row's JSON rides on the button as its tag, so one listener class
                            // can show the details of whichever row was tapped.
                            detailButton.setTag(jo);
                            detailButton.setOnClickListener(new OnDetailClicked());

                            year.setText(jo.getInt("yil") + "");
                            donem.setText(jo.getInt("donem") + ". Dönem");
                            description.setText(jo.getString("bgpGelirkodAdi"));
                            category.setText(jo.getString("bgpServisAdi"));
                            // The row displays its own total, while the grand total adds
                            // borcTutari and gecikmeZammi separately so the 1 ₺ rule applies to
                            // the summed late fee and not to each row.
                            double t = Utils.getTotalTutarFromBorc(jo);
                            double borcTutari = Utils.getSelectedBorcTutari(jo);
                            double gecikmeZammi = Utils.getSelectedGecikmeZammi(jo);
                            totalGecikmeZammi += gecikmeZammi;
                            totalBorcTutari += borcTutari;
                            total.setText(df.format(t) + " ₺");
                            listView.addView(inflatingLayout);
                            Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.up_from_bottom_borc);
                            animation.setInterpolator(new FastOutSlowInInterpolator());
                            // Runs once per row, so the bottom buttons appear and animate only
                            // when the reply has at least one debt.
                            buttonsLayout.setVisibility(View.VISIBLE);
                            buttonsLayout.startAnimation(animation);
                        }
                        // a total late fee between 0 and 1 is rounded up to 1
                        totalTutar = ((totalGecikmeZammi < 1 && totalGecikmeZammi > 0) ? 1 : totalGecikmeZammi) + totalBorcTutari;
                        // Worked case: late fees of 0.4 with debts of 100 give 101; late fees of 0
                        // give 100; late fees of 2.3 give 102.3.
                        totalView.setText(df.format(totalTutar) + " ₺");
                        MaterialDialog.Builder db = new MaterialDialog.Builder(ActivityBorcBagli.this);
                        // Tells the user the linked debts were chosen for them and that a late fee
                        // under 1 ₺ was rounded to 1 ₺.
                        db.content("İlişkili olan borçlarınız otomatik olarak seçilmiştir. 1 ₺ altındaki toplam gecikme faizi yasal mevzuat gereği 1 ₺ 'ye yuvarlanmıştır.")
                                .negativeText("Tamam").cancelable(false).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        }).show();
                    } catch (JSONException e) {
                        // Rows added before the failing entry stay in the list, but the pay
                        // buttons are hidden.
                        buttonsLayout.setVisibility(View.GONE);
                        Toast.makeText(getBaseContext(), "Bir hata oluştu daha sonra tekrar deneyiniz.", Toast.LENGTH_LONG).show();
                    }
                } else if (response.statusCode == 204) {
                    // A 204 reply means no debts were found; the screen stays open after the
                    // dialog.
                    MaterialDialog.Builder db = new MaterialDialog.Builder(ActivityBorcBagli.this);
                    db.content("Size ait bir borç bulunamadı")
                            .negativeText("Tamam")
                            .cancelable(false)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else if (response.statusCode == 404) {
                    // A 404 reply means the ID number is not registered, and dismissing the dialog
                    // closes the activity.
                    MaterialDialog.Builder db = new MaterialDialog.Builder(ActivityBorcBagli.this);
                    db.content("TC No'nuz sistemimize kayıtlı değil.").negativeText("Tamam").cancelable(false).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).show();
                } else {
                    // Every other status code is handed to the shared error dialog helper.
                    Utils.dialogBuilder(response, ActivityBorcBagli.this);
                }
            }
        }
    }

    /**
     * Inflates one label and value row for the detail popup.
     */
    public View getItem(String name, String value) {
        View view = getLayoutInflater().inflate(R.layout.borc_detail_popup_item, null);
        ((TextView) view.findViewById(R.id.bdpiName)).setText(name);
        ((TextView) view.findViewById(R.id.bdpiValue)).setText(value);
        return view;
    }

    /**
     * Reads the JSON stored on the tapped button and shows its fields in a dialog.
     */
    public class OnDetailClicked implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            JSONObject jo = (JSONObject) v.getTag();
            MaterialDialog.Builder db = new MaterialDialog.Builder(ActivityBorcBagli.this);
            LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(R.layout.borc_detail_popup, null);
            // A missing field or an unparseable date stops the rows that follow it, but the dialog
            // still opens with the rows added so far.
            try {
                ll.addView(getItem("Borç Servisi: ", jo.getString("bgpServisAdi")));
                ll.addView(getItem("Açıklama: ", jo.getString("bgpGelirkodAdi")));
                ll.addView(getItem("Yıl: ", jo.getString("yil")));
                ll.addView(getItem("Dönem: ", jo.getString("donem")));
                ll.addView(getItem("Beyan No: ", jo.getString("bgsBeyanNo")));
                Date date = inputDateFormat.parse(jo.getString("vadeTarihi"));
                ll.addView(getItem("Son Ödeme: ", dateFormat.format(date)));
                ll.addView(getItem("Tutar: ", jo.getString("borcTutari")));
                ll.addView(getItem("Gecikme Cezası: ", jo.getString("gecikmeZammi")));
                // Recomputed from the raw values with no 1 ₺ rounding, e.g. 100 and 2.5 show
                // "102.5".
                ll.addView(getItem("Toplam: ", df.format(jo.getDouble("borcTutari") + jo.getDouble("gecikmeZammi"))));
            } catch (JSONException e) {
                L.l("JSONException" + e.getMessage());
            } catch (ParseException e) {
                L.l("ParseException" + e.getMessage());
            }
            db.title("Detaylar")
                    .customView(ll, true).positiveText("Tamam").onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            }).build().show();
        }
    }
}
