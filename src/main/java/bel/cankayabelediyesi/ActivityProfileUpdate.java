/*
 * Lets the signed-in user change the phone number and email shown in two text fields, and sends
 * each change to the server in a background task. The update button checks the input, then
 * UpdateTask compares the fields with the cached user and starts UpdateTelTask, UpdateEmailTask or
 * neither. A successful phone update opens ActivityRegister for a code check, and onActivityResult
 * then continues with the email update, commits the profile, or runs RevertTelTask. The flags
 * willUpdateTel and willUpdateEmail carry that decision across the round trip. The cached user and
 * SP prefs are rewritten only in updateProfile or in UpdateEmailTask's failure path.
 */
package bel.cankayabelediyesi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityProfileUpdate extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to recognise the return from the ActivityRegister
     * code check started by UpdateTelTask.
     */
    static final int SEND_CEPCODE_REQUEST = 1;
    SP sharedPrefs;
    /**
     * Loaded once in onCreate; it is the baseline that UpdateTask compares against and the phone
     * value that RevertTelTask sends back.
     */
    User user;

    // BIND
    @BindView(R.id.puEmail) TextView email;
    @BindView(R.id.puTel) TextView tel;
    @BindView(R.id.puCancel) AppCompatButton cancelButton;
    @BindView(R.id.puUpdate) AppCompatButton updateButton;

    /**
     * Set on every UpdateTask call and read again in onActivityResult, after another activity has
     * run in between.
     */
    boolean willUpdateTel = false;
    boolean willUpdateEmail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_update);
        setSupportActionBar(findViewById(R.id.toolbar));

        // VARIABLES
        sharedPrefs = SP.getInstance(getBaseContext());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Profil Güncelleme");
        user = sharedPrefs.getCurrentUser();

        // BIND
        ButterKnife.bind(this);

        // LISTENERS
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is required but the email is optional: an empty email goes straight to
                // UpdateTask, while "abc" fails the pattern and only a toast is shown.
                if (TextUtils.isEmpty(tel.getText().toString())){
                    t("Telefon Numarası Girmediniz.");
                }else{
                    if(TextUtils.isEmpty(email.getText().toString()) ){
                        UpdateTask();
                    }else if(isEmailValid(email.getText())){
                        UpdateTask();
                    }else{
                        t("Emaili düzgün girmediniz.");
                    }
                }
            }
        });

        // FILL VALUES
        tel.setText(user.telefon);
        email.setText(user.email);
    }

    public void UpdateTask() {
        willUpdateTel = !user.telefon.equalsIgnoreCase(tel.getText().toString());
        willUpdateEmail = !user.email.equalsIgnoreCase(email.getText().toString());
        if (willUpdateTel) {
            // the phone number is verified first; the email update follows in onActivityResult
            new UpdateTelTask().execute();
        } else if (willUpdateEmail) {
            new UpdateEmailTask().execute();
        } else {
            t("Değişiklik Yapmadınız");
        }
    }

    public void t(String text){
        Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG).show();
    }

    public boolean isEmailValid(CharSequence email) {
        // matches() requires the whole text to fit the platform email pattern, not just part of
        // it.
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow act the same as the back button.
        onBackPressed();
        return true;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == SEND_CEPCODE_REQUEST) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                if (willUpdateEmail) {
                    new UpdateEmailTask().execute();
                } else {
                    updateProfile();
                }
            } else {
                tel.setText(sharedPrefs.getCurrentUser().telefon);
                new RevertTelTask().execute();
            }
        }
    }

    /**
     * Copies both field values into the cached user and saves it; it is reached only after every
     * server call in this round has returned 200.
     */
    void updateProfile() {
        user.email = email.getText().toString();
        user.telefon = tel.getText().toString();
        sharedPrefs.setCurrentUser(user);
        t("Profiliniz Güncellendi");
    }

    /**
     * Sends the stored, old phone number back to the server after the new number was not verified.
     */
    private class RevertTelTask extends AsyncTask<URL, Intent, ServerResponse> {
        MaterialDialog md;
        List<NameValuePair> passValues = new ArrayList<NameValuePair>();

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            md = new MaterialDialog.Builder(ActivityProfileUpdate.this).content("Lütfen Bekleyiniz...").progress(true, 0).cancelable(false).show();
            // passValues is filled here on the UI thread, before doInBackground reads it on the
            // worker thread.
            passValues.add(new BasicNameValuePair("tel", "" + user.telefon));
        }

        @Override
        protected ServerResponse doInBackground(URL... urls) {
            return Utils.getFromServerAuth(Utils.REVERT_PROFILE_TEL, passValues, Utils.TYPE_GET, getBaseContext());
        }

        @Override
        protected void onPostExecute(ServerResponse response) {
            md.dismiss();
            L.l(response);
            if (response.statusCode == 200) {
                L.l("reverted");
                tel.setText(user.telefon);
            } else {
                Utils.dialogBuilder(response, ActivityProfileUpdate.this);
            }
        }
    }

    /**
     * Sends the email field's text; on 200 it commits both fields through updateProfile, which
     * also covers a phone number verified just before.
     */
    private class UpdateEmailTask extends AsyncTask<URL, Intent, ServerResponse> {
        MaterialDialog md;
        List<NameValuePair> passValues = new ArrayList<NameValuePair>();

        @Override
        protected void onPreExecute() {
            md = new MaterialDialog.Builder(ActivityProfileUpdate.this).content("Profil Güncelleniyor...").progress(true, 0).cancelable(false).show();
            passValues.add(new BasicNameValuePair("email", "" + email.getText()));
        }

        @Override
        protected ServerResponse doInBackground(URL... urls) {
            return Utils.getFromServerAuth(Utils.UPDATE_PROFILE_EMAIL, passValues, Utils.TYPE_GET, getBaseContext());
        }

        @Override
        protected void onPostExecute(ServerResponse response) {
            md.dismiss();
            L.l(response);
            if (response.statusCode == 200) {
                updateProfile();
            } else {
                // a verified new phone is already on the server
                user.telefon = tel.getText().toString();
                // Only the phone is saved here; the cached email keeps its old value before the
                // server's error is shown.
                sharedPrefs.setCurrentUser(user);
                Utils.dialogBuilder(response, ActivityProfileUpdate.this);
            }
        }
    }

    /**
     * Sends the new phone number from the field; on 200 it opens ActivityRegister with
     * "fromUpdate" set and waits for its result under SEND_CEPCODE_REQUEST.
     */
    private class UpdateTelTask extends AsyncTask<URL, Intent, ServerResponse> {
        MaterialDialog md;
        List<NameValuePair> passValues = new ArrayList<NameValuePair>();

        @Override
        protected void onPreExecute() {
            md = new MaterialDialog.Builder(ActivityProfileUpdate.this).content("Profil Güncelleniyor...").progress(true, 0).cancelable(false).show();
            passValues.add(new BasicNameValuePair("tel", "" + tel.getText()));
        }

        @Override
        protected ServerResponse doInBackground(URL... urls) {
            return Utils.getFromServerAuth(Utils.UPDATE_PROFILE_TEL, passValues, Utils.TYPE_GET, getBaseContext());
        }

        @Override
        protected void onPostExecute(ServerResponse response) {
            md.dismiss();
            L.l(response);
            if (response.statusCode == 200) {
                Intent intent = new Intent(ActivityProfileUpdate.this, ActivityRegister.class);
                intent.putExtra("fromUpdate", true);
                startActivityForResult(intent, SEND_CEPCODE_REQUEST);
            } else {
                // On failure nothing is saved locally and no verification screen opens, so the
                // cached user keeps its old phone.
                Utils.dialogBuilder(response, ActivityProfileUpdate.this);
            }
        }
    }
}
