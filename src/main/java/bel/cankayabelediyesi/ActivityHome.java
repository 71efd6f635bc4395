/*
 * Presents the home screen: a background image taken from stored preferences and eight tiles that
 * share one click listener, which dispatches on the clicked view's id. Five tiles go through open.
 * It checks connectivity and, for debts and complaints, that a user is signed in, showing an error
 * dialog instead of navigating when a check fails. The profile, call and email tiles skip those
 * checks. A welcome dialog appears when the launching intent sets showHelloMessage.
 */
package bel.cankayabelediyesi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;

public class ActivityHome extends AppCompatActivity {
    SP sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Belediye");

        sp = SP.getInstance(this);
        // The background resource id is read from preferences once per onCreate.
        findViewById(R.id.hBackground).setBackgroundResource(sp.getNextBgImage());

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids absent from this switch fall through and do nothing.
                switch (v.getId()) {
                    case R.id.hBorc:
                        open(ActivityBorcList.class, true);
                        break;
                    case R.id.hEtkinlik:
                        open(ActivityEtkinlikList.class, false);
                        break;
                    case R.id.hHizmetler:
                        open(ActivityHizmetlerimiz.class, false);
                        break;
                    case R.id.hBaskan:
                        open(ActivityBaskan.class, false);
                        break;
                    case R.id.hSikayet:
                        open(ActivitySikayet.class, true);
                        break;
                    case R.id.hProfil:
                        // ActivityRegister forwards a signed-in user to ActivityProfile
                        startActivity(new Intent(ActivityHome.this, ActivityRegister.class));
                        break;
                    case R.id.hCall:
                        Utils.Call(v, ActivityHome.this);
                        break;
                    case R.id.hEmail:
                        Utils.SendEmail(v, ActivityHome.this);
                        break;
                }
            }
        };

        // Each id here must exist in activity_home; otherwise findViewById returns null and
        // setOnClickListener throws NullPointerException.
        int[] ids = {R.id.hBorc, R.id.hEtkinlik, R.id.hHizmetler, R.id.hBaskan, R.id.hSikayet, R.id.hProfil, R.id.hCall, R.id.hEmail};
        for (int id : ids) {
            findViewById(id).setOnClickListener(onClickListener);
        }

        // The welcome text reads the current user's full name, so this extra should be set only
        // once a user is stored.
        if (getIntent().getBooleanExtra("showHelloMessage", false)) {
            new MaterialDialog.Builder(this)
                    .content("Hoş geldiniz, " + sp.getCurrentUser().getFullName())
                    .positiveText("Tamam")
                    .show();
        }
    }

    // Every entry opened here talks to the server; debts and complaints also need a signed-in user.
    private void open(Class<?> activity, boolean needsLogin) {
        // Connectivity is checked before login, so a user who is offline and signed out sees the
        // internet error rather than the login error.
        if (!Utils.isOnline(this)) {
            Utils.showInternetErrorDialog(this);
        } else if (needsLogin && !sp.isUserLogin()) {
            Utils.showLoginErrorDialog(this);
        } else {
            startActivity(new Intent(this, activity));
        }
    }
}
