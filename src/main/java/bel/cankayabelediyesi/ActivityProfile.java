/*
 * Shows the logged-in user's profile and offers logout and editing. onCreate fills the four text
 * views and wires both buttons only when sp.isUserLogin() is true; otherwise the views keep their
 * layout text and the buttons do nothing. Logout runs LogoutTask, which calls
 * Utils.getFromServerAuth for Utils.LOGOUT with type Utils.TYPE_GET on a background thread behind
 * a blocking progress dialog. A status of 200 leads to sp.logout() and the register screen, while
 * any other status shows a server error dialog.
 */
package bel.cankayabelediyesi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class ActivityProfile extends AppCompatActivity {
    SP sp;
    User user;
    @BindView(R.id.pTcno)
    TextView tcno;
    @BindView(R.id.pAd)
    TextView ad;
    @BindView(R.id.pTel)
    TextView tel;
    @BindView(R.id.pEmail)
    TextView email;
    @BindView(R.id.pLogout)
    AppCompatButton logoutButton;
    @BindView(R.id.pUpdate)
    AppCompatButton updateButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        sp = SP.getInstance(getBaseContext());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Profilim");
        ButterKnife.bind(this);
        if (sp.isUserLogin()) {
            user = sp.getCurrentUser();
            tcno.setText(user.tcno);
            // The surname is upper-cased with the device's default locale, while the given name is
            // shown as stored.
            ad.setText(user.ad + " " + user.soyad.toUpperCase());
            tel.setText(user.telefon);
            email.setText(user.email);
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    L.l("Logout");
                    // Without a connection the task is not started and Utils shows its
                    // internet-error dialog instead.
                    if (Utils.isOnline(ActivityProfile.this.getBaseContext())) {
                        new LogoutTask(user.id).execute();
                    } else {
                        Utils.showInternetErrorDialog(ActivityProfile.this);
                    }
                }
            });
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ActivityProfile.this, ActivityProfileUpdate.class));
                }
            });
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private class LogoutTask extends AsyncTask<URL, Intent, ServerResponse> {
        MaterialDialog md;

        /**
         * Sent as the request parameters; nothing adds to it, so the logout request carries none.
         */
        List<NameValuePair> passValues = new ArrayList<>();

        public LogoutTask(int id) {
            L.l("Logout LogoutTask");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The non-cancelable progress dialog keeps the user from acting until onPostExecute
            // dismisses it.
            md = new MaterialDialog.Builder(ActivityProfile.this)
                    .content("\u00C7\u0131k\u0131\u015F Yap\u0131l\u0131yor...")
                    .progress(true, 0)
                    .cancelable(false)
                    .show();
        }

        @Override
        protected ServerResponse doInBackground(URL... args) {
            L.l("Logout doInBackground");
            return Utils.getFromServerAuth(Utils.LOGOUT, passValues, Utils.TYPE_GET, ActivityProfile.this.getBaseContext());
        }

        @Override
        protected void onPostExecute(ServerResponse result) {
            L.l(result);
            md.dismiss();
            // Only status 200 ends the session: sp.logout() runs, ActivityRegister starts, and
            // this activity finishes so back does not return to it. Any other status keeps the
            // user logged in and shows an error dialog.
            if (result.statusCode == 200) {
                sp.logout();
                L.l("Logout onPostExecute");
                ActivityProfile.this.startActivity(new Intent(ActivityProfile.this, ActivityRegister.class));
                ActivityProfile.this.finish();
            } else {
                new MaterialDialog.Builder(ActivityProfile.this)
                        .title("Hatas\u0131")
                        .content("Serverda hata olu\u015Ftu. Daha sonra tekrar deneyiniz")
                        .negativeText("Kapat")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }
}
