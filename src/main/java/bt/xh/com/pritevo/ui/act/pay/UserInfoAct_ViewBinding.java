/*
 * Looks up six required views in the source view by id and assigns them to the target activity's
 * fields, checking each against its expected type: five TextViews and one LinearLayout. unbind
 * sets every one of those fields to null and then drops the target. A second call to unbind
 * therefore finds a null target and throws IllegalStateException.
 */
package bt.xh.com.pritevo.ui.act.pay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bt.xh.com.pritevo.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class UserInfoAct_ViewBinding<T extends UserInfoAct> implements Unbinder {
  protected T target;

  @UiThread
  public UserInfoAct_ViewBinding(T target, View source) {
    this.target = target;

    target.mMachineTv = Utils.findRequiredViewAsType(source, R.id.ac_vip_info_machine_tv, "field 'mMachineTv'", TextView.class);
    target.mPayTimeTv = Utils.findRequiredViewAsType(source, R.id.ac_vip_info_pay_time_tv, "field 'mPayTimeTv'", TextView.class);
    target.mVersionTv = Utils.findRequiredViewAsType(source, R.id.ac_vip_info_version_tv, "field 'mVersionTv'", TextView.class);
    target.mVIPTypeTv = Utils.findRequiredViewAsType(source, R.id.ac_vip_info_vip_type_tv, "field 'mVIPTypeTv'", TextView.class);
    target.mAgreement = Utils.findRequiredViewAsType(source, R.id.tv_software_agreement, "field 'mAgreement'", TextView.class);
    // The logout row is found under the id Linear6 and stored in ll_exit, the field that
    // UserInfoAct shows or hides by login state.
    target.ll_exit = Utils.findRequiredViewAsType(source, R.id.Linear6, "field 'll_exit'", LinearLayout.class);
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
    target.mAgreement = null;
    target.ll_exit = null;

    this.target = null;
  }
}
