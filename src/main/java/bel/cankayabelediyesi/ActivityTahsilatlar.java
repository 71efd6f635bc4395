/*
 * Lists the signed-in user's past payments. A background task fetches them, and once the response
 * arrives one inflated row per JSON entry is added to a linear layout. The loader overlay hides on
 * any uncancelled response. Status 200 fills the list, 418 shows the response body in a one-button
 * dialog, and any other status goes to a shared error dialog in Utils. The task starts in onCreate
 * and is cancelled in onDestroy.
 */
package bel.cankayabelediyesi;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTahsilatlar extends AppCompatActivity {

    /**
     * Up to two decimals with trailing zeros dropped: 78.0 prints as 78 and 87.50 as 87.5.
     */
    DecimalFormat df = new DecimalFormat("#.##");
    /**
     * Server dates such as 2023-03-02T00:00:00 are parsed with this pattern and printed through
     * dateFormat as 02.03.2023.
     */
    SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * Rows are added straight into this layout, with no adapter or view recycling.
     */
    LinearLayout listView;
    RelativeLayout loader;
    /**
     * Kept so that onDestroy can cancel the running request.
     */
    AsyncTask fetchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.l("onCreate");
        setContentView(R.layout.activity_tahsilatlar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Ödemelerim");

        listView = findViewById(R.id.tList);
        loader = findViewById(R.id.tLoader);
        ProgressBar spinner = findViewById(R.id.progressBar2);
        spinner.getIndeterminateDrawable().setColorFilter(Color.parseColor("#0072bc"), PorterDuff.Mode.SRC_ATOP);

        fetchTask = new GetTahsilatlar().execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fetchTask != null) {
            fetchTask.cancel(true);
        }
    }

    private class GetTahsilatlar extends AsyncTask<Tag, Void, ServerResponse> {
        /**
         * This list is never filled, so the request carries no parameters of its own.
         */
        List<NameValuePair> passValues = new ArrayList<NameValuePair>();

        @Override
        protected ServerResponse doInBackground(Tag... arg0) {
            // Runs on a background thread and must not touch views; the result is handed to
            // onPostExecute on the main thread.
            return Utils.getFromServerAuth(Utils.GET_ALL_TAHSILAT, passValues, Utils.TYPE_GET, getBaseContext());
        }

        @Override
        protected void onPostExecute(ServerResponse response) {
            L.l(response);
            if (!isCancelled()) {
                // The loader is hidden before the status check, so it disappears on every outcome,
                // errors included.
                loader.setVisibility(View.GONE);
                if (response.statusCode == 200) {
                    try {
                        JSONArray array = new JSONArray(response.entity);
                        // 4 dp converted to pixels once; at a density of 2 this is 8 px, applied
                        // above and below each row.
                        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jo = array.getJSONObject(i);
                            // Inflating with a null parent drops the root layout params from the
                            // XML, so params are set explicitly below.
                            View inflatingLayout = getLayoutInflater().inflate(R.layout.tahsilat_list_item, null);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                            params.setMargins(0, margin, 0, margin);
                            // Each entry needs makbuzNo, tarih, aciklama and tutar. A missing key
                            // throws JSONException, which ends the loop; rows already added stay
                            // and the rest are skipped.
                            inflatingLayout.setLayoutParams(params);
                            ((TextView) inflatingLayout.findViewById(R.id.tlMakbuzNo)).setText(jo.getString("makbuzNo"));
                            ((TextView) inflatingLayout.findViewById(R.id.tlDate)).setText(dateFormat.format(inputDateFormat.parse(jo.getString("tarih"))));
                            ((TextView) inflatingLayout.findViewById(R.id.tlDescription)).setText(jo.getString("aciklama"));
                            ((TextView) inflatingLayout.findViewById(R.id.tlTotal)).setText(df.format(jo.getDouble("tutar")) + " ₺");
                            listView.addView(inflatingLayout);
                        }
                    } catch (JSONException e) {
                        // Only logged: the user sees a partial or empty list, with the loader
                        // already hidden.
                        L.l("JSONException" + e.getMessage());
                    } catch (ParseException e) {
                        L.l("ParseException" + e.getMessage());
                    }
                } else if (response.statusCode == 418) {
                    // For 418 the response body itself is the message, and the dialog can be
                    // closed only through its button.
                    new MaterialDialog.Builder(ActivityTahsilatlar.this)
                            .content(response.entity)
                            .negativeText("Tamam")
                            .cancelable(false)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    // Every status other than 200 and 418 is handled by the shared dialog builder.
                    Utils.dialogBuilder(response, ActivityTahsilatlar.this);
                }
            }
        }
    }
}
