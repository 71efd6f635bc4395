/*
 * Static helpers for an Android client: endpoint URLs built from a configurable base, a blocking
 * HTTP helper with bearer authentication, debt amount readers, dialogs and toasts driven by server
 * replies, and intents for calling, e-mail and Wi-Fi settings. A request with authentication goes
 * through getFromServerAuth, which calls getFromServer with auth on; on a 401 it calls getToken,
 * which posts the stored credentials and saves the returned access_token in the SP singleton, then
 * sends the request once more. The token in SP is the shared state: getFromServer reads it for
 * each Authorization header and getToken writes it. Requests are synchronous with 40-second
 * timeouts, so they must run off the Android main thread.
 */
package bel.cankayabelediyesi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Read from a system property with a default. Every endpoint constant below is concatenated
     * once during class initialization, so assigning BASE_URL later does not change the others.
     */
    public static String BASE_URL = System.getProperty("bel.cankayabelediyesi.baseUrl", "https://mobilapi.municipality.example/");
    /**
     * Concatenation adds no separator, so BASE_URL must end in "/"; with the default this yields
     * the base followed by "api/".
     */
    public static String BASE_URL_API = BASE_URL + "api/";
    /**
     * getFromServer compares REQUEST_TYPE with == against these two values; any other value falls
     * through to the -1 error response.
     */
    public static int TYPE_POST = 0x01;
    public static int TYPE_GET = 0x02;
    public static String CREATE_PROFILE = BASE_URL_API + "UKBS/PostProfile";
    public static String CHECK_CEP_CODE = BASE_URL_API + "UKBS/GetCheckCepcode";
    public static String MESSAGE_RESEND_REQUEST = BASE_URL_API + "UKBS/GetSendCodeAgain";
    public static String UPDATE_PROFILE_TEL = BASE_URL_API + "UKBS/UpdateProfileTel";
    public static String REVERT_PROFILE_TEL = BASE_URL_API + "UKBS/UpdateTelWithoutSendCode";
    public static String UPDATE_PROFILE_EMAIL = BASE_URL_API + "UKBS/UpdateProfileEmail";
    public static String POST_PROFILE_FIREBASE_TOKEN = BASE_URL_API + "UKBS/PostProfileFirebaseToken";

    public static String GET_ETKINLIK_LIST = BASE_URL_API + "Etkinlik/GetEtkinlikList";
    public static String HIZMETLER_SERVICE = BASE_URL_API + "Pages/getWebPage";
    public static String GET_BORCLAR = BASE_URL_API + "UKBS/GetBorclarTwo";
    /**
     * Built on BASE_URL rather than BASE_URL_API, so, like the other BASE_URL entries here, it
     * resolves outside the api/ path.
     */
    public static String BORC_ODEME_3D = BASE_URL + "Home/OdemeKart";
    public static String GET_ALL_BORC = BASE_URL_API + "UKBS/getAllBorc";
    public static String LOGOUT = BASE_URL_API + "UKBS/GetProfileLogout";
    public static String GET_TOKEN = BASE_URL_API + "getToken";
    public static String GET_BAGLI_BORC = BASE_URL_API + "UKBS/GetBagliBorc";
    public static String DENEME = BASE_URL + "pages/tmp";
    public static String ODEME_ENABLED = BASE_URL_API + "UKBS/OdemeEnabled";
    public static String BASKAN_MESAJ_URL = BASE_URL + "Pages/BaskanMesaj";
    public static String BASKAN_OZGECMIS_URL = BASE_URL + "Pages/BaskanOzgecmis";
    public static String POST_SIKAYET = BASE_URL_API + "UKBS/postSikayet";
    public static String SEND_PHOTOS = BASE_URL_API + "UKBS/uploadSikayetPhotos";
    public static String GET_ALL_TAHSILAT = BASE_URL_API + "UKBS/getAllTahsilat";
    public static String SEND_MAKBUZ = BASE_URL + "Home/SendMakbuz";
    /**
     * Taken from its own property and not derived from BASE_URL, so changing the API base leaves
     * image URLs unchanged.
     */
    public static String ETKINLIK_RESIM_URL = System.getProperty("bel.cankayabelediyesi.etkinlikResimUrl", "http://etkinlik.municipality.example/");



    // On 401 the token is refreshed once and the request is repeated.
    public static ServerResponse getFromServerAuth(String destUrl, List<NameValuePair> params, int REQUEST_TYPE, Context c){
        // The retry runs whether or not getToken succeeded, and the second result is returned as
        // is, even if it is another 401.
        ServerResponse result = getFromServer(destUrl, params, REQUEST_TYPE, c, true);
        if(result.statusCode == 401){
            getToken(c);
            return getFromServer(destUrl, params, REQUEST_TYPE, c, true);
        }else
            return result;
    }


    /**
     * Returns the HTTP status and body text for any status, including 4xx and 5xx, so callers must
     * check statusCode. Protocol and I/O errors are caught and turned into a ServerResponse built
     * from -1 and a message, as is an unknown REQUEST_TYPE.
     */
    public static ServerResponse getFromServer(String destUrl, List<NameValuePair> params, int REQUEST_TYPE, Context c, boolean auth) {

        SP prefs = SP.getInstance(c);

        Log.d("CON", "-----Connection Props-----");
        Log.d("CON", "Connection url : " + destUrl);
        Log.d("CON", "RequestType : " + ((REQUEST_TYPE == Utils.TYPE_POST) ? "POST" : "GET"));
        Log.d("CON", "Context : " + c);
        Log.d("CON", "Auth : " + auth);
        if(params != null)
        for (int i = 0; i < params.size(); i++) {
            Log.d("CON", params.get(i).getName() + " > " + params.get(i).getValue());
        }

        // Filled only on the success paths; the error paths return new objects instead.
        ServerResponse result = new ServerResponse();

        // A new client is created for each call, with connect and socket timeouts of 40000 ms.
        DefaultHttpClient mHttpClient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(mHttpClient.getParams(), 40000);
        HttpConnectionParams.setSoTimeout(mHttpClient.getParams(), 40000);

        if (REQUEST_TYPE == Utils.TYPE_POST) {

            HttpPost mHttpPost = new HttpPost(destUrl);
            try {

                if (auth) {
                    // The token is read at request time, so a token that getToken has just saved
                    // is used on the retry.
                    mHttpPost.setHeader("Authorization", "Bearer " + prefs.getToken());
                }

                // POST parameters go in a form body encoded as UTF-8, not in the URL.
                mHttpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

                HttpResponse mResponse = mHttpClient.execute(mHttpPost);
                if (mResponse == null) {
                    return new ServerResponse(-1, "Server Hatası");
                }
                HttpEntity resEntityGet = mResponse.getEntity();

                if (resEntityGet != null) {

                    // Reads the whole body into a string; a response with no entity leaves entity
                    // as "" below.
                    result.entity = EntityUtils.toString(resEntityGet);

                } else {
                    result.entity = "";
                }
                result.statusCode = mResponse.getStatusLine().getStatusCode();

                Log.d("CON", "----------Finished-----------");
                return result;

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (REQUEST_TYPE == Utils.TYPE_GET) {
            // Builds the query string by URL-encoding each value but not the names, with "&"
            // between pairs; for example a=1 and b="x y" give "a=1&b=x+y".
            String requestStr = "";

            if(params != null)
            for (int i = 0; i < params.size(); i++) {
                try {
                    String val = URLEncoder.encode(params.get(i).getValue(), "utf-8");
                    requestStr += params.get(i).getName() + "=" + val + ((i != params.size() - 1) ? "&" : "");

                } catch (Exception e) {
                    Log.d("CON", "URL ENCODE ERROR >" + params.get(i).getValue());
                }
            }

            // "?" is always appended, so with no parameters the URL ends in "?".
            HttpGet mHttpGet = new HttpGet(destUrl + "?" + requestStr);
            if (auth) {
                mHttpGet.setHeader("Authorization", "Bearer " + prefs.getToken());
            }
            try {
                HttpResponse mResponse = mHttpClient.execute(mHttpGet);
                if (mResponse == null) {
                    return new ServerResponse(-1, "Server Null Hatası");
                }
                HttpEntity resEntityGet = mResponse.getEntity();

                if (resEntityGet != null) {

                    result.entity = EntityUtils.toString(resEntityGet);

                } else {
                    result.entity = "";
                }
                result.statusCode = mResponse.getStatusLine().getStatusCode();


                Log.d("CON", "----------Finished-----------");
                return result;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // Reached only after a caught exception or when REQUEST_TYPE matches neither constant.
        Log.d("CON", "------------------");
        return new ServerResponse(-1, "Server Hatası");
    }

    /**
     * Sums the principal and the late fee, for example 100.0 + 2.5 = 102.5; getDouble throws
     * JSONException if either key is missing or not numeric.
     */
    public static double getTotalTutarFromBorc(JSONObject borcJSON) throws JSONException {
        double borcTutari = borcJSON.getDouble("borcTutari");
        double gecikme = borcJSON.getDouble("gecikmeZammi");
        return borcTutari + gecikme;
    }

    public static double getSelectedBorcTutari(JSONObject b) throws JSONException {
        return b.getDouble("borcTutari");
    }

    public static double getSelectedGecikmeZammi(JSONObject b) throws JSONException {
        return b.getDouble("gecikmeZammi");
    }

    /**
     * Runs only when SP reports a logged-in user, and returns false otherwise. It posts a password
     * grant with the user's skey as the password and the user's id as the username, stores
     * access_token in SP and returns true. A null response sets the token to SP.NOPSTR, while
     * exceptions return false and leave the stored token unchanged.
     */
    public static boolean getToken(Context c) {
        L.l("GetToken  --------");
        SP prefs = SP.getInstance(c);
        if (prefs.isUserLogin()) {

            HttpPost mHttpPost = new HttpPost(Utils.GET_TOKEN);
            DefaultHttpClient mHttpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(mHttpClient.getParams(), 40000);
            HttpConnectionParams.setSoTimeout(mHttpClient.getParams(), 40000);

            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("grant_type", "password"));
                nameValuePairs.add(new BasicNameValuePair("password", prefs.getCurrentUser().skey));
                // The id is turned into a string by concatenation so it can be sent as a form
                // value.
                nameValuePairs.add(new BasicNameValuePair("username", prefs.getCurrentUser().id + ""));

                mHttpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                // The same three values are also sent as request headers, in addition to the form
                // body.
                mHttpPost.setHeader("grant_type", "password");
                mHttpPost.setHeader("password", prefs.getCurrentUser().skey);
                mHttpPost.setHeader("username", prefs.getCurrentUser().id + "");

                HttpResponse mResponse = mHttpClient.execute(mHttpPost);
                if (mResponse == null) {
                    prefs.setToken(SP.NOPSTR);
                    return false;
                }
                HttpEntity resEntityGet = mResponse.getEntity();
                // The status code is not checked; an error body without access_token throws
                // JSONException, which is caught below and gives false.
                JSONObject jso = new JSONObject(EntityUtils.toString(resEntityGet));

                prefs.setToken(jso.getString("access_token"));


                Log.d("CON", "----------GT Finished-----------");
                return true;

            } catch (ClientProtocolException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }


        }


        return false;
    }

    /**
     * Expects the body to be a JSON object with a "type" field. "dialog" shows title, content and
     * closeText, "debug" only logs the response, "toast" shows content, and any other type does
     * nothing. A body that is not JSON, or a missing key in any branch, ends in a toast showing
     * the raw body.
     */
    public static void dialogBuilder(ServerResponse serverResponse, Context context) {
        try {
            JSONObject j = new JSONObject(serverResponse.entity);
            if (j.getString("type").equalsIgnoreCase("dialog")) {
                new MaterialDialog.Builder(context)
                        .title(j.getString("title"))
                        .content(j.getString("content"))
                        .positiveText(j.getString("closeText"))
                        .show();
            } else if(j.getString("type").equalsIgnoreCase("debug")) {
                L.l("SERVER HATASI DEBUG");
                L.l(serverResponse);
            } else if(j.getString("type").equalsIgnoreCase("toast")) {
                Toast.makeText(context, j.getString("content"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            Toast.makeText(context, "HATA:" + serverResponse.entity, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The positive button opens ActivityRegister using the dialog's own context; the negative
     * button only dismisses the dialog.
     */
    public static void showLoginErrorDialog(Activity a) {
        new MaterialDialog.Builder(a)
                .title("Giriş Hatası")
                .content("Bu işleme devam edebilmek için giriş yapmanız gerekiyor. Kayıt bilgileri oluşturulduktan sonra tekrar deneyiniz.")
                .positiveText("Giriş")
                .negativeText("İptal")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.getContext().startActivity(new Intent(dialog.getContext(), ActivityRegister.class));
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void showInternetErrorDialog(Context c) {
        new MaterialDialog.Builder(c)
                .title("İnternet Hatası")
                .content("Bu işleme devam edebilmek için internet bağlantınızın olması gerekiyor.")
                .positiveText("Ayarlar")
                .negativeText("Tamam")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Opens the system Wi-Fi settings screen from the dialog's context; the
                        // dialog itself is not dismissed by this button.
                        dialog.getContext().startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The view's tag holds the number to dial. If the tag is null, or CALL_PHONE is not granted,
     * the method shows a toast and returns without asking for the permission.
     */
    public static void Call(View v, Context c) {
        if (v.getTag() == null) {
            Toast.makeText(c, "Tag Null", Toast.LENGTH_LONG).show();
            return;
        }
        int permissionCheck = ActivityCompat.checkSelfPermission(c,
                Manifest.permission.CALL_PHONE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(c, "Telefon araması için izin veriniz", Toast.LENGTH_LONG).show();
            return;
        }

        // ACTION_CALL places the call directly rather than opening the dialer;
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start it.
        Intent callIntent = new Intent(Intent.ACTION_CALL, android.net.Uri.parse("tel:" + v.getTag()));
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(callIntent);
    }


    /**
     * A network that is still connecting also counts as online, so a request made right after a
     * true result can still fail and come back as -1.
     */
    public static boolean isOnline(Context c) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }


    /**
     * The view's tag must be a String holding the recipient address; a null tag shows a toast and
     * returns.
     */
    public static void SendEmail(View v, Context c) {


        if (v.getTag() == null) {
            Toast.makeText(c, "Tag Null", Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With ACTION_SENDTO, the "mailto:" data limits the choice to e-mail apps, and the address
        // goes in EXTRA_EMAIL.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{(String) v.getTag()});
        // The activity is started only when an app can handle the intent; otherwise the method
        // does nothing, with no message.
        if (intent.resolveActivity(c.getPackageManager()) != null) {
            c.startActivity(intent);
        }
    }

}
