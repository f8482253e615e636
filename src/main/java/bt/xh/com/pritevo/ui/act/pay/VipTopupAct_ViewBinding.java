/*
 * Wires the views of the top-up screen into a VipTopupAct instance and later detaches them. The
 * constructor looks up each view by its layout id under the given root and assigns it straight
 * into a field of the activity, so those fields cannot be private and hold nothing before
 * construction. unbind reverses this by nulling each field it set and then dropping the target, so
 * it works once per binding, and code that touches those fields afterwards sees null.
 */
package bt.xh.com.pritevo.ui.act.pay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bt.xh.com.pritevo.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VipTopupAct_ViewBinding<T extends VipTopupAct> implements Unbinder {
    protected T target;

    /**
     * Must run on the main thread, since it touches views. Each lookup is required: if the id is
     * absent under source or the view is of another class, Utils throws IllegalStateException with
     * the quoted field description in its message, so a layout mismatch fails here rather than as
     * a null later.
     */
    @UiThread
    public VipTopupAct_ViewBinding(T target, View source) {
        this.target = target;

        // The four plan rows are indexed 0 to 3, and each has a container, a name label, a price
        // label and an old-price label. The Money fields take the new ids and the Old fields take
        // the old ids, with the same index, so row n's labels stay together.
        target.mVipTypeLin0 = Utils.findRequiredViewAsType(source, R.id.ac_vip_type_lin_0, "field 'mVipTypeLin0'", LinearLayout.class);
        target.mVipTypeLin1 = Utils.findRequiredViewAsType(source, R.id.ac_vip_type_lin_1, "field 'mVipTypeLin1'", LinearLayout.class);
        target.mVipTypeLin2 = Utils.findRequiredViewAsType(source, R.id.ac_vip_type_lin_2, "field 'mVipTypeLin2'", LinearLayout.class);
        target.mVipTypeLin3 = Utils.findRequiredViewAsType(source, R.id.ac_vip_type_lin_3, "field 'mVipTypeLin3'", LinearLayout.class);
        target.mVipTypeNameTv3 = Utils.findRequiredViewAsType(source, R.id.ac_vip_type_tv3, "field 'mVipTypeNameTv3'", TextView.class);
        target.mVipTypeNameTv2 = Utils.findRequiredViewAsType(source, R.id.ac_vip_type_tv2, "field 'mVipTypeNameTv2'", TextView.class);
        target.mVipTypeNameTv1 = Utils.findRequiredViewAsType(source, R.id.ac_vip_type_tv1, "field 'mVipTypeNameTv1'", TextView.class);
        target.mVipTypeNameTv0 = Utils.findRequiredViewAsType(source, R.id.ac_vip_type_tv0, "field 'mVipTypeNameTv0'", TextView.class);
        target.mVipTypeMoneyTv3 = Utils.findRequiredViewAsType(source, R.id.ac_vip_new_tv3, "field 'mVipTypeMoneyTv3'", TextView.class);
        target.mVipTypeMoneyTv2 = Utils.findRequiredViewAsType(source, R.id.ac_vip_new_tv2, "field 'mVipTypeMoneyTv2'", TextView.class);
        target.mVipTypeMoneyTv1 = Utils.findRequiredViewAsType(source, R.id.ac_vip_new_tv1, "field 'mVipTypeMoneyTv1'", TextView.class);
        target.mVipTypeMoneyTv0 = Utils.findRequiredViewAsType(source, R.id.ac_vip_new_tv0, "field 'mVipTypeMoneyTv0'", TextView.class);
        target.mVipTypeOldTv3 = Utils.findRequiredViewAsType(source, R.id.ac_vip_old_tv3, "field 'mVipTypeOldTv3'", TextView.class);
        target.mVipTypeOldTv2 = Utils.findRequiredViewAsType(source, R.id.ac_vip_old_tv2, "field 'mVipTypeOldTv2'", TextView.class);
        target.mVipTypeOldTv1 = Utils.findRequiredViewAsType(source, R.id.ac_vip_old_tv1, "field 'mVipTypeOldTv1'", TextView.class);
        target.mVipTypeOldTv0 = Utils.findRequiredViewAsType(source, R.id.ac_vip_old_tv0, "field 'mVipTypeOldTv0'", TextView.class);
        target.mVipTypeAllLin = Utils.findRequiredViewAsType(source, R.id.ac_vip_type_all_lin, "field 'mVipTypeAllLin'", LinearLayout.class);
        // The views for the two payment options (an image and a container each), followed by the
        // top-up button, the login prompt and container, the amount label and the hint text.
        target.mZfbIv = Utils.findRequiredViewAsType(source, R.id.ac_vip_zfb_iv, "field 'mZfbIv'", ImageView.class);
        target.mWxIv = Utils.findRequiredViewAsType(source, R.id.ac_vip_wx_iv, "field 'mWxIv'", ImageView.class);
        target.mWxRe = Utils.findRequiredViewAsType(source, R.id.ac_vip_wx_re, "field 'mWxRe'", RelativeLayout.class);
        target.mZfbRe = Utils.findRequiredViewAsType(source, R.id.ac_vip_zfb_re, "field 'mZfbRe'", RelativeLayout.class);
        target.mTopUpBtn = Utils.findRequiredViewAsType(source, R.id.ac_vip_topup_btn, "field 'mTopUpBtn'", Button.class);
        target.mLoginTv = Utils.findRequiredViewAsType(source, R.id.ac_vip_login_tv, "field 'mLoginTv'", TextView.class);
        target.mMoenyTv = Utils.findRequiredViewAsType(source, R.id.ac_vip_pay_money_tv, "field 'mMoenyTv'", TextView.class);
        target.mLoginLin = Utils.findRequiredViewAsType(source, R.id.ac_vip_login_lin, "field 'mLoginLin'", LinearLayout.class);
        target.mHintTv = Utils.findRequiredViewAsType(source, R.id.ac_vip_hint_vip_tv, "field 'mHintTv'", TextView.class);
    }

    /**
     * A second call throws IllegalStateException, because target is already null. Otherwise it
     * clears every field the constructor assigned, so the activity stops holding references to
     * these views.
     */
    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mVipTypeLin0 = null;
        target.mVipTypeLin1 = null;
        target.mVipTypeLin2 = null;
        target.mVipTypeLin3 = null;
        target.mVipTypeNameTv3 = null;
        target.mVipTypeNameTv2 = null;
        target.mVipTypeNameTv1 = null;
        target.mVipTypeNameTv0 = null;
        target.mVipTypeMoneyTv3 = null;
        target.mVipTypeMoneyTv2 = null;
        target.mVipTypeMoneyTv1 = null;
        target.mVipTypeMoneyTv0 = null;
        target.mVipTypeOldTv3 = null;
        target.mVipTypeOldTv2 = null;
        target.mVipTypeOldTv1 = null;
        target.mVipTypeOldTv0 = null;
        target.mVipTypeAllLin = null;
        target.mZfbIv = null;
        target.mWxIv = null;
        target.mWxRe = null;
        target.mZfbRe = null;
        target.mTopUpBtn = null;
        target.mLoginTv = null;
        target.mMoenyTv = null;
        target.mLoginLin = null;
        target.mHintTv = null;

        // Nulling target last is what makes the guard above reject a repeated call.
        this.target = null;
    }
}
