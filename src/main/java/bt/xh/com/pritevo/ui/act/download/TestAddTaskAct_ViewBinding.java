/*
 * Binds TestAddTaskAct's six view fields by layout id and clears them again. The constructor looks
 * up each id in source and casts it, and ButterKnife's Utils.findRequiredViewAsType throws when a
 * view is missing or of the wrong type. unbind may run once after the constructor.
 */
package bt.xh.com.pritevo.ui.act.download;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bt.xh.com.pritevo.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TestAddTaskAct_ViewBinding<T extends TestAddTaskAct> implements Unbinder {
  protected T target;

  @UiThread
  public TestAddTaskAct_ViewBinding(T target, View source) {
    // target is kept so unbind clears the fields of the same activity.
    this.target = target;

    target.mEditText = Utils.findRequiredViewAsType(source, R.id.ac_add_editText, "field 'mEditText'", EditText.class);
    target.mMagnetBtn = Utils.findRequiredViewAsType(source, R.id.ac_add_magnet_btn, "field 'mMagnetBtn'", Button.class);
    target.mSelectBtn = Utils.findRequiredViewAsType(source, R.id.ac_add_select_btn, "field 'mSelectBtn'", ImageView.class);
    target.mBackIv = Utils.findRequiredViewAsType(source, R.id.ac_main_menu_iv, "field 'mBackIv'", ImageView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.general_title_tv, "field 'mTitleTv'", TextView.class);
    target.mSearchLin = Utils.findRequiredViewAsType(source, R.id.ac_add_search_lin, "field 'mSearchLin'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEditText = null;
    target.mMagnetBtn = null;
    target.mSelectBtn = null;
    target.mBackIv = null;
    target.mTitleTv = null;
    target.mSearchLin = null;

    this.target = null;
  }
}
