/*
 * Binds PreparePayAct's ten view fields by layout id and clears them again. The constructor looks
 * up each id in source and casts it, and ButterKnife's Utils.findRequiredViewAsType throws when a
 * view is missing or of another type. unbind sets all ten fields and target to null. A second call
 * throws IllegalStateException because target is already null.
 */
package bt.xh.com.pritevo.ui.act.pay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bt.xh.com.pritevo.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PreparePayAct_ViewBinding<T extends PreparePayAct> implements Unbinder {
  protected T target;

  @UiThread
  public PreparePayAct_ViewBinding(T target, View source) {
    // target is kept so unbind later clears the fields of this same activity.
    this.target = target;

    // Each id and field here matches a BindView annotation in PreparePayAct; a renamed id or field
    // needs the same change on both sides.
    target.mGoosNameTv = Utils.findRequiredViewAsType(source, R.id.ac_pay_goods_tv, "field 'mGoosNameTv'", TextView.class);
    target.mMoneyTv = Utils.findRequiredViewAsType(source, R.id.ac_pay_money_tv, "field 'mMoneyTv'", TextView.class);
    target.mQRCodeIv = Utils.findRequiredViewAsType(source, R.id.ac_pay_qr_iv, "field 'mQRCodeIv'", ImageView.class);
    target.mZFBIv = Utils.findRequiredViewAsType(source, R.id.ac_pay_zfb_iv, "field 'mZFBIv'", ImageView.class);
    target.mWXIv = Utils.findRequiredViewAsType(source, R.id.ac_pay_wx_iv, "field 'mWXIv'", ImageView.class);
    target.mTopUpBtn = Utils.findRequiredViewAsType(source, R.id.ac_pay_top_up_btn, "field 'mTopUpBtn'", Button.class);
    target.mWXHintTv = Utils.findRequiredViewAsType(source, R.id.ac_pay_wx_hint_tv, "field 'mWXHintTv'", TextView.class);
    target.mHintTv = Utils.findRequiredViewAsType(source, R.id.ac_pay_hint_tv, "field 'mHintTv'", TextView.class);
    target.mLin = Utils.findRequiredViewAsType(source, R.id.ac_pay_lin, "field 'mLin'", LinearLayout.class);
    target.mPhoneCodeTv = Utils.findRequiredViewAsType(source, R.id.ac_pay_code_tv, "field 'mPhoneCodeTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mGoosNameTv = null;
    target.mMoneyTv = null;
    target.mQRCodeIv = null;
    target.mZFBIv = null;
    target.mWXIv = null;
    target.mTopUpBtn = null;
    target.mWXHintTv = null;
    target.mHintTv = null;
    target.mLin = null;
    target.mPhoneCodeTv = null;

    this.target = null;
  }
}
