/*
 * Binds ActivityRegister's view fields to their layout views by id and clears them again. The
 * one-argument constructor uses the window's decor view as the root and delegates to the
 * two-argument one, which assigns every field; unbind nulls the same fields.
 */
package bel.cankayabelediyesi;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;

public class ActivityRegister_ViewBinding implements Unbinder {
  private ActivityRegister target;

  public ActivityRegister_ViewBinding(ActivityRegister target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup is required: a missing id, or a view of another type, makes findRequiredViewAsType
   * throw with the quoted field name in its message, so the layout must contain all 17 ids.
   */
  public ActivityRegister_ViewBinding(ActivityRegister target, View source) {
    this.target = target;

    target.infoLayout = Utils.findRequiredViewAsType(source, R.id.rInfoLayout, "field 'infoLayout'", LinearLayout.class);
    target.cepcodeLayout = Utils.findRequiredViewAsType(source, R.id.rCepcodeLayout, "field 'cepcodeLayout'", LinearLayout.class);
    target.tcno = Utils.findRequiredViewAsType(source, R.id.rTcno, "field 'tcno'", TextInputEditText.class);
    target.ad = Utils.findRequiredViewAsType(source, R.id.rAd, "field 'ad'", TextInputEditText.class);
    target.soyad = Utils.findRequiredViewAsType(source, R.id.rSoyad, "field 'soyad'", TextInputEditText.class);
    target.dogumTarihi = Utils.findRequiredViewAsType(source, R.id.rDogumTarihi, "field 'dogumTarihi'", TextInputEditText.class);
    target.telefon = Utils.findRequiredViewAsType(source, R.id.rTelefon, "field 'telefon'", TextInputEditText.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.rEmail, "field 'email'", TextInputEditText.class);
    target.sendButton = Utils.findRequiredViewAsType(source, R.id.rSendButton, "field 'sendButton'", AppCompatButton.class);
    target.timeoutTryAgainButton = Utils.findRequiredViewAsType(source, R.id.rTimeoutTryAgainButton, "field 'timeoutTryAgainButton'", AppCompatButton.class);
    target.timeoutCancelButton = Utils.findRequiredViewAsType(source, R.id.rTimeoutCancelButton, "field 'timeoutCancelButton'", AppCompatButton.class);
    target.timeoutButtonsLayout = Utils.findRequiredViewAsType(source, R.id.rTimeoutButtons, "field 'timeoutButtonsLayout'", LinearLayout.class);
    target.sendCodeButton = Utils.findRequiredViewAsType(source, R.id.rSendCodeButton, "field 'sendCodeButton'", AppCompatButton.class);
    target.cepcodeInfoText = Utils.findRequiredViewAsType(source, R.id.rCodeSmsInfoText, "field 'cepcodeInfoText'", TextView.class);
    // rCodeText is bound as a plain EditText, unlike the form's TextInputEditText fields, so the
    // layout view only needs to be an EditText.
    target.code = Utils.findRequiredViewAsType(source, R.id.rCodeText, "field 'code'", EditText.class);
    target.counterText = Utils.findRequiredViewAsType(source, R.id.rCounterText, "field 'counterText'", TextView.class);
    target.counterProgress = Utils.findRequiredViewAsType(source, R.id.rCounterProgress, "field 'counterProgress'", ProgressBar.class);
  }

  /**
   * unbind may run only once per binding.
   */
  @Override
  public void unbind() {
    ActivityRegister target = this.target;
    // The target reference is cleared before the fields are, so a second call throws
    // IllegalStateException instead of touching the activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity's view fields are null, so code that reads them afterwards gets null
    // instead of a view.
    target.infoLayout = null;
    target.cepcodeLayout = null;
    target.tcno = null;
    target.ad = null;
    target.soyad = null;
    target.dogumTarihi = null;
    target.telefon = null;
    target.email = null;
    target.sendButton = null;
    target.timeoutTryAgainButton = null;
    target.timeoutCancelButton = null;
    target.timeoutButtonsLayout = null;
    target.sendCodeButton = null;
    target.cepcodeInfoText = null;
    target.code = null;
    target.counterText = null;
    target.counterProgress = null;
  }
}
