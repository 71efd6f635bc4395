/*
 * Shows the debts fetched from the server for one debt type, lets the user tick rows, keeps
 * running totals and sends the ticked rows on to a payment screen. onCreate starts two background
 * tasks. IsEnabled sets odemeEnabled from the server's reply. GetBorcTypes loads the debt types,
 * sets the title and the options menu, and then chains GetBorcList, which inflates one row per
 * debt. Checkbox listeners and the select-all toggle share selectedTutar. fetchTask always holds
 * the latest task in the chain so that onDestroy can cancel it. Picking another type from the menu
 * opens a new instance of this same activity for that type.
 */
package bel.cankayabelediyesi;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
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

public class ActivityBorcList extends AppCompatActivity {
    @BindView(R.id.bTotal) TextView totalView;
    @BindView(R.id.bSelected) TextView selectedView;
    @BindView(R.id.bList) LinearLayout listView;
    @BindView(R.id.bLoader) RelativeLayout loader;
    @BindView(R.id.tmpSecilen) LinearLayout tmpSecilen;
    @BindView(R.id.bSelectAll) TextView selectAll;
    @BindView(R.id.bOdeme) TextView odeme;
    @BindView(R.id.tmpBottom) RelativeLayout buttonsLayout;
    @BindView(R.id.bTahsilatlar) TextView tahsilatlar;

    /**
     * Starts at 2, which is neither value IsEnabled writes (1 or 0). Until that reply arrives, the
     * payment button takes the "not active" branch, because only 1 allows payment.
     */
    int odemeEnabled = 2;
    /**
     * Taken from the "type" extra. 0 is the selectable list. Any other value hides the checkboxes
     * and the selected-total bar, adds no menu entries and shows a notice that these debts cannot
     * be paid here.
     */
    int borcType = 0;
    /**
     * Summed over every row GetBorcList adds and never reset, so it only grows while this instance
     * lives.
     */
    double totalTutar = 0;
    /**
     * Raised and lowered by each row's checkbox listener, and clamped at zero after a subtraction.
     */
    double selectedTutar = 0;
    /**
     * Rounds to at most two decimals and drops trailing zeros, so 12.5 shows as "12.5" and 3.0
     * shows as "3".
     */
    DecimalFormat df = new DecimalFormat("#.##");
    /**
     * Holds one checkbox per row added to listView, in list order. Each box's tag is that row's debt
     * object, which the payment button collects.
     */
    ArrayList<AppCompatCheckBox> checkBoxes = new ArrayList<>();
    /**
     * First holds GetBorcTypes and is then replaced by GetBorcList, so only the task currently in
     * the chain gets cancelled.
     */
    AsyncTask fetchTask;
    /**
     * Stays null until GetBorcTypes parses a reply. While it is null, onCreateOptionsMenu adds no
     * type entries.
     */
    JSONArray borcTypeList = null;
    /**
     * inputDateFormat parses the server's vadeTarihi timestamps, and dateFormat renders them
     * day-first for the detail popup.
     */
    SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

    /**
     * Only the "other debts" notice is kept here, so that onDestroy can dismiss it if it is still
     * showing.
     */
    MaterialDialog md;

    SP sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.l("onCreate");
        setContentView(R.layout.activity_borc_ode);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("-");
        // Must run after setContentView, because the binding looks views up in the decor view.
        // Before this call every @BindView field is null.
        ButterKnife.bind(this);

        // A missing extra gives 0, the selectable list.
        borcType = getIntent().getIntExtra("type", 0);

        sp = SP.getInstance(this);

        // A tag of true means the next tap checks every box. The click handler flips it after each
        // tap.
        selectAll.setTag(true);

        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setChecked calls the row listener only when a box's state actually changes.
                // Boxes already in the target state therefore do not add or subtract their amount
                // a second time.
                if((boolean)view.getTag()){
                    for(AppCompatCheckBox a : checkBoxes){
                        a.setChecked(true);
                    }
                    selectAll.setText("Tümünü Kaldır");
                }else{
                    for(AppCompatCheckBox a : checkBoxes){
                        a.setChecked(false);
                    }
                    selectAll.setText("Tümünü Seç");
                }
                selectAll.setTag(!(boolean)view.getTag());
            }
        });

        tahsilatlar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityBorcList.this, ActivityTahsilatlar.class);
                startActivity(intent);
            }
        });

        odeme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anything other than 1, including the initial 2 and a failed check, shows the
                // "not active" dialog instead.
                if(odemeEnabled==1) {
                    JSONArray selectedItems = new JSONArray();
                    for (AppCompatCheckBox v : checkBoxes) {
                        if (v.isChecked()) {
                            // The tag is the debt object GetBorcList attached to the checkbox, so
                            // the JSON array holds the full server objects of the ticked rows.
                            selectedItems.put((JSONObject) v.getTag());
                        }
                    }
                    if(selectedItems.length()<1){
                        new MaterialDialog.Builder(ActivityBorcList.this)
                                .content("Borç Seçmediniz")
                                .negativeText("Tamam")
                                .cancelable(false)
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }else {
                        // The ticked objects travel as one JSON string together with the current
                        // type. Request code 12 is the one onActivityResult checks.
                        Intent intent = new Intent(ActivityBorcList.this, ActivityBorcBagli.class);
                        intent.putExtra("borclar", selectedItems.toString());
                        intent.putExtra("borcType", borcType);
                        startActivityForResult(intent, 12);
                    }
                }else{
                    new MaterialDialog.Builder(ActivityBorcList.this)
                            .content("Ödeme işlemi şu an aktif değil. Daha sonra tekrar deneyiniz.")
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
            }
        });

        // The type fetch goes first. The debt list itself is only requested from its
        // onPostExecute.
        fetchTask = new GetBorcTypes().execute();

        ProgressBar progressBar = findViewById(R.id.progressBar2);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#0072bc"), PorterDuff.Mode.SRC_ATOP);

        // This task is not stored in fetchTask, so onDestroy does not cancel it.
        new IsEnabled().execute();
        if(borcType!=0){
            tmpSecilen.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the payment screen returns OK, the activity relaunches itself with its own intent.
        // The list and totals are then reloaded from the server instead of being edited in place.
        if(requestCode==12 && resultCode==RESULT_OK){
            finish();
            startActivity(getIntent());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves the same as the back button.
        onBackPressed();

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        L.l("onCreateOptionsMenu");
        if(borcTypeList!=null){
            try {
                L.l("onOptionsItemSelected borcTypeList!=null");
                for (int i = 0; i < borcTypeList.length(); i++) {
                    // Adds an entry only on the type-0 screen, only for types with borcVarMi set,
                    // and never for type 0 itself. The item id is the type number, which
                    // onOptionsItemSelected passes on. A JSONException stops any further entries
                    // from being added.
                    if (borcTypeList.getJSONObject(i).getBoolean("borcVarMi") && borcType==0 && borcTypeList.getJSONObject(i).getInt("type")!=0)
                        menu.add(0, borcTypeList.getJSONObject(i).getInt("type"), 0, borcTypeList.getJSONObject(i).getString("menuBaslik")).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
                }
            }catch(JSONException ex){
                L.l("Menu Json Parse Error");
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        L.l("onOptionsItemSelected");
        // Every item except home is treated as a debt type, and its id is sent as the "type"
        // extra. Home falls through to the superclass.
        if (item.getItemId() != android.R.id.home) {
            Intent intent = new Intent(this, ActivityBorcList.class);
            intent.putExtra("type", item.getItemId());
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the server whether payment is open. Its only effect is setting odemeEnabled.
     */
    private class IsEnabled extends AsyncTask<Tag, Void, ServerResponse> {

        List<NameValuePair> passValues = new ArrayList<>();

        protected ServerResponse doInBackground(Tag... tags) {
            return Utils.getFromServerAuth(Utils.ODEME_ENABLED, passValues, Utils.TYPE_GET, getBaseContext());
        }

        protected void onPostExecute(ServerResponse result) {
            L.l(result);
            // A 200 reply whose body equals "1", ignoring case, enables payment. Any other body or
            // any other status disables it.
            if (result.statusCode == 200) {
                if (result.entity.equalsIgnoreCase("1")) {
                        odemeEnabled = 1;
                } else {
                    odemeEnabled = 0;
                }
            } else {
                odemeEnabled = 0;
            }
        }
    }

    /**
     * Loads the debt types. On success it updates the menu and title, may show a notice, and then
     * starts GetBorcList.
     */
    private class GetBorcTypes extends AsyncTask<Tag, Void, ServerResponse> {

        List<NameValuePair> passValues = new ArrayList<>();

        protected ServerResponse doInBackground(Tag... tags) {
            return Utils.getFromServerAuth(Utils.GET_ALL_BORC, passValues, Utils.TYPE_GET, getBaseContext());
        }

        @Override
        protected void onPostExecute(ServerResponse result) {
            L.l(result);
            // After cancellation no views or dialogs are touched.
            if(!isCancelled()) {
                if (result.statusCode == 200) {
                    try {
                        borcTypeList = new JSONArray(result.entity);
                        // Forces onCreateOptionsMenu to run again now that borcTypeList is filled,
                        // so the menu gets its type entries.
                        supportInvalidateOptionsMenu();
                        String ulasilabilecekBorclar = "";
                        for (int i = 0; i < borcTypeList.length(); i++) {
                            // Uses the same filter as the menu, so the notice names exactly the
                            // types the menu offers, each followed by ",\n".
                            if (borcTypeList.getJSONObject(i).getBoolean("borcVarMi") && borcType==0 && borcTypeList.getJSONObject(i).getInt("type")!=0)
                                ulasilabilecekBorclar += borcTypeList.getJSONObject(i).getString("menuBaslik")+",\n";
                            // The title comes from the entry whose type equals this screen's type.
                            // If no entry matches, the "-" set in onCreate stays.
                            if(borcTypeList.getJSONObject(i).getInt("type")==borcType){
                                getSupportActionBar().setTitle(borcTypeList.getJSONObject(i).getString("baslik")+"");
                            }
                        }
                        // The notice appears only once at least one title has been appended, and
                        // the explanatory sentence is added after the list.
                        if(ulasilabilecekBorclar!=""){
                            ulasilabilecekBorclar += "Borçlarınız da bulunmaktadır. Bu borçlara sağ üstteki menüden erişebilirsiniz.";
                            md = new MaterialDialog.Builder(ActivityBorcList.this)
                                    .content(ulasilabilecekBorclar)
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
                        // The debt list is requested only after the types load and parse.
                        // fetchTask now points to it so that onDestroy cancels the right task.
                        fetchTask = new GetBorcList().execute();
                    } catch (JSONException e) {
                        // If parsing fails, the loader is hidden and an error is shown, and
                        // GetBorcList is not started.
                        loader.setVisibility(View.GONE);
                        Toast.makeText(getBaseContext(), "Bir hata oluştu daha sonra tekrar deneyiniz.", Toast.LENGTH_LONG).show();
                    }
                }else if(result.statusCode==419){
                    // For status 419 the server's body is shown as the message. Closing that
                    // dialog, or the generic one below for any other status, finishes the
                    // activity.
                    loader.setVisibility(View.GONE);
                        new MaterialDialog.Builder(ActivityBorcList.this)
                                .content(result.entity)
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

                }else{
                    loader.setVisibility(View.GONE);
                    new MaterialDialog.Builder(ActivityBorcList.this)
                            .content("Bir hata oluştu daha sonra tekrar deneyiniz.")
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
            }
        }


    }

    /**
     * Fetches the debts for borcType and builds one row per debt in listView, adding to the totals
     * as it goes.
     */
    private class GetBorcList extends AsyncTask<Tag, Void, ServerResponse> {

        List<NameValuePair> passValues = new ArrayList<>();

        protected void onPreExecute(){
            L.l("onPreExecute>");
            // onPreExecute runs on the main thread before doInBackground, so the type parameter is
            // already in place when the request is sent.
            passValues.add(new BasicNameValuePair("type",borcType+""));
        }

        protected ServerResponse doInBackground(Tag... tags) {
            return Utils.getFromServerAuth(Utils.GET_BORCLAR, passValues, Utils.TYPE_GET, getBaseContext());
        }

        protected void onPostExecute(ServerResponse result) {
            L.l(result);
            if(!isCancelled()) {
                // Hidden before any status check, so the loader goes away whatever the outcome.
                loader.setVisibility(View.GONE);
                if (result.statusCode == 200) {
                    try {
                        JSONObject response = new JSONObject(result.entity);
                        JSONArray borclar = response.getJSONArray("listBgsTahakDto");

                        // Converts 4 dp to pixels for each row's top and bottom margin. At a
                        // density of 2.0 this is 8 px, giving 16 px between neighbouring rows.
                        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

                        for (int i = 0; i < borclar.length(); i++) {
                            JSONObject iBorc = borclar.getJSONObject(i);
                            Log.d("borc", iBorc.toString());
                            View itemView = getLayoutInflater().inflate(R.layout.borc_list_item, null);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(0, dp, 0, dp);
                            itemView.setLayoutParams(layoutParams);
                            AppCompatCheckBox checkBox = itemView.findViewById(R.id.blCheckBox);
                            if(borcType!=0) checkBox.setVisibility(View.GONE);
                            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                    try {
                                        JSONObject param = (JSONObject)compoundButton.getTag();
                                        if (b) {
                                            // Ticking adds the row's amount and unticking
                                            // subtracts it. The clamp at 0 keeps accumulated
                                            // rounding from showing a negative total.
                                            selectedTutar += Utils.getTotalTutarFromBorc(param);
                                        } else {
                                            selectedTutar -= Utils.getTotalTutarFromBorc(param);
                                            selectedTutar = selectedTutar < 0 ? 0 : selectedTutar;
                                        }
                                        selectedView.setText(df.format(selectedTutar) + " ₺");
                                    } catch (JSONException ex) {
                                    }
                                }
                            });

                            TextView year = itemView.findViewById(R.id.blYear);
                            TextView donem = itemView.findViewById(R.id.blDonem);
                            TextView description = itemView.findViewById(R.id.blDescription);
                            TextView category = itemView.findViewById(R.id.blCategory);
                            TextView total = itemView.findViewById(R.id.blTotal);
                            ImageButton detail = itemView.findViewById(R.id.blDetail);

                            detail.setTag(iBorc);
                            detail.setOnClickListener(new OnDetailClicked());

                            year.setText(iBorc.getInt("yil") + "");
                            donem.setText(iBorc.getInt("donem") + ". Dönem");
                            description.setText(iBorc.getString("bgpGelirkodAdi"));
                            category.setText(iBorc.getString("bgpServisAdi"));
                            // The same Utils call feeds the checkbox listener, so per-row, overall
                            // and selected amounts all come from one computation.
                            double rowTotal = Utils.getTotalTutarFromBorc(iBorc);
                            totalTutar += rowTotal;
                            total.setText(df.format(rowTotal) + " ₺");

                            // Set after the listener is attached. This is harmless, because the
                            // listener reads the tag only when the box changes.
                            checkBox.setTag(iBorc);
                            // Only a row read in full joins checkBoxes. Hidden boxes join too, so
                            // select-all and the payment button still iterate over them.
                            checkBoxes.add(checkBox);
                            listView.addView(itemView);
                            // A fresh animation is loaded for every row, and the bottom bar is
                            // shown and animated inside the loop. With zero debts the bar keeps
                            // whatever visibility the layout gives it.
                            Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.up_from_bottom_borc);
                            animation.setInterpolator(new FastOutSlowInInterpolator());
                            buttonsLayout.setVisibility(View.VISIBLE);
                            tahsilatlar.setVisibility(View.VISIBLE);
                            buttonsLayout.startAnimation(animation);
                        }
                        totalView.setText(df.format(totalTutar) + " \u20BA");
                        // Every non-zero type gets this notice. Its negative button opens the
                        // payment website in a browser, and its positive button just closes the
                        // dialog.
                        if(borcType!=0) {
                            new MaterialDialog.Builder(ActivityBorcList.this)
                                    .content("Yapılandırma borçları şu anda mobil uygulama üzerinden ödenememektedir. Ödeme işleminizi payments.example adresi üzerinden yapabilirsiniz. Anlayışınız için teşekkür ederiz.")
                                    .negativeText("Siteye Git")
                                    .cancelable(false)
                                    .positiveText("Tamam")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://payments.example/")));
                                        }
                                    })
                                    .show();
                        }
                    } catch (JSONException e) {
                        // A JSON error is logged and shown. Rows built before the failing item stay
                        // on screen, and the overall total is not written.
                        Log.d("error:", e.getMessage());
                        Toast.makeText(getBaseContext(), "Bir hata oluştu daha sonra tekrar deneyiniz.", Toast.LENGTH_LONG).show();
                    }
                } else if (result.statusCode == 418) {
                    // For status 418 the tahsilatlar link is shown alongside the server's message,
                    // and closing the dialog keeps the activity open.
                    tahsilatlar.setVisibility(View.VISIBLE);
                    new MaterialDialog.Builder(ActivityBorcList.this)
                            .content(result.entity)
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
                    // Every other status is handled by Utils.dialogBuilder.
                    Utils.dialogBuilder(result, ActivityBorcList.this);
                }
            }
        }
    }

    /**
     * Cancels whichever chained fetch is current, and dismisses the "other debts" notice so it
     * does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(fetchTask != null)
            fetchTask.cancel(true);

        if (md != null && md.isShowing())
            md.dismiss();
    }

    /**
     * Reads the debt object from the tag of the tapped detail button and shows its fields in a
     * popup of name/value rows.
     */
    public class OnDetailClicked implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            JSONObject jsonObject = (JSONObject)view.getTag();
            LinearLayout dialogView = (LinearLayout)getLayoutInflater().inflate(R.layout.borc_detail_popup,null);
            try {
                dialogView.addView(getItem("Borç Servisi: ", jsonObject.getString("bgpServisAdi")));
                dialogView.addView(getItem("Açıklama: ", jsonObject.getString("bgpGelirkodAdi")));
                dialogView.addView(getItem("Yıl: ", jsonObject.getString("yil")));
                dialogView.addView(getItem("Dönem: ", jsonObject.getString("donem")));
                dialogView.addView(getItem("Beyan No: ", jsonObject.getString("bgsBeyanNo")));
                // If the date or any key fails, the catch skips all rows after that point. The
                // popup still opens with the rows already added.
                Date vade = inputDateFormat.parse(jsonObject.getString("vadeTarihi"));
                dialogView.addView(getItem("Son Ödeme: ",dateFormat.format(vade)));
                dialogView.addView(getItem("Tutar: ", jsonObject.getString("borcTutari")));
                dialogView.addView(getItem("Gecikme Cezası: ", jsonObject.getString("gecikmeZammi")));
                dialogView.addView(getItem("Toplam: ", df.format(jsonObject.getDouble("borcTutari")+jsonObject.getDouble("gecikmeZammi"))));
            } catch (JSONException ex) {
                L.l("JSONException"+ex.getMessage());
            } catch (ParseException ex1) {
                L.l("ParseException"+ex1.getMessage());
            }
            new MaterialDialog.Builder(ActivityBorcList.this)
                    .title("Detaylar")
                    .customView(dialogView,true)
                    .positiveText("Tamam")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .build().show();
        }
    }

    /**
     * Inflates one popup row, fills its name and value fields, and returns it without attaching it
     * to a parent. The caller adds it to the dialog.
     */
    public View getItem(String name, String value){
        View v = getLayoutInflater().inflate(R.layout.borc_detail_popup_item, null);
        ((TextView)v.findViewById(R.id.bdpiName)).setText(name);
        ((TextView)v.findViewById(R.id.bdpiValue)).setText(value);
        return v;
    }
}
