/*
 * Collects a user's profile details, posts them to the server, then confirms the phone number with
 * a 4-digit SMS code under a two-minute countdown before storing the user and opening the home
 * screen. onCreate either sends an already logged-in user to the profile screen or wires up the
 * form. CreateProfileTask builds tmpUser from the server's id and skey and switches to the code
 * panel. SendCodeTask checks the code, and MessageReSendRequestTask asks for a new SMS once the
 * timer has run out. The fromUpdate extra skips the form, reuses the stored user and returns
 * RESULT_OK or RESULT_CANCELED to the caller instead of logging in. myCalendar, tmpUser and
 * countdownTimer are shared between the listeners and the tasks, whose onPreExecute and
 * onPostExecute run on the main thread.
 */
package bel.cankayabelediyesi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputEditText;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegister extends AppCompatActivity {

    /**
     * Only one of the two panels is visible at a time: infoLayout holds the profile form and
     * cepcodeLayout the code entry and countdown.
     */
    @BindView(R.id.rInfoLayout)
    LinearLayout infoLayout;

    @BindView(R.id.rCepcodeLayout)
    LinearLayout cepcodeLayout;

    @BindView(R.id.rTcno)
    TextInputEditText tcno;

    @BindView(R.id.rAd)
    TextInputEditText ad;

    @BindView(R.id.rSoyad)
    TextInputEditText soyad;

    @BindView(R.id.rDogumTarihi)
    TextInputEditText dogumTarihi;

    @BindView(R.id.rTelefon)
    TextInputEditText telefon;

    @BindView(R.id.rEmail)
    TextInputEditText email;

    @BindView(R.id.rSendButton)
    AppCompatButton sendButton;

    @BindView(R.id.rTimeoutTryAgainButton)
    AppCompatButton timeoutTryAgainButton;

    @BindView(R.id.rTimeoutCancelButton)
    AppCompatButton timeoutCancelButton;

    @BindView(R.id.rTimeoutButtons)
    LinearLayout timeoutButtonsLayout;

    @BindView(R.id.rSendCodeButton)
    AppCompatButton sendCodeButton;

    @BindView(R.id.rCodeSmsInfoText)
    TextView cepcodeInfoText;

    @BindView(R.id.rCodeText)
    EditText code;

    // ### countdown attr ###
    @BindView(R.id.rCounterText)
    TextView counterText;

    @BindView(R.id.rCounterProgress)
    ProgressBar counterProgress;

    /**
     * Replaced on each startCountDownTimer call, paused and restarted by SendCodeTask, and
     * cancelled in onDestroy; it stays null until the code panel first opens.
     */
    CountDownTimer countdownTimer;
    // ### countdown attr ###


    User tmpUser;

    /**
     * Holds the chosen birth date: the date picker writes it, updateLabel displays it and
     * CreateProfileTask sends it. Until a date is picked it holds the moment the activity was
     * created.
     */
    final Calendar myCalendar = Calendar.getInstance();

    SP sp;
    /**
     * Used both as the timer length in milliseconds and as the starting progress value, and onTick
     * also feeds remaining milliseconds to the progress bar, so progress is on a millisecond
     * scale.
     */
    int totalCounterTime = 120000; // 2 mins
    /**
     * True when the stored user's phone is being re-verified; success and cancel then return a
     * result to the caller rather than logging in.
     */
    boolean fromUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Butterknife
        ButterKnife.bind(this);
        sp = SP.getInstance(this);

        fromUpdate = getIntent().getBooleanExtra("fromUpdate", false);
        // A logged-in user who is not re-verifying has nothing to register, so control passes to
        // the profile screen and no views are wired.
        if(sp.isUserLogin() && !fromUpdate){
            startActivity(new Intent(this, ActivityProfile.class));
            finish();
        } else {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Profil Oluştur");

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order and stop at the first failure, each showing one toast.
                    // The TC/tax number passes with 1 to 11 characters. The phone must be exactly
                    // 10 characters and must not start with 0: 5550001111 passes, while
                    // 05550001111 fails on length.
                    if(Utils.isOnline(getBaseContext())){
                        if(isEmpty(ad)){
                            t("Adınızı Girmediniz");
                        } else if(isEmpty(soyad)){
                            t("Soyadınız Girmediniz");
                        } else if(isEmpty(dogumTarihi)){
                            t("Doğum Tarihinizi Girmediniz");
                        } else if(isEmpty(telefon)){
                            t("Telefon Numaranızı Girmediniz");
                        } else if(tcno.getText().length() > 11 || tcno.getText().length() == 0){
                            t("Hatalı TC/Vergi No");
                        } else if(telefon.getText().length() != 10){
                            t("Telefon numaranız 10 haneli olmalıdır.");
                        } else if(telefon.getText().charAt(0) == '0'){
                            t("Telefon numaranız 0 ile başlamamalıdır.");
                        } else {

                            // create profile
                            new CreateProfileTask().execute();
                        }
                    } else {
                        // Without a connection only the error dialog is shown and no request is
                        // made.
                        Utils.showInternetErrorDialog(ActivityRegister.this);
                    }
                }
            });

            // monthOfYear is zero-based like Calendar.MONTH, so the picker's values go straight
            // into myCalendar.
            final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    myCalendar.set(Calendar.YEAR, year);
                    myCalendar.set(Calendar.MONTH, monthOfYear);
                    myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    updateLabel();
                }

            };

            dogumTarihi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens on the last chosen date, or on the current date before any
                    // choice.
                    new DatePickerDialog(ActivityRegister.this, AlertDialog.THEME_HOLO_LIGHT, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            });

            sendCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The code must be exactly 4 characters; only then is it sent, which also
                    // pauses the countdown.
                    if(TextUtils.isEmpty(code.getText().toString())){
                        t("Kodu Girmediniz");
                    }else if(code.getText().toString().length() != 4){
                        t("Kod 4 haneli olmalıdır");
                    } else {
                        new SendCodeTask().execute();
                    }
                }
            });

            // Start on the form panel; the code panel appears only through openCountdownLayout.
            infoLayout.setVisibility(View.VISIBLE);
            cepcodeLayout.setVisibility(View.GONE);

            timeoutCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // When re-verifying, cancel ends the activity with RESULT_CANCELED. Otherwise
                    // it returns to the form so the details can be edited and submitted again.
                    if(fromUpdate) {
                        Intent returnIntent = new Intent();
                        setResult(Activity.RESULT_CANCELED,returnIntent);
                        finish();
                    } else {
                        infoLayout.setVisibility(View.VISIBLE);
                        cepcodeLayout.setVisibility(View.GONE);
                    }
                }
            });

            timeoutTryAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MessageReSendRequestTask().execute();
                }
            });

            // Re-verification skips the form: the stored user supplies the id for SendCodeTask and
            // MessageReSendRequestTask, and the code panel opens at once. This reads the same
            // extra as fromUpdate.
            if(getIntent().getBooleanExtra("fromUpdate", false)){
                tmpUser = sp.getCurrentUser();
                openCountdownLayout();
            }

        }
    }

    /**
     * Shows the date as day/month/two-digit year, so 5 March 1990 becomes 05/03/90, while
     * CreateProfileTask sends the same date as 1990-03-05.
     */
    private void updateLabel() {
        String myFormat = "dd/MM/yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        dogumTarihi.setText(sdf.format(myCalendar.getTime()));
    }

    public void setPreValues(){
        ad.setText("Ahmet");
        soyad.setText("Yılmaz");
        tcno.setText("11122222111");
        telefon.setText("5550000000");
        email.setText("user@example.com");
    }

    /**
     * Only zero-length text counts as empty, so a field holding just spaces passes validation.
     */
    public boolean isEmpty(TextInputEditText textInput){
        return TextUtils.isEmpty(textInput.getText().toString());
    }

    /**
     * Shows a short toast using the base context.
     */
    public void t(String msg){
        Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from updating the views of a destroyed activity; the timer is
        // null if the code panel never opened.
        if (countdownTimer != null) countdownTimer.cancel();
    }

    /**
     * Swaps the form for the code panel and starts a fresh countdown. It is called after profile
     * creation, or directly when re-verifying.
     */
    public void openCountdownLayout(){
        infoLayout.setVisibility(View.GONE);
        cepcodeLayout.setVisibility(View.VISIBLE);
        startCountDownTimer();
    }

    /**
     * Resets the code panel: clears the code, hides the retry/cancel row, shows the send button,
     * then counts down totalCounterTime in 1-second ticks. Each tick shows whole seconds left
     * (95400 ms shows 95) and sets the progress to the remaining milliseconds.
     */
    public void startCountDownTimer(){
        code.setText("");
        timeoutButtonsLayout.setVisibility(View.GONE);
        sendCodeButton.setVisibility(View.VISIBLE);

        counterText.setText(""+totalCounterTime);
        counterProgress.setProgress(totalCounterTime);

        countdownTimer = new CountDownTimer(totalCounterTime, 1000) {

            public void onTick(long millisUntilFinished) {
                counterText.setText("" + millisUntilFinished / 1000);
                counterProgress.setProgress((int) millisUntilFinished);
            }

            // On expiry the code can no longer be sent: the send button hides and the retry/cancel
            // row appears. That row is the only route to MessageReSendRequestTask.
            public void onFinish() {
                counterProgress.setProgress(0);
                counterText.setText("0");
                timeoutButtonsLayout.setVisibility(View.VISIBLE);
                sendCodeButton.setVisibility(View.GONE);
            }
        }.start();
    }


    /**
     * Posts the form. On HTTP 200 it builds tmpUser and opens the code panel; any other status
     * goes to Utils.dialogBuilder and the form stays.
     */
    private class CreateProfileTask extends AsyncTask<URL, Intent, ServerResponse> {
        MaterialDialog md;
        List<NameValuePair> passValues = new ArrayList<>();

        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat dateFormat = new SimpleDateFormat(myFormat);

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user stays blocked until onPostExecute
            // dismisses it.
            md = new MaterialDialog.Builder(ActivityRegister.this)
                    .content("Profil Oluşturuluyor")
                    .progress(true, 0)
                    .cancelable(false)
                    .show();

            // Form values are read here on the main thread, before doInBackground runs on a worker
            // thread.
            passValues.add(new BasicNameValuePair("tcno", tcno.getText().toString()));
            passValues.add(new BasicNameValuePair("ad", ad.getText().toString()));
            passValues.add(new BasicNameValuePair("soyad", soyad.getText().toString()));
            passValues.add(new BasicNameValuePair("telefon", telefon.getText().toString()));
            passValues.add(new BasicNameValuePair("device", "1"));

            // The server receives the birth date as yyyy-MM-dd, separately from the dd/MM/yy text
            // shown in the field.
            passValues.add(new BasicNameValuePair("dogumTarihi", dateFormat.format(myCalendar.getTime())));
            L.l(dateFormat.format(myCalendar.getTime()));

            // An empty email is sent as "-", and the same placeholder is stored on tmpUser.
            passValues.add(new BasicNameValuePair("email", isEmpty(email)? "-" : email.getText().toString()));
        }

        @Override
        protected ServerResponse doInBackground(URL... params) {
            return Utils.getFromServer(Utils.CREATE_PROFILE, passValues, Utils.TYPE_POST, getBaseContext(), false);
        }

        @Override
        protected void onPostExecute(ServerResponse resp) {
            md.dismiss();
            L.l(resp);

            if (resp.statusCode == 200) {
                tmpUser = new User();
                try {
                    // Only id and skey come from the response; the other fields are copied from
                    // the form. A missing key or non-JSON body raises JSONException, which shows a
                    // toast and keeps the form, with tmpUser left partly filled.
                    JSONObject userInfoJson = new JSONObject(resp.entity);
                    tmpUser.id = userInfoJson.getInt("id");
                    tmpUser.tcno = tcno.getText().toString();
                    tmpUser.ad = ad.getText().toString();
                    tmpUser.soyad = soyad.getText().toString();
                    tmpUser.telefon = telefon.getText().toString();
                    tmpUser.email = isEmpty(email)? "-" : email.getText().toString();
                    tmpUser.skey = userInfoJson.getString("skey");

                    openCountdownLayout();

                } catch (JSONException ex) {
                    t("JSON Hatası");
                }
            } else {
                Utils.dialogBuilder(resp, ActivityRegister.this);
            }
        }
    }

    /**
     * Sends tmpUser's id and the typed code. On 200 it either returns RESULT_OK for
     * re-verification, or stores tmpUser as the current user, starts the token upload and opens
     * the home screen with a greeting flag.
     */
    private class SendCodeTask extends AsyncTask<URL, Intent, ServerResponse> {
        MaterialDialog md;
        List<NameValuePair> passValues = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            md = new MaterialDialog.Builder(ActivityRegister.this)
                    .content("Gönderiliyor...")
                    .progress(true, 0)
                    .cancelable(false)
                    .show();

            // Pausing here means the countdown cannot expire and swap the buttons while the check
            // is in progress.
            countdownTimer.cancel();
            passValues.add(new BasicNameValuePair("id", ""+tmpUser.id));
            passValues.add(new BasicNameValuePair("cepcode", code.getText().toString()));

        }

        @Override
        protected ServerResponse doInBackground(URL... params) {
            return Utils.getFromServer(Utils.CHECK_CEP_CODE, passValues, Utils.TYPE_GET, getBaseContext(), false);
        }

        @Override
        protected void onPostExecute(ServerResponse resp) {
            md.dismiss();
            L.l(resp);

            if (resp.statusCode == 200) {
                countdownTimer.cancel();

                if(fromUpdate){
                    Intent returnIntent = new Intent();
                    setResult(Activity.RESULT_OK,returnIntent);
                    finish();
                } else {
                    sp.setCurrentUser(tmpUser);

                    // send firebase token
                    new SendFirebaseTokenTask().execute();

                    Intent go = new Intent(ActivityRegister.this, ActivityHome.class);
                    go.putExtra("showHelloMessage", true);
                    startActivity(go);
                    finish();
                }

            } else {
                // CountDownTimer.start restarts from the full two minutes, not from where it was
                // paused, and then the error dialog is shown.
                countdownTimer.start();
                Utils.dialogBuilder(resp, ActivityRegister.this);
            }
        }
    }

    /**
     * Asks the server to resend the SMS for tmpUser.id. On 200 startCountDownTimer resets the
     * whole panel; otherwise the error dialog shows and the retry row stays visible.
     */
    private class MessageReSendRequestTask extends AsyncTask<URL, Intent, ServerResponse> {
        MaterialDialog md;
        List<NameValuePair> passValues = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            md = new MaterialDialog.Builder(ActivityRegister.this)
                    .content("SMS Tekrar Gönderiliyor...")
                    .progress(true, 0)
                    .cancelable(false)
                    .show();

            passValues.add(new BasicNameValuePair("id", ""+tmpUser.id));
        }

        @Override
        protected ServerResponse doInBackground(URL... params) {
            return Utils.getFromServer(Utils.MESSAGE_RESEND_REQUEST, passValues, Utils.TYPE_GET, getBaseContext(), false);
        }

        @Override
        protected void onPostExecute(ServerResponse resp) {
            md.dismiss();
            L.l(resp);

            if (resp.statusCode == 200) {
                startCountDownTimer();
            } else {
                Utils.dialogBuilder(resp, ActivityRegister.this);
            }
        }
    }

    /**
     * Uploads the stored push token without a dialog and only logs the response. The activity
     * finishes right after starting it and does not wait for it.
     */
    private class SendFirebaseTokenTask extends AsyncTask<URL, Intent, ServerResponse> {
        List<NameValuePair> passValues = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            passValues.add(new BasicNameValuePair("fkey", sp.getFirebaseToken()));
        }

        @Override
        protected ServerResponse doInBackground(URL... params) {
            return Utils.getFromServerAuth(Utils.POST_PROFILE_FIREBASE_TOKEN, passValues, Utils.TYPE_GET, getBaseContext());
        }

        @Override
        protected void onPostExecute(ServerResponse resp) {
            L.l(resp);
        }
    }
}
