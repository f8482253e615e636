/*
 * Binds SearchAct's annotated view fields to views in the inflated layout, and clears them on
 * unbind. The constructor fills each field by id with findRequiredViewAsType, which fails if the
 * view is absent or of the wrong class; its text argument only feeds that failure message. unbind
 * nulls every field and then the target reference.
 */
package bt.xh.com.pritevo.ui.act.sideslip;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bt.xh.com.pritevo.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SearchAct_ViewBinding<T extends SearchAct> implements Unbinder {
  protected T target;

  @UiThread
  public SearchAct_ViewBinding(T target, View source) {
    this.target = target;

    target.mEdit = Utils.findRequiredViewAsType(source, R.id.ac_new_search_top_edit, "field 'mEdit'", EditText.class);
    target.mSearchRv = Utils.findRequiredViewAsType(source, R.id.ac_new_search_rv, "field 'mSearchRv'", RecyclerView.class);
    target.mEveryoneRv = Utils.findRequiredViewAsType(source, R.id.ac_new_search_everyone_rv, "field 'mEveryoneRv'", RecyclerView.class);
    target.mStarRv = Utils.findRequiredViewAsType(source, R.id.ac_new_search_star_rv, "field 'mStarRv'", RecyclerView.class);
    target.mSearchHintRv = Utils.findRequiredViewAsType(source, R.id.ac_new_search_hint_rv, "field 'mSearchHintRv'", RecyclerView.class);
    // This lookup passes an empty description string, so a failure message for this view would not
    // name the field.
    target.mBLin = Utils.findRequiredViewAsType(source, R.id.ac_new_search_b_lin,"", LinearLayout.class);
    target.mSearchTv = Utils.findRequiredViewAsType(source, R.id.ac_new_search_top_tv, "field 'mSearchTv'", TextView.class);
    target.mDeleteIv = Utils.findRequiredViewAsType(source, R.id.ac_new_search_delete_iv, "field 'mDeleteIv'", ImageView.class);
    target.mRecordRv = Utils.findRequiredViewAsType(source, R.id.ac_new_search_record_rv, "field 'mRecordRv'", RecyclerView.class);
    target.mClearRecordTv = Utils.findRequiredViewAsType(source, R.id.ac_new_search_clear_record_tv, "field 'mClearRecordTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEdit = null;
    target.mSearchRv = null;
    target.mEveryoneRv = null;
    target.mStarRv = null;
    target.mSearchHintRv = null;
    target.mBLin = null;
    target.mSearchTv = null;
    target.mDeleteIv = null;
    target.mRecordRv = null;
    target.mClearRecordTv = null;

    this.target = null;
  }
}
