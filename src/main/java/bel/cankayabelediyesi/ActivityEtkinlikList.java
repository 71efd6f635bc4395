/*
 * Shows a paged list of events fetched from the server and opens a tapped event in a side detail
 * fragment or in a separate detail activity. onCreate starts the first GetEtkinlikListTask. Its
 * onPostExecute parses the JSON "Tablo" array into Etkinlik objects. On the first response it
 * builds the RecyclerView, adapter, scroll listener and click listener; later tasks, started by
 * scrolling to the end, append rows to that adapter. The fields page and loading are shared by all
 * tasks: loading is cleared while a request runs and set again after a 200 response, and page
 * advances after each such response.
 */
package bel.cankayabelediyesi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEtkinlikList extends AppCompatActivity {
    /**
     * Set in onCreate when the detail container view exists, and read only when an item is
     * clicked.
     */
    private boolean mTwoPane;
    Gson gson;
    private AdapterEtkinlikList mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Guards the scroll listener. onPreExecute clears it as soon as execute() runs, so scrolling
     * during a request starts no second one. After a non-200 response it stays false, so scrolling
     * requests no more pages.
     */
    private boolean loading = true;
    /**
     * Written only by the scroll listener each time it checks whether the end of the list is
     * visible.
     */
    int pastVisibleItems, visibleItemCount, totalItemCount;
    @BindView(R.id.etkinlikk_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.eLoader)
    RelativeLayout loader;
    /**
     * Zero-based page index sent as the "page" parameter. It is incremented after every 200
     * response, even when JSON parsing failed.
     */
    int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_etkinlikk_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Etkinlikler");
        setSupportActionBar(toolbar);


        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ButterKnife.bind(this);

        gson = new Gson();

        // Must run after ButterKnife.bind, because onPreExecute shows the bound loader view at
        // once. mTwoPane is set afterwards, which works because it is read only on clicks.
        new GetEtkinlikListTask(true).execute();


        // The detail container only exists in the two-pane (tablet) layout
        if (findViewById(R.id.etkinlikk_detail_container) != null) {
            mTwoPane = true;
        }

        ProgressBar progressBar = findViewById(R.id.progressBar2);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#0072bc"), PorterDuff.Mode.SRC_ATOP);


    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Joins the date and time strings and parses them with the pattern yyyyMMddHH:mm, so the date
     * part must be eight digits and the time part must have the form HH:mm. SimpleDateFormat uses
     * the device's default locale and time zone. On a parse failure the message is logged and null
     * is returned, so Etkinlik.date can be null.
     */
    public Date getEtkinlikDate(String date, String time) {
        String format = "yyyyMMddHH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            return sdf.parse(date + time);
        } catch (ParseException e) {
            L.l(e.getMessage());
        }
        return null;
    }

    /**
     * With isFirst true, parsed items go into a new list that becomes the adapter. With false,
     * each item is appended to the existing mAdapter, which the first task must already have
     * created.
     */
    private class GetEtkinlikListTask extends AsyncTask<URL, Intent, ServerResponse> {

        List<NameValuePair> passValues = new ArrayList<>();

        protected void onPreExecute() {
            loading = false;
            // The page value is read when the task starts, not when the request is sent.
            passValues.add(new BasicNameValuePair("page", page + ""));
            loader.setVisibility(View.VISIBLE);
        }

        boolean isFirst;

        public GetEtkinlikListTask(boolean isFirst) {
            this.isFirst = isFirst;
        }

        protected ServerResponse doInBackground(URL... offsets) {
            return Utils.getFromServer(Utils.GET_ETKINLIK_LIST, passValues, Utils.TYPE_GET, getBaseContext(), false);
        }

        protected void onPostExecute(ServerResponse result) {
            // The loader is hidden whether or not the request succeeded.
            loader.setVisibility(View.GONE);
            if (result.statusCode == 200) {
                ArrayList<Etkinlik> dataList = new ArrayList<>();
                try {

                    JSONObject reader = new JSONObject(result.entity);

                    JSONArray etkinlikJsons = reader.getJSONArray("Tablo");
                    // The screen width sets the requested cover image width, minus 50 pixels: a
                    // 1080-pixel-wide display asks for 1030.
                    Display display = getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);


                    // An empty or missing array adds nothing; on the first page no adapter or
                    // listeners are set up, but page still advances.
                    if (etkinlikJsons != null && etkinlikJsons.length() != 0) {
                        for (int i = 0; i < etkinlikJsons.length(); i++) {
                            JSONObject etkinlikJson = etkinlikJsons.getJSONObject(i);
                            Etkinlik etkinlik = new Etkinlik();
                            // Keeps the first 100 characters of the description, or all of it when
                            // shorter: a 40-character text stays whole, and a 250-character text
                            // is cut to 100.
                            etkinlik.shortContent = etkinlikJson.getString("ACIKLAMA").substring(0, (etkinlikJson.getString("ACIKLAMA").length() < 100 ? etkinlikJson.getString("ACIKLAMA").length() : 100));
                            etkinlik.date = getEtkinlikDate(etkinlikJson.getString("BSLNGCTARIHI"), etkinlikJson.getString("BSLNGCSAATI"));
                            etkinlik.content = etkinlikJson.getString("ACIKLAMA");
                            etkinlik.title = etkinlikJson.getString("ETKINLIKADI");
                            etkinlik.address = etkinlikJson.getString("YERI");
                            etkinlik.mapPosition = etkinlikJson.getString("KONUM");
                            etkinlik.coverImage = Utils.ETKINLIK_RESIM_URL + "service/EtkinlikResim.aspx?KullaniciAdi=YOUR_USERNAME&Parola=YOUR_PASSWORD&EkranGenislik=" + (size.x - 50) + "&Id=" + etkinlikJson.getString("ID");

                            if (isFirst) {
                                dataList.add(etkinlik);
                            } else {

                                // Each item goes in at the current item count, so items are
                                // appended in server order.
                                mAdapter.addItem(etkinlik, mAdapter.getItemCount());
                            }
                        }

                        if (isFirst) {

                            // This setup runs only for the first-page response, so the scroll and
                            // click listeners are attached once.
                            mRecyclerView.setHasFixedSize(true);
                            mLayoutManager = new LinearLayoutManager(ActivityEtkinlikList.this);
                            mRecyclerView.setLayoutManager(mLayoutManager);
                            mAdapter = new AdapterEtkinlikList(dataList, ActivityEtkinlikList.this);
                            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(mAdapter);
                            alphaAdapter.setDuration(300);
                            alphaAdapter.setInterpolator(new AccelerateInterpolator());
                            // With firstOnly false, rows fade in every time they are bound, not
                            // only the first time they appear.
                            alphaAdapter.setFirstOnly(false);
                            mRecyclerView.setAdapter(alphaAdapter);
                            mRecyclerView.setItemAnimator(new SlideInUpAnimator());
                            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                    // Only downward scrolling can trigger loading the next page.
                                    if (dy > 0) {
                                        visibleItemCount = mLayoutManager.getChildCount();
                                        totalItemCount = mLayoutManager.getItemCount();
                                        pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                                        // Triggers when the last visible row reaches the end: with
                                        // 5 children visible, the first visible at position 15 and
                                        // 20 items in total, 5 + 15 >= 20 starts the next page.
                                        if (loading && visibleItemCount + pastVisibleItems >= totalItemCount) {
                                            new GetEtkinlikListTask(false).execute();
                                        }
                                    }
                                }
                            });

                            mAdapter.setOnItemClickListener(new AdapterEtkinlikList.MyClickListener() {
                                @Override
                                public void onItemClick(int position, View v) {

                                    // Both paths pass the Etkinlik as a Gson JSON string under the
                                    // key "item". In two-pane mode the fragment replaces whatever
                                    // the detail container held.
                                    if (mTwoPane) {
                                        Bundle arguments = new Bundle();
                                        arguments.putString("item",
                                                gson.toJson(mAdapter.getEtkinlikAt(position)));
                                        FragmentEtkinlikDetail fragment = new FragmentEtkinlikDetail();
                                        fragment.setArguments(arguments);
                                        getSupportFragmentManager().beginTransaction()
                                                .replace(R.id.etkinlikk_detail_container, fragment)
                                                .commit();
                                    } else {
                                        Context context = v.getContext();
                                        Intent intent = new Intent(context, ActivityEtkinlikDetail.class);
                                        intent.putExtra("item", gson.toJson(mAdapter.getEtkinlikAt(position)));
                                        context.startActivity(intent);
                                    }


                                }
                            });


                        }
                    }
                } catch (JSONException e) {
                    L.l(e.getMessage());
                    // A malformed response is reported through the same dialog helper, as a 404
                    // ServerResponse.
                    Utils.dialogBuilder(new ServerResponse(404, "JSON Parse Hatası"), ActivityEtkinlikList.this);
                }
                // This runs after the try block too, so a parse error still moves to the next page
                // and re-enables loading.
                page++;
                loading = true;
            } else {
                // Non-200 responses show the server result in a dialog and leave page and loading
                // unchanged.
                Utils.dialogBuilder(result, ActivityEtkinlikList.this);
            }
        }


    }


}
