/*
 * Connects the complaint screen's views to its activity. The constructor finds eighteen views by
 * id in a source view, checks each one's type and stores it in a field of the target. unbind nulls
 * the same fields and forgets the target, and it may be called only once; a second call throws
 * IllegalStateException. The one-argument constructor searches the window's decor view, so it must
 * run after the content view is set.
 */
package bel.cankayabelediyesi;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ActivitySikayet_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null afterwards marks the binding as released.
   */
  private ActivitySikayet target;

  @UiThread
  public ActivitySikayet_ViewBinding(ActivitySikayet target) {
    // The decor view spans the whole window, so every id in the content layout can be reached from
    // it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivitySikayet_ViewBinding(ActivitySikayet target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when the id is absent or the view has
    // another class. The quoted field name goes into that exception's message.
    target.addPhotoButton = Utils.findRequiredViewAsType(source, R.id.addPhotoBtn, "field 'addPhotoButton'", ImageView.class);
    target.yolButton = Utils.findRequiredViewAsType(source, R.id.mYolButton, "field 'yolButton'", FrameLayout.class);
    target.karlaMucadeleButton = Utils.findRequiredViewAsType(source, R.id.mKarlaMucadeleButton, "field 'karlaMucadeleButton'", FrameLayout.class);
    target.temizlikIsleriButton = Utils.findRequiredViewAsType(source, R.id.mTemizlikIsleriButton, "field 'temizlikIsleriButton'", FrameLayout.class);
    target.sokakHayvanlariButton = Utils.findRequiredViewAsType(source, R.id.mSokakHayvanlariButton, "field 'sokakHayvanlariButton'", FrameLayout.class);
    target.parkBahcelerButton = Utils.findRequiredViewAsType(source, R.id.mParkBahcelerButton, "field 'parkBahcelerButton'", FrameLayout.class);
    target.sosyalYardimButton = Utils.findRequiredViewAsType(source, R.id.mSosyalYardimButton, "field 'sosyalYardimButton'", FrameLayout.class);
    target.digerButton = Utils.findRequiredViewAsType(source, R.id.mDigerButton, "field 'digerButton'", FrameLayout.class);
    target.menuContainer = Utils.findRequiredViewAsType(source, R.id.menuContainer, "field 'menuContainer'", LinearLayout.class);
    target.menuButton = Utils.findRequiredViewAsType(source, R.id.menuToggleButton, "field 'menuButton'", ImageView.class);
    target.formContainer = Utils.findRequiredViewAsType(source, R.id.formContainer, "field 'formContainer'", LinearLayout.class);
    target.loader = Utils.findRequiredViewAsType(source, R.id.sLoader, "field 'loader'", RelativeLayout.class);
    target.sikayetDesc = Utils.findRequiredViewAsType(source, R.id.sikayetDesc, "field 'sikayetDesc'", EditText.class);
    target.sendButton = Utils.findRequiredViewAsType(source, R.id.sikayetSendButton, "field 'sendButton'", LinearLayout.class);
    target.photosTaken = Utils.findRequiredViewAsType(source, R.id.photosTaken, "field 'photosTaken'", LinearLayout.class);
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.cancelButton, "field 'cancelButton'", LinearLayout.class);
    target.alinanAdres = Utils.findRequiredViewAsType(source, R.id.alinanAdres, "field 'alinanAdres'", EditText.class);
    target.menuScrollView = Utils.findRequiredViewAsType(source, R.id.menuScrollView, "field 'menuScrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    ActivitySikayet target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so any repeat call fails the check above.
    this.target = null;

    // Every field assigned in the constructor is nulled here, and a field added there needs a
    // matching line here.
    target.addPhotoButton = null;
    target.yolButton = null;
    target.karlaMucadeleButton = null;
    target.temizlikIsleriButton = null;
    target.sokakHayvanlariButton = null;
    target.parkBahcelerButton = null;
    target.sosyalYardimButton = null;
    target.digerButton = null;
    target.menuContainer = null;
    target.menuButton = null;
    target.formContainer = null;
    target.loader = null;
    target.sikayetDesc = null;
    target.sendButton = null;
    target.photosTaken = null;
    target.cancelButton = null;
    target.alinanAdres = null;
    target.menuScrollView = null;
  }
}
