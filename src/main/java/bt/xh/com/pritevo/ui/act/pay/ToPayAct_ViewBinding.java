/*
 * Binds the WebView with id ac_to_pay_wv from the source view into the target activity's mWebView
 * field. unbind clears that field and drops the held target, so calling unbind a second time
 * throws IllegalStateException.
 */
package bt.xh.com.pritevo.ui.act.pay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import bt.xh.com.pritevo.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ToPayAct_ViewBinding<T extends ToPayAct> implements Unbinder {
  protected T target;

  @UiThread
  public ToPayAct_ViewBinding(T target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.ac_to_pay_wv, "field 'mWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mWebView = null;

    this.target = null;
  }
}
