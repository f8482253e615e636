/*
 * Binds SettingAct's three annotated view fields by id through findRequiredViewAsType, which fails
 * if a view is missing or of another type. unbind nulls each field and then the target.
 */
package bt.xh.com.pritevo.ui.act.sideslip;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bt.xh.com.pritevo.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SettingAct_ViewBinding<T extends SettingAct> implements Unbinder {
  protected T target;

  @UiThread
  public SettingAct_ViewBinding(T target, View source) {
    this.target = target;

    target.mNotificationLin = Utils.findRequiredViewAsType(source, R.id.ac_setting_notification_lin, "field 'mNotificationLin'", LinearLayout.class);
    target.mChangePathLin = Utils.findRequiredViewAsType(source, R.id.ac_setting_change_path_lin, "field 'mChangePathLin'", LinearLayout.class);
    target.mNotificationTv = Utils.findRequiredViewAsType(source, R.id.ac_setting_notification_tv, "field 'mNotificationTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is nulled on the first unbind, so a repeated call throws instead of acting twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mNotificationLin = null;
    target.mChangePathLin = null;
    target.mNotificationTv = null;

    this.target = null;
  }
}
