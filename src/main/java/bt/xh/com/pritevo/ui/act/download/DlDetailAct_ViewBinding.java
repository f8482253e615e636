/*
 * Connects each view field of DlDetailAct to its view in the layout and clears them again on
 * unbind. The constructor looks each view up by id and type and assigns it straight into the
 * activity's fields; unbind sets them all to null and may run only once. Because the activity's
 * refresh handler stops when mReLayout is null, unbinding also ends its once-per-second loop.
 */
package bt.xh.com.pritevo.ui.act.download;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bt.xh.com.pritevo.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Holds the activity until unbind; a null target means the bindings were already cleared.
 */
public class DlDetailAct_ViewBinding<T extends DlDetailAct> implements Unbinder {
    protected T target;

    @UiThread
    public DlDetailAct_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup is required: a missing id or a view of another type fails here, with the
        // field name in the message.
        target.mStarBtn = Utils.findRequiredViewAsType(source, R.id.ac_download_detail_star_btn, "field 'mStarBtn'", Button.class);
        target.mDeleteBtn = Utils.findRequiredViewAsType(source, R.id.ac_download_detail_delete_btn, "field 'mDeleteBtn'", Button.class);
        target.mShareBtn = Utils.findRequiredViewAsType(source, R.id.ac_download_detail_share_btn, "field 'mShareBtn'", Button.class);
        target.mNameTv = Utils.findRequiredViewAsType(source, R.id.ac_download_detail_name_tv, "field 'mNameTv'", TextView.class);
        target.mSizeTv = Utils.findRequiredViewAsType(source, R.id.ac_download_detail_size_tv, "field 'mSizeTv'", TextView.class);
        target.mSpeedTv = Utils.findRequiredViewAsType(source, R.id.ac_download_detail_speed_tv, "field 'mSpeedTv'", TextView.class);
        target.mRv = Utils.findRequiredViewAsType(source, R.id.ac_download_detail_rv, "field 'mRv'", RecyclerView.class);
        // This field is the one the activity's refresh handler checks to decide whether to keep
        // running.
        target.mReLayout = Utils.findRequiredViewAsType(source, R.id.ac_download_detail_re, "field 'mReLayout'", RelativeLayout.class);
        target.mBackIv = Utils.findRequiredViewAsType(source, R.id.ac_main_menu_iv, "field 'mBackIv'", ImageView.class);
        target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.general_title_tv, "field 'mTitleTv'", TextView.class);
        target.mSavePathTv = Utils.findRequiredViewAsType(source, R.id.ac_detail_save_path, "field 'mSavePathTv'", TextView.class);
        target.mHelpLin = Utils.findRequiredViewAsType(source, R.id.ac_detail_help_lin, "field 'mHelpLin'", LinearLayout.class);
        target.mPbTv = Utils.findRequiredViewAsType(source, R.id.ac_detail_pb_tv, "field 'mPbTv'", TextView.class);
        target.mOpenIv = Utils.findRequiredViewAsType(source, R.id.ac_download_detail_imageView, "field 'mOpenIv'", ImageView.class);
        target.mReportTv = Utils.findRequiredViewAsType(source, R.id.ac_detail_report_tv, "field 'mReportTv'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind call is rejected rather than ignored.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mStarBtn = null;
        target.mDeleteBtn = null;
        target.mShareBtn = null;
        target.mNameTv = null;
        target.mSizeTv = null;
        target.mSpeedTv = null;
        target.mRv = null;
        target.mReLayout = null;
        target.mBackIv = null;
        target.mTitleTv = null;
        target.mSavePathTv = null;
        target.mHelpLin = null;
        target.mPbTv = null;
        target.mOpenIv = null;
        target.mReportTv = null;

        // Dropping the target reference lets the activity be collected and marks the bindings as
        // cleared.
        this.target = null;
    }
}
