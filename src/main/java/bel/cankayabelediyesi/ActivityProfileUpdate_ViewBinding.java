/*
 * Fills the four view fields of ActivityProfileUpdate by id from a root view, which defaults to
 * the activity window's decor view, and sets them back to null on unbind. Each lookup casts the
 * view to the stated type, and the quoted field name is used in the error raised when a view is
 * missing.
 */
package bel.cankayabelediyesi;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;

public class ActivityProfileUpdate_ViewBinding implements Unbinder {
  private ActivityProfileUpdate target;

  public ActivityProfileUpdate_ViewBinding(ActivityProfileUpdate target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivityProfileUpdate_ViewBinding(ActivityProfileUpdate target, View source) {
    this.target = target;

    target.email = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.puEmail, "field 'email'", TextView.class);
    target.tel = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.puTel, "field 'tel'", TextView.class);
    target.cancelButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.puCancel, "field 'cancelButton'", AppCompatButton.class);
    target.updateButton = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.puUpdate, "field 'updateButton'", AppCompatButton.class);
  }

  @Override
  public void unbind() {
    ActivityProfileUpdate target = this.target;
    // unbind works only once: target is cleared first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.email = null;
    target.tel = null;
    target.cancelButton = null;
    target.updateButton = null;
  }
}
