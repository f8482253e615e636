/*
 * Binds InviteAct's six view fields by looking up each required id in the source view with
 * ButterKnife's Utils, then clears them again on unbind. Each lookup passes the field name as a
 * description for the library's error message.
 */
package bt.xh.com.pritevo.ui.act.sideslip;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import bt.xh.com.pritevo.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class InviteAct_ViewBinding<T extends InviteAct> implements Unbinder {

    /**
     * Held until unbind; null afterwards marks the bindings as cleared.
     */
    protected T target;

    @UiThread
    public InviteAct_ViewBinding(T target, View source) {
        this.target = target;

        target.mCountTv = Utils.findRequiredViewAsType(source, R.id.ac_invite_count_tv, "field 'mCountTv'",
                TextView.class);
        target.mOwnCodeTv = Utils.findRequiredViewAsType(source, R.id.ac_own_invite_tv, "field 'mOwnCodeTv'",
                TextView.class);
        target.mInviterEd = Utils.findRequiredViewAsType(source, R.id.ac_inviter_ed, "field 'mInviterEd'",
                EditText.class);
        target.mOkBtn = Utils.findRequiredViewAsType(source, R.id.ac_ok_btn, "field 'mOkBtn'", Button.class);
        target.mEndTimeTv = Utils.findRequiredViewAsType(source, R.id.ac_end_time_tv, "field 'mEndTimeTv'",
                TextView.class);
        target.mShareBtn = Utils.findRequiredViewAsType(source, R.id.ac_invite_share_btn, "field 'mShareBtn'",
                Button.class);
    }

    /**
     * Nulls every bound field and then the target, so a second call finds target null and throws
     * IllegalStateException.
     */
    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mCountTv = null;
        target.mOwnCodeTv = null;
        target.mInviterEd = null;
        target.mOkBtn =null;
        target.mEndTimeTv = null;
        target.mShareBtn = null;

        this.target = null;
    }
}
