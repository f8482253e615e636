/*
 * Binds the title, WebView, progress bar, four toolbar icons and add button of BrowserAct from the
 * layout into the activity's fields, and clears them again on unbind. Each lookup throws
 * IllegalStateException naming the field if the id is missing or holds another view type.
 */
package bt.xh.com.pritevo.ui.act.sideslip;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import bt.xh.com.pritevo.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class BrowserAct_ViewBinding<T extends BrowserAct> implements Unbinder {
  protected T target;

  @UiThread
  public BrowserAct_ViewBinding(T target, View source) {
    this.target = target;

    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.general_title_tv, "field 'mTitleTv'", TextView.class);
    target.mWv = Utils.findRequiredViewAsType(source, R.id.ac_html_wv, "field 'mWv'", WebView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar1, "field 'mProgressBar'", ProgressBar.class);
    target.mLeftIv = Utils.findRequiredViewAsType(source, R.id.ac_browser_left_iv, "field 'mLeftIv'", ImageView.class);
    target.mRightIv = Utils.findRequiredViewAsType(source, R.id.ac_browser_right_iv, "field 'mRightIv'", ImageView.class);
    target.mStarIv = Utils.findRequiredViewAsType(source, R.id.ac_browser_star_iv, "field 'mStarIv'", ImageView.class);
    target.mRefIv = Utils.findRequiredViewAsType(source, R.id.ac_browser_ref_iv, "field 'mRefIv'", ImageView.class);
    target.mAddBtn = Utils.findRequiredViewAsType(source, R.id.ac_brow_add_btn, "field 'mAddBtn'", Button.class);
  }

  /**
   * Throws IllegalStateException if called after target was cleared. Afterwards every field listed
   * here is null, including mWv and mProgressBar, which BrowserAct's callbacks use.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleTv = null;
    target.mWv = null;
    target.mProgressBar = null;
    target.mLeftIv = null;
    target.mRightIv = null;
    target.mStarIv = null;
    target.mRefIv = null;
    target.mAddBtn = null;

    this.target = null;
  }
}
