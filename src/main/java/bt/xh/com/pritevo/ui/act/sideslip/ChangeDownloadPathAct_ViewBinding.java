/*
 * Binds the save-path row of ChangeDownloadPathAct to its field, throwing IllegalStateException if
 * the id is missing or the view is not a RelativeLayout. unbind nulls the field and may run only
 * once.
 */
package bt.xh.com.pritevo.ui.act.sideslip;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import bt.xh.com.pritevo.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ChangeDownloadPathAct_ViewBinding<T extends ChangeDownloadPathAct> implements Unbinder {
  protected T target;

  @UiThread
  public ChangeDownloadPathAct_ViewBinding(T target, View source) {
    this.target = target;

    target.mChangeSavePathRe = Utils.findRequiredViewAsType(source, R.id.ac_setting_change_save_path_rv, "field 'mChangeSavePathRe'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mChangeSavePathRe = null;

    this.target = null;
  }
}
