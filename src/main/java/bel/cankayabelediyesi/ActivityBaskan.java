/*
 * Shows two web pages in a swipeable pager, with two header tabs above it and an underline marker
 * under whichever tab matches the page on screen. A tab click only sets the pager's current item.
 * The resulting page selection then calls showTab, so swipes and clicks update the markers through
 * one path. ButterKnife binding must run after setContentView and before any bound field is used.
 */
package bel.cankayabelediyesi;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

public class ActivityBaskan extends AppCompatActivity {

    @BindView(R.id.bViewPager)
    ViewPager viewPager;
    @BindView(R.id.bOzgecmis)
    RelativeLayout ozgecmis;
    @BindView(R.id.bMesaj)
    RelativeLayout mesaj;
    @BindView(R.id.bOBottom)
    View ozgecmisBottom;
    @BindView(R.id.bMBottom)
    View mesajBottom;

    /**
     * Array order fixes page positions: index 0 belongs to the first tab and index 1 to the
     * second. getCount follows this array's length.
     */
    String[] urls = {Utils.BASKAN_OZGECMIS_URL, Utils.BASKAN_MESAJ_URL};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baskan);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Başkan");

        // The annotated fields stay null until this call, and they are used right below, so it
        // must come after setContentView and before the adapter code.
        ButterKnife.bind(this);

        viewPager.setAdapter(new BaskanPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTab(position);
            }
        });

        ozgecmis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        mesaj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        // The pager starts on page 0 without firing onPageSelected, so the first tab's marker is
        // set here by hand.
        showTab(0);
    }

    // The bottom line marks the tab of the page on screen
    private void showTab(int position) {
        ozgecmisBottom.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        mesajBottom.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation acts as a back press, returning to whatever screen lies beneath.
        onBackPressed();
        return true;
    }

    /**
     * Each page is built on demand: instantiateItem creates a fresh WebView and loads its address
     * whenever the pager needs that position. destroyItem removes the view when the pager drops
     * it.
     */
    private class BaskanPagerAdapter extends PagerAdapter {

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            WebView webView = new WebView(ActivityBaskan.this);
            webView.loadUrl(urls[position]);
            container.addView(webView);
            return webView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The page view itself is the key object returned by instantiateItem, so comparing
            // identity is enough.
            return view == object;
        }
    }
}
