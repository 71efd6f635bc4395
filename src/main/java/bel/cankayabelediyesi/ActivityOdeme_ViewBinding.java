/*
 * Butter Knife binder that fills ActivityOdeme's four view fields from a layout and clears them
 * again. The one-argument constructor searches the window's decor view, the two-argument one the
 * given root, and findRequiredViewAsType throws if an id is missing or has the wrong type. unbind
 * may run once: it nulls the fields, and a second call throws IllegalStateException.
 */
package bel.cankayabelediyesi;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;

public class ActivityOdeme_ViewBinding implements Unbinder {
    private ActivityOdeme target;

    @UiThread
    public ActivityOdeme_ViewBinding(ActivityOdeme target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActivityOdeme_ViewBinding(ActivityOdeme target, View source) {
        this.target = target;

        target.total = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.oTotal, "field 'total'", TextView.class);
        target.tdWebview = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.o3dWebview, "field 'tdWebview'", WebView.class);
        target.webviewLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.oWebviewLayout, "field 'webviewLayout'", RelativeLayout.class);
        target.tdLoader = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.hLoader, "field 'tdLoader'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        ActivityOdeme target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.total = null;
        target.tdWebview = null;
        target.webviewLayout = null;
        target.tdLoader = null;
    }
}
