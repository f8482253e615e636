/*
 * Looks up thirteen views inside a given root view and stores them in fields of a MainAct, and
 * unbind sets those same fields back to null. The constructor has to run before the activity uses
 * any of these fields. unbind works only once for each binding object, because it then drops its
 * reference to the target.
 */
package bt.xh.com.pritevo.ui.act;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import bt.xh.com.pritevo.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainAct_ViewBinding<T extends MainAct> implements Unbinder {
  /**
   * Holds the activity whose fields were filled in. It becomes null after unbind, which is how a
   * repeated unbind is detected.
   */
  protected T target;

  @UiThread
  public MainAct_ViewBinding(T target, View source) {
    this.target = target;

    // mBottomV is stored as a plain View with no class check, unlike the other twelve, so any kind
    // of view under this id is accepted.
    target.mBottomV = Utils.findRequiredView(source, R.id.ac_main_bottom_v, "field 'mBottomV'");
    // Each lookup requires a view under the id that is an instance of the given class. The quoted
    // field name goes into the exception raised when that lookup fails.
    target.mMenuNv = Utils.findRequiredViewAsType(source, R.id.ac_main_nav_view, "field 'mMenuNv'", NavigationView.class);
    target.mDrawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawer'", DrawerLayout.class);
    target.mMenuIv = Utils.findRequiredViewAsType(source, R.id.ac_main_menu_iv, "field 'mMenuIv'", ImageView.class);
    target.mDownloadRb = Utils.findRequiredViewAsType(source, R.id.main_fg1_rb, "field 'mDownloadRb'", RadioButton.class);
    target.mHistoryRb = Utils.findRequiredViewAsType(source, R.id.main_fg2_rb, "field 'mHistoryRb'", RadioButton.class);
    target.mCompleteRb = Utils.findRequiredViewAsType(source, R.id.main_complete_rb, "field 'mCompleteRb'", RadioButton.class);
    target.mEditTv = Utils.findRequiredViewAsType(source, R.id.fg_download_record_tv, "field 'mEditTv'", TextView.class);
    target.mDeleteBtn = Utils.findRequiredViewAsType(source, R.id.delete_btn, "field 'mDeleteBtn'", Button.class);
    target.mSelectBtn = Utils.findRequiredViewAsType(source, R.id.select_btn, "field 'mSelectBtn'", Button.class);
    target.mSelectRg = Utils.findRequiredViewAsType(source, R.id.ac_main_select_rg, "field 'mSelectRg'", RadioGroup.class);
    target.mAddBtn = Utils.findRequiredViewAsType(source, R.id.ac_main_add_btn, "field 'mAddBtn'", Button.class);
    target.mEditBtn = Utils.findRequiredViewAsType(source, R.id.ac_main_edit_btn, "field 'mEditBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBottomV = null;
    target.mMenuNv = null;
    target.mDrawer = null;
    target.mMenuIv = null;
    target.mDownloadRb = null;
    target.mHistoryRb = null;
    target.mCompleteRb = null;
    target.mEditTv = null;
    target.mDeleteBtn = null;
    target.mSelectBtn = null;
    target.mSelectRg = null;
    target.mAddBtn = null;
    target.mEditBtn = null;

    // The reference is cleared only after every field is nulled, so the null check above rejects
    // every later call.
    this.target = null;
  }
}
