/*
 * Fills ActivityHizmetlerimiz's web view, loader and error view fields with views found by id, and
 * clears all three on unbind.
 */
package bel.cankayabelediyesi;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

public class ActivityHizmetlerimiz_ViewBinding implements Unbinder {
  private ActivityHizmetlerimiz target;

  public ActivityHizmetlerimiz_ViewBinding(ActivityHizmetlerimiz target) {
    // Without an explicit root, views are looked up under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityHizmetlerimiz_ViewBinding(ActivityHizmetlerimiz target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing or the view has another type, naming the field in
    // the message.
    target.webview = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
    target.loaderView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.hLoader, "field 'loaderView'", RelativeLayout.class);
    target.errorView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.hError, "field 'errorView'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ActivityHizmetlerimiz target = this.target;
    // Unbinding twice throws. The target is detached before its fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webview = null;
    target.loaderView = null;
    target.errorView = null;
  }
}
