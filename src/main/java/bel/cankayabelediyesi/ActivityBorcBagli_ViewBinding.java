/*
 * Binds the five views ActivityBorcBagli reads, finding each id under the given root view and
 * storing it in the activity's field; unbind sets each field back to null. The one-argument
 * constructor uses the window's decor view as root, so the activity's layout must already be set.
 */
package bel.cankayabelediyesi;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ActivityBorcBagli_ViewBinding implements Unbinder {
  private ActivityBorcBagli target;

  @UiThread
  public ActivityBorcBagli_ViewBinding(ActivityBorcBagli target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityBorcBagli_ViewBinding(ActivityBorcBagli target, View source) {
    this.target = target;

    // A required lookup fails with an error naming the quoted field when the id is absent or the
    // view has another class.
    target.totalView = Utils.findRequiredViewAsType(source, R.id.bbTotal, "field 'totalView'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.bbList, "field 'listView'", LinearLayout.class);
    target.loader = Utils.findRequiredViewAsType(source, R.id.bbLoader, "field 'loader'", RelativeLayout.class);
    target.odeme = Utils.findRequiredViewAsType(source, R.id.bbOdeme, "field 'odeme'", TextView.class);
    target.buttonsLayout = Utils.findRequiredViewAsType(source, R.id.tmpBottom, "field 'buttonsLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ActivityBorcBagli target = this.target;
    // Clearing target first makes a second unbind call throw rather than clear the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.totalView = null;
    target.listView = null;
    target.loader = null;
    target.odeme = null;
    target.buttonsLayout = null;
  }
}
