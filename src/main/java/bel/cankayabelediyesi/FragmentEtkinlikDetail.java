/*
 * Shows one event in detail. onCreate decodes the Etkinlik from the JSON string stored under the
 * "item" argument. onCreateView fills in title, date, HTML content, address and cover, and starts
 * an asynchronous map load. When the map is ready, onMapReady drops a marker at the event's
 * coordinates or hides the map. The embedded MapView needs the fragment's create, resume, destroy
 * and low-memory calls passed on to it, which these overrides do.
 */
package bel.cankayabelediyesi;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

public class FragmentEtkinlikDetail extends Fragment
        implements OnMapReadyCallback {
    private Etkinlik mItem;
    RequestOptions options = new RequestOptions();
    Gson gson;

    MapView mapView;
    GoogleMap map;

    public FragmentEtkinlikDetail() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        // getArguments() must be non-null; without an "item" key, mItem stays null and
        // onCreateView leaves the layout unfilled.
        if (getArguments().containsKey("item")) {
            String etkinlikString = getArguments().getString("item");
            mItem = gson.fromJson(etkinlikString, Etkinlik.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.etkinlikk_detail, container, false);
        if (mItem != null) {
            options.fallback(R.drawable.cankayacalisiyor);
            options.placeholder(R.drawable.cankayacalisiyor);
            TextView content = rootView.findViewById(R.id.edContent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                content.setText(Html.fromHtml("" + mItem.content, Html.FROM_HTML_MODE_LEGACY));
            } else {
                content.setText(Html.fromHtml(mItem.content));
            }
            TextView title = rootView.findViewById(R.id.edTitle);
            title.setText("" + mItem.title);
            TextView date = rootView.findViewById(R.id.edDate);
            date.setText("" + mItem.getDate());

            // address must be non-null; an empty string hides the address view instead of showing
            // a blank line.
            if (!mItem.address.isEmpty()) {
                TextView address = rootView.findViewById(R.id.edAddress);
                address.setText("" + mItem.address);
            } else {
                rootView.findViewById(R.id.edAddress).setVisibility(View.GONE);
            }
            mapView = rootView.findViewById(R.id.edMap);
            // Gives the MapView the fragment's saved state so it can restore itself; getMapAsync
            // later calls onMapReady on this fragment.
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);

            ImageView cover = rootView.findViewById(R.id.edCover);
            Glide.with(this).load(mItem.coverImage).apply(options).into(cover);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // mapPosition is read as "lat,lng": "39.92,32.85" splits into 39.92 and 32.85, and the
        // camera moves there at zoom 14. Text after a second comma is ignored, and non-numeric
        // parts throw NumberFormatException.
        if (mItem != null && mItem.mapPosition != null && mItem.mapPosition.contains(",")) {
            LatLng latLng = new LatLng(Double.parseDouble(mItem.mapPosition.split(",")[0]), Double.parseDouble(mItem.mapPosition.split(",")[1]));
            map.addMarker(new MarkerOptions().position(latLng).title(""));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.0f));
        } else
            mapView.setVisibility(View.GONE);
    }

}
