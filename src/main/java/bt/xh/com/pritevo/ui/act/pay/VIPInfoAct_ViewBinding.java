/*
 * Connects VIPInfoAct's four TextView fields to their views by id and releases them again. The
 * constructor looks up each id in source and throws if a view is missing or has another type.
 * unbind nulls the four fields and then target, which works as the bound flag, so a second unbind
 * throws IllegalStateException.
 */
package bt.xh.com.pritevo.ui.act.pay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import bt.xh.com.pritevo.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VIPInfoAct_ViewBinding<T extends VIPInfoAct> implements Unbinder {
  protected T target;

  @UiThread
  public VIPInfoAct_ViewBinding(T target, View source) {
    this.target = target;

    target.mMachineTv = Utils.findRequiredViewAsType(source, R.id.ac_vip_info_machine_tv, "field 'mMachineTv'", TextView.class);
    target.mPayTimeTv = Utils.findRequiredViewAsType(source, R.id.ac_vip_info_pay_time_tv, "field 'mPayTimeTv'", TextView.class);
    target.mVersionTv = Utils.findRequiredViewAsType(source, R.id.ac_vip_info_version_tv, "field 'mVersionTv'", TextView.class);
    target.mVIPTypeTv = Utils.findRequiredViewAsType(source, R.id.ac_vip_info_vip_type_tv, "field 'mVIPTypeTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mMachineTv = null;
    target.mPayTimeTv = null;
    target.mVersionTv = null;
    target.mVIPTypeTv = null;

    this.target = null;
  }
}
