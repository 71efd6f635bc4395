/*
 * Binds the five views that ActivityBaskan reads, finding each id under the given root view and
 * storing it in the activity's field; unbind clears them again. The one-argument constructor uses
 * the window's decor view as root, so the activity's layout must already be set.
 */
package bel.cankayabelediyesi;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ActivityBaskan_ViewBinding implements Unbinder {
  private ActivityBaskan target;

  @UiThread
  public ActivityBaskan_ViewBinding(ActivityBaskan target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityBaskan_ViewBinding(ActivityBaskan target, View source) {
    this.target = target;

    // A required lookup fails with an error naming the quoted field when the id is absent or the
    // view has another class.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.bViewPager, "field 'viewPager'", ViewPager.class);
    target.ozgecmis = Utils.findRequiredViewAsType(source, R.id.bOzgecmis, "field 'ozgecmis'", RelativeLayout.class);
    target.mesaj = Utils.findRequiredViewAsType(source, R.id.bMesaj, "field 'mesaj'", RelativeLayout.class);
    target.ozgecmisBottom = Utils.findRequiredView(source, R.id.bOBottom, "field 'ozgecmisBottom'");
    target.mesajBottom = Utils.findRequiredView(source, R.id.bMBottom, "field 'mesajBottom'");
  }

  @Override
  public void unbind() {
    ActivityBaskan target = this.target;
    // Clearing target first makes a second unbind call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.ozgecmis = null;
    target.mesaj = null;
    target.ozgecmisBottom = null;
    target.mesajBottom = null;
  }
}
