/*
 * Runs a single-screen flow for filing a report with a location: the user opens a category menu,
 * picks a category, and a form appears over a map. Position comes from two sources. The fused
 * provider's last known location gives a first fix, and LocationManager updates refine it. Each
 * fix is reverse-geocoded into the street, district and number fields and the visible address box.
 * Camera thumbnails are JPEG-compressed, Base64-encoded into photoList and shown in a strip. The
 * send button reads the shared category, description, coordinates, address parts and photos, posts
 * them through SendSikayet, and reacts to the HTTP status. Sending requires a fix first, because
 * longitude stays null until one arrives.
 */
package bel.cankayabelediyesi;

import android.Manifest;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implementing OnMapReadyCallback and LocationListener lets this one activity receive both the
 * map-ready call from getMapAsync and the per-fix calls registered in onMapReady.
 */
public class ActivitySikayet extends AppCompatActivity implements OnMapReadyCallback, LocationListener {
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult, so only
     * camera results are handled there.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    @BindView(R.id.addPhotoBtn)
    ImageView addPhotoButton;
    @BindView(R.id.mYolButton)
    FrameLayout yolButton;
    @BindView(R.id.mKarlaMucadeleButton)
    FrameLayout karlaMucadeleButton;
    @BindView(R.id.mTemizlikIsleriButton)
    FrameLayout temizlikIsleriButton;
    @BindView(R.id.mSokakHayvanlariButton)
    FrameLayout sokakHayvanlariButton;
    @BindView(R.id.mParkBahcelerButton)
    FrameLayout parkBahcelerButton;
    @BindView(R.id.mSosyalYardimButton)
    FrameLayout sosyalYardimButton;
    @BindView(R.id.mDigerButton)
    FrameLayout digerButton;
    @BindView(R.id.menuContainer)
    LinearLayout menuContainer;
    @BindView(R.id.menuToggleButton)
    ImageView menuButton;
    @BindView(R.id.formContainer)
    LinearLayout formContainer;
    @BindView(R.id.sLoader)
    RelativeLayout loader;
    @BindView(R.id.sikayetDesc)
    EditText sikayetDesc;

    @BindView(R.id.sikayetSendButton)
    LinearLayout sendButton;

    @BindView(R.id.photosTaken)
    LinearLayout photosTaken;
    @BindView(R.id.cancelButton)
    LinearLayout cancelButton;
    private static final long MIN_TIME = 400;
    private static final float MIN_DISTANCE = 1000;
    private LocationManager locationManager;
    @BindView(R.id.alinanAdres)
    EditText alinanAdres;
    @BindView(R.id.menuScrollView)
    ScrollView menuScrollView;
    /**
     * Absolute path of the last file made by createImageFile.
     */
    private String mCurrentPhotoPath;

    /**
     * Filled from the first reverse-geocoding result. Each stays null until a lookup succeeds, and
     * is then sent as-is as a form value.
     */
    private String mahalle;
    private String kapiNo;
    private String cadde;

    /**
     * Names of files copied by saveImageToInternalStorage, in the order they were written.
     */
    private List<String> formImagesNamesList;
    private LatLng latLng;
    private GoogleMap mMap;
    private FusedLocationProviderClient mFusedLocationClient;
    private SupportMapFragment supportMapFragment;
    /**
     * Boxed Doubles, so null means no fix has arrived yet; the send button checks longitude for
     * exactly that case.
     */
    private Double longitude;
    private Double latitude;
    private String imagePath;
    /**
     * Base64 text of the most recently captured photo. It is overwritten on each capture and read
     * by SendPhotos when that task starts.
     */
    private String encodedImage = "";
    private Uri mCapturedImageURI = null;
    /**
     * Bracketed label set by the category buttons and prefixed to the description. If it is still
     * null, string concatenation in SendSikayet writes the text "null".
     */
    private String category;
    private String provider;
    /**
     * Base64 photos in the same order as the thumbnails in photosTaken. The thumbnail click
     * handler relies on that index match, so both must always be added and removed together.
     */
    private ArrayList<String> photoList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sikayet);
        // Binding has to follow setContentView, because ButterKnife looks the annotated views up
        // in the layout just inflated.
        ButterKnife.bind(this);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        // setSupportActionBar on the previous line is what makes getSupportActionBar return the
        // toolbar here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The description is checked before location. Only when both checks pass is the
                // loader shown and the upload started; the task's onPostExecute hides the loader
                // again.
                if (sikayetDesc == null || TextUtils.isEmpty(sikayetDesc.getText())) {
                    Toast.makeText(ActivitySikayet.this, "Açıklama Boş Olamaz", Toast.LENGTH_SHORT).show();
                }
                else if (longitude == null) {
                    Toast.makeText(ActivitySikayet.this, "Konum Alınamadı", Toast.LENGTH_SHORT).show();
                }
                else {
                    loader.setVisibility(View.VISIBLE);
                    new SendSikayet().execute();
                }
            }
        });
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both storage permissions must be held for the camera to open. Otherwise they are
                // requested with code 101, and this tap does not start the camera.
                String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (EasyPermissions.hasPermissions(getBaseContext(), perms)) {
                    dispatchTakePictureIntent();
                }
                else {
                    EasyPermissions.requestPermissions(ActivitySikayet.this, "Access for storage", 101, perms);
                }
            }
        });
        formImagesNamesList = new ArrayList<>();
        supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously and onMapReady receives it later; mMap stays null until
        // then, and location updates are only registered inside that callback.
        supportMapFragment.getMapAsync(this);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the category menu and its scroll view together, using the menu's
                // visibility as the state.
                if (menuContainer.getVisibility() == View.GONE) {
                    menuContainer.setVisibility(View.VISIBLE);
                    menuScrollView.setVisibility(View.VISIBLE);
                }
                else {
                    menuContainer.setVisibility(View.GONE);
                    menuScrollView.setVisibility(View.GONE);
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToMap();
            }
        });
        // One listener is shared by all seven category buttons; it maps the tapped view's id to a
        // label. An id outside the switch leaves category unchanged, but the form still opens.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.mTemizlikIsleriButton:
                        category = "[Temizlik İşleri]";
                        break;
                    case R.id.mSokakHayvanlariButton:
                        category = "[Sokak Hayvanları]";
                        break;
                    case R.id.mKarlaMucadeleButton:
                        category = "[Karla Mücadele]";
                        break;
                    case R.id.mSosyalYardimButton:
                        category = "[Sosyal Yardım]";
                        break;
                    case R.id.mYolButton:
                        L.l("[Yol-Kaldırım-Asfalt]");
                        category = "[Yol-Kaldırım-Asfalt]";
                        break;
                    case R.id.mParkBahcelerButton:
                        category = "[Park ve Bahçeler]";
                        break;
                    case R.id.mDigerButton:
                        category = "[Diğer]";
                        break;
                }
                menuContainer.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the toggle's space in the layout while the form
                // is shown.
                menuButton.setVisibility(View.INVISIBLE);
                menuScrollView.setVisibility(View.GONE);
                formContainer.setVisibility(View.VISIBLE);
            }
        };

        yolButton.setOnClickListener(onClickListener);
        karlaMucadeleButton.setOnClickListener(onClickListener);
        temizlikIsleriButton.setOnClickListener(onClickListener);
        sokakHayvanlariButton.setOnClickListener(onClickListener);
        parkBahcelerButton.setOnClickListener(onClickListener);
        sosyalYardimButton.setOnClickListener(onClickListener);
        digerButton.setOnClickListener(onClickListener);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        // Without fine or coarse permission, fine location is requested and the activity finishes
        // at once, so the user reopens the screen once access is granted.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            finish();
        }
        else {
            mMap.setMyLocationEnabled(true);
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // GPS needs fine location; with coarse alone the network gives the position
            provider = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            // Zero minimum time and distance mean every fix the provider reports reaches
            // onLocationChanged.
            locationManager.requestLocationUpdates(provider, 0L, 0.0F, this);
            // The last known fix gives an immediate position and address before the first live
            // update; later updates overwrite everything set here.
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(final Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                latLng = new LatLng(location.getLatitude(), location.getLongitude());
                                // Zoom level 17 is used in every place the camera is moved to the
                                // current fix.
                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
                                longitude = latLng.longitude;
                                latitude = latLng.latitude;
                                Geocoder geocoder;
                                List<Address> addresses = null;
                                geocoder = new Geocoder(ActivitySikayet.this);
                                try {
                                    // At most one address is requested. An IOException is only
                                    // logged, leaving the address fields with their previous
                                    // values.
                                    addresses = geocoder.getFromLocation(latitude, longitude, 1);
                                }
                                catch (IOException e) {
                                    L.l("address error:" + e.getMessage());
                                }
                                if (addresses != null && addresses.size() > 0) {
                                    Address address = addresses.get(0);
                                    // Any of these parts may come back null from the Address
                                    // object; they are stored unchanged and sent that way.
                                    cadde = address.getThoroughfare();
                                    L.l("cadde=" + cadde);
                                    mahalle = address.getSubLocality();
                                    L.l("mahalle=" + mahalle);
                                    kapiNo = address.getFeatureName();
                                    L.l("kapiNo=" + kapiNo);
                                    alinanAdres.setText(address.getAddressLine(0));

                                }
                            }

                        }
                    });
        }
        // Returning true consumes the click, so the camera moves to the last stored fix at zoom
        // 17.
        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                if (latLng == null) return false; // no position yet: the map's own behaviour
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
                return true;
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The activity itself is the registered listener, so it is unregistered here.
        // locationManager is null when onMapReady took the permission-denied path and never
        // registered it.
        if (locationManager != null) locationManager.removeUpdates(this);
    }

    private void dispatchTakePictureIntent() {
        // Only starts the camera if some activity can handle ACTION_IMAGE_CAPTURE; otherwise the
        // tap does nothing.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // imagePath is set to the external storage root and is only logged.
            imagePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            L.l("imagePath:" + imagePath);
            // No output URI is attached, so the camera returns a small bitmap in the "data" extra
            // instead of writing a file.
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result must match the camera request code, report RESULT_OK and carry an Intent;
        // cancelled captures fall through silently.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK && data != null) {
            Bundle extras = data.getExtras();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            final Bitmap bitmap = (Bitmap) extras.get("data");
            // The full returned bitmap is encoded and queued, while the strip shows only a scaled
            // copy.
            encodedImage = encodeImage(bitmap);
            LinearLayout.LayoutParams lp;
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 10, 0);
            // Appended before the view is added, so the new photo's list index equals its child
            // index in photosTaken.
            photoList.add(encodedImage);
            final ImageView img = new ImageView(this);
            img.setLayoutParams(lp);
            // Tapping a thumbnail removes it from the strip and from the photos to send
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The list entry is removed first because indexOfChild returns -1 once the
                    // view is gone. For example, tapping the second of three thumbnails removes
                    // index 1 from both.
                    photoList.remove(photosTaken.indexOfChild(img));
                    photosTaken.removeView(img);
                }
            });
            // Forced to 128 by 128 pixels without filtering, so the aspect ratio is not kept.
            Bitmap sBitmap = Bitmap.createScaledBitmap(bitmap, 128, 128, false);
            img.setImageBitmap(sBitmap);
            photosTaken.addView(img);

        }

    }

    public Uri getCapturedImageURI() {

        return mCapturedImageURI;

    }



    public void setCapturedImageURI(Uri capturedImageURI) {

        this.mCapturedImageURI = capturedImageURI;

    }

    /**
     * Creates an empty file whose name is 14 timestamp digits, an underscore, a random part added
     * by createTempFile, and ".jpg". createTempFile throws IOException if the tmp directory does
     * not exist; getFromSdcard creates it.
     */
    protected File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

        File image = File.createTempFile(
                timeStamp + "_",  /* prefix */
                ".jpg",         /* suffix */
                new File(Environment.getExternalStorageDirectory()+"/.cankaya/photo/tmp"));      /* directory */
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    public String getCurrentPhotoPath() {
        return mCurrentPhotoPath;
    }

    public void setCurrentPhotoPath(String currentPhotoPath) {
        mCurrentPhotoPath = currentPhotoPath;
    }

    /**
     * Returns the files in the same tmp directory. If it is missing it is created, which yields an
     * empty list; if creation fails or the path is not a directory, the empty array made at the
     * start is returned.
     */
    public File[] getFromSdcard()
    {
        File[] fileList = new File[0];
        File file= new File(Environment.getExternalStorageDirectory()+"/.cankaya/photo/tmp");
        if(!file.exists()){
            try{
                if(file.mkdirs()){
                    if (file.isDirectory())
                    {
                        //CHECK FOR DIRECTORY
                        fileList = file.listFiles();
                    }
                }
                else{
                    L.l("klasor olusturulamadi");
                }
            }catch(Exception e){
                L.l(e.toString());
                // The rethrow compiles without a throws clause because the try body can only raise
                // unchecked exceptions, so Java's precise rethrow applies.
                throw e;
            }
        }
        else{
            if (file.isDirectory())
            {
                //CHECK FOR DIRECTORY
                fileList = file.listFiles();
            }
        }
        return fileList;
    }
    /**
     * For each file: decode it, re-encode it as JPEG at quality 75, write it under the app's
     * private files directory with the same name, record the name and delete the source.
     */
    private void saveImageToInternalStorage(File[] fileList) {
        L.l("saveImageToInternalStorage start");
        for (File file : fileList) {
            L.l("aPath=" + file.getAbsolutePath());
            L.l("Path=" + file.getPath());
            Bitmap mBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 75, bytes);
            byte[] byteArray = bytes.toByteArray();
            ContextWrapper wrapper = new ContextWrapper(getApplicationContext());

            // Directory in internal storage
            File dir = wrapper.getFilesDir();
            // getFilesDir normally already exists; mkdir covers the case where it does not.
            if (!dir.exists()) {
                dir.mkdir();
            }
            File newFile = new File(dir, file.getName());
            try {
                FileOutputStream fos = new FileOutputStream(newFile);
                fos.write(byteArray);
                fos.close();
                // The name is recorded and the source deleted only after the write succeeds. On an
                // exception the source stays in place and its name is not added.
                formImagesNamesList.add(file.getName());
                file.delete();
            }
            catch (Exception e) {
                Log.e("SAVE_IMAGE", e.getMessage(), e);
            }
        }
        L.l("saveImageToInternalStorage end");

    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE, returning true when it is granted.
     */
    private boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Quality 100 keeps the JPEG as large as possible. Base64.DEFAULT breaks lines every 76
     * characters, so the text contains newlines.
     */
    private String encodeImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Repeats the last-location handler for each live fix: it moves the camera, overwrites the
        // coordinates, and re-geocodes into the address fields.
        Location currentLocation = new Location(location);
        latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
        longitude = latLng.longitude;
        latitude = latLng.latitude;
        Geocoder geocoder;
        List<Address> addresses = null;
        geocoder = new Geocoder(this);
        try {
            // A failed or empty lookup leaves the address parts from the previous fix, so they can
            // lag behind the new coordinates.
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
        }
        catch (IOException e) {
            L.l("address error:" + e.getMessage());
        }
        if (addresses != null && addresses.size() > 0) {
            Address address = addresses.get(0);
            cadde = address.getThoroughfare();
            L.l("cadde=" + cadde);
            mahalle = address.getSubLocality();
            L.l("mahalle=" + mahalle);
            kapiNo = address.getFeatureName();
            L.l("kapiNo=" + kapiNo);
            alinanAdres.setText(address.getAddressLine(0));

        }
    }

    /**
     * Status and provider enable/disable events are ignored; only onLocationChanged drives state.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Called by AsyncSaveImageTask on the main thread once the image copy is done.
     */
    public interface FormFragmentCallback {

        void saveFileCallback();

    }

    /**
     * Posts one image with a sikayetId to the SEND_PHOTOS endpoint. The image is whatever
     * encodedImage holds when the task starts, i.e. the last capture.
     */
    private class SendPhotos extends AsyncTask<String, Void, ServerResponse> {
        List<NameValuePair> passValues = new ArrayList<>();

        public SendPhotos(int sikayetID, String file) {
            L.l("id=" + sikayetID);
            passValues.add(new BasicNameValuePair("sikayetId", Integer.toString(sikayetID)));

        }

        @Override
        protected void onPreExecute() {
            L.l("onPreExecute>");
            // Runs on the main thread, so the field is read there rather than from the background
            // thread.
            passValues.add(new BasicNameValuePair("image", encodedImage));
        }

        @Override
        protected ServerResponse doInBackground(String... arg0) {
            L.l("begin file upload");
            return Utils.getFromServerAuth(Utils.SEND_PHOTOS, this.passValues, Utils.TYPE_POST, getBaseContext());
        }

        @Override
        protected void onPostExecute(ServerResponse res) {
            L.l(res);
            if (!this.isCancelled()) {
                L.l("!iscancelled");
                loader.setVisibility(View.GONE);
                // On 200, photos and thumbnails are cleared and the form is reset. On 418 or 419
                // the server text appears in a dialog that cannot be cancelled and closes the
                // activity when dismissed. Any other code goes to Utils.dialogBuilder.
                if (res.statusCode == 200) {
                    photoList.clear();
                    photosTaken.removeAllViews();
                    returnToMap();
                }
                else if (res.statusCode == 418) {
                    new MaterialDialog.Builder(ActivitySikayet.this).content(res.entity).negativeText("Tamam").cancelable(false).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).show();
                }
                else if (res.statusCode == 419) {
                    new MaterialDialog.Builder(ActivitySikayet.this).content(res.entity).negativeText("Tamam").cancelable(false).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).show();
                }
                else {
                    Utils.dialogBuilder(res, ActivitySikayet.this);
                }
            }
        }
    }

    /**
     * Runs saveImageToInternalStorage off the main thread, then fires the optional callback back
     * on it. A null callback is allowed.
     */
    private class AsyncSaveImageTask extends AsyncTask<Void, Void, Void> {
        private File[] array;
        private FormFragmentCallback callback;

        AsyncSaveImageTask(File[] array, FormFragmentCallback callback) {
            this.array = array;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            saveImageToInternalStorage(this.array);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (this.callback != null) {
                callback.saveFileCallback();
            }
        }
    }

    /**
     * Builds the request on the main thread in onPreExecute, because it reads views and shared
     * fields; doInBackground only performs the POST.
     */
    private class SendSikayet extends AsyncTask<Tag, Void, ServerResponse> {
        List<NameValuePair> passValues = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            L.l("onPreExecute>");
            // For example, category "[Diğer]" and the text "abc" produce the value "[Diğer] abc".
            passValues.add(new BasicNameValuePair("desc", category + " " + sikayetDesc.getText().toString()));
            // x carries longitude and y latitude, written with Double.toString, so 1.5 becomes
            // "1.5".
            passValues.add(new BasicNameValuePair("x", longitude.toString()));
            passValues.add(new BasicNameValuePair("y", latitude.toString()));
            passValues.add(new BasicNameValuePair("mahalle", mahalle));
            passValues.add(new BasicNameValuePair("cadde", cadde));
            passValues.add(new BasicNameValuePair("kapiNo", kapiNo));
            // Each photo becomes its own "photos[]" pair, so the server receives a list under one
            // field name; an empty photoList adds none.
            for (String img : photoList) {
                L.l("img:" + img);
                passValues.add(new BasicNameValuePair("photos[]", img));
            }
        }

        @Override
        protected ServerResponse doInBackground(Tag... arg0) {
            return Utils.getFromServerAuth(Utils.POST_SIKAYET, this.passValues, Utils.TYPE_POST, getBaseContext());
        }

        @Override
        protected void onPostExecute(ServerResponse res) {
            L.l(res);
            if (!this.isCancelled()) {
                loader.setVisibility(View.GONE);
                if (res.statusCode == 200) {
                    String s = res.entity;
                    // Drops the first and last characters and every backslash; for instance, a
                    // quoted "12" becomes 12. The result is only logged.
                    s = s.substring(1, s.length() - 1);
                    s = s.replaceAll("\\\\", "");
                    L.l("s=" + s);
                    // Success shows a confirmation that only dismisses; the form and photos are
                    // not reset here.
                    new MaterialDialog.Builder(ActivitySikayet.this).content("Talep iletildi.").negativeText("Tamam").cancelable(false).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
                else if (res.statusCode == 418) {
                    new MaterialDialog.Builder(ActivitySikayet.this).content(res.entity).negativeText("Tamam").cancelable(false).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).show();
                }
                else if (res.statusCode == 419) {
                    new MaterialDialog.Builder(ActivitySikayet.this).content(res.entity).negativeText("Tamam").cancelable(false).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).show();
                }
                else {
                    Utils.dialogBuilder(res, ActivitySikayet.this);
                }
            }
        }
    }
    /**
     * Restores the menu toggle, hides the form and menu, and clears thumbnails together with
     * photoList so their indices stay matched. The category and location fields are left as they
     * are.
     */
    private void returnToMap(){
        menuButton.setVisibility(View.VISIBLE);
        formContainer.setVisibility(View.GONE);
        menuContainer.setVisibility(View.GONE);
        photosTaken.removeAllViews();
        photoList.clear();
        sikayetDesc.setText(null);
    }
}
