/*
 * Fills ActivityEtkinlikList's RecyclerView and loader fields with views found by id, and clears
 * them again on unbind.
 */
package bel.cankayabelediyesi;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

public class ActivityEtkinlikList_ViewBinding implements Unbinder {
  private ActivityEtkinlikList target;

  public ActivityEtkinlikList_ViewBinding(ActivityEtkinlikList target) {
    // Without an explicit root, views are looked up under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ActivityEtkinlikList_ViewBinding(ActivityEtkinlikList target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // message names the field.
    target.mRecyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.etkinlikk_list, "field 'mRecyclerView'", RecyclerView.class);
    target.loader = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.eLoader, "field 'loader'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ActivityEtkinlikList target = this.target;
    // A second unbind throws. The target is dropped before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.loader = null;
  }
}
