/*
 * Fills the nine @BindView fields of ActivityBorcList with views looked up by id, and clears them
 * again on unbind. The one-argument constructor searches the activity's decor view, which is why
 * ButterKnife.bind must follow setContentView. Each lookup uses findRequiredViewAsType, which
 * fails when an id is missing from the layout or has a different view type.
 */
package bel.cankayabelediyesi;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;

@SuppressWarnings("ALL")
public class ActivityBorcList_ViewBinding implements Unbinder {
  private ActivityBorcList target;

  /**
   * Uses the window's decor view as the search root for every lookup.
   */
  public ActivityBorcList_ViewBinding(ActivityBorcList target) {
    this(target, target.getWindow().getDecorView());
  }

  public ActivityBorcList_ViewBinding(ActivityBorcList target, View source) {
    this.target = target;

    target.totalView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.bTotal, "field 'totalView'", TextView.class);
    target.selectedView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.bSelected, "field 'selectedView'", TextView.class);
    target.listView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.bList, "field 'listView'", LinearLayout.class);
    target.loader = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.bLoader, "field 'loader'", RelativeLayout.class);
    target.tmpSecilen = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tmpSecilen, "field 'tmpSecilen'", LinearLayout.class);
    target.selectAll = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.bSelectAll, "field 'selectAll'", TextView.class);
    target.odeme = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.bOdeme, "field 'odeme'", TextView.class);
    target.buttonsLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tmpBottom, "field 'buttonsLayout'", RelativeLayout.class);
    target.tahsilatlar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.bTahsilatlar, "field 'tahsilatlar'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityBorcList target = this.target;
    // The binding can be cleared only once. A second call throws, because target was nulled on the
    // first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping target first means any later unbind fails fast, before any fields are touched.
    this.target = null;

    target.totalView = null;
    target.selectedView = null;
    target.listView = null;
    target.loader = null;
    target.tmpSecilen = null;
    target.selectAll = null;
    target.odeme = null;
    target.buttonsLayout = null;
    target.tahsilatlar = null;
  }
}
