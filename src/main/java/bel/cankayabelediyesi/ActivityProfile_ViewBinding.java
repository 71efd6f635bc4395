/*
 * Fills the six view fields of ActivityProfile, four text views and two buttons, by id from a root
 * view and sets them back to null on unbind. Each field is looked up and cast to the stated type,
 * and the quoted name identifies the field if the view is missing.
 */
package bel.cankayabelediyesi;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;

public class ActivityProfile_ViewBinding implements Unbinder {
  private ActivityProfile target;

  public ActivityProfile_ViewBinding(ActivityProfile target) {
    // Without an explicit root, views are searched under the activity window's decor view, so the
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityProfile_ViewBinding(ActivityProfile target, View source) {
    this.target = target;

    target.email = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.pEmail, "field 'email'", TextView.class);
    target.ad = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.pAd, "field 'ad'", TextView.class);
    target.tcno = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.pTcno, "field 'tcno'", TextView.class);
    target.tel = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.pTel, "field 'tel'", TextView.class);
    target.logoutButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.pLogout, "field 'logoutButton'", AppCompatButton.class);
    target.updateButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.pUpdate, "field 'updateButton'", AppCompatButton.class);
  }

  @Override
  public void unbind() {
    ActivityProfile target = this.target;
    // Clearing target before the fields means a repeated unbind call fails at once instead of
    // nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.email = null;
    target.ad = null;
    target.tcno = null;
    target.tel = null;
    target.logoutButton = null;
    target.updateButton = null;
  }
}
