/*
 * Binds four views of ConvertorAct by id into its @BindView fields and sets the same four back to
 * null on unbind. Calling unbind a second time throws, because the target reference is cleared
 * after the first call.
 */
package bt.xh.com.pritevo.ui.act.convertor;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import bt.xh.com.pritevo.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ConvertorAct_ViewBinding<T extends ConvertorAct> implements Unbinder {
  protected T target;

  @UiThread
  public ConvertorAct_ViewBinding(T target, View source) {
    this.target = target;

    target.mMagnetEd = Utils.findRequiredViewAsType(source, R.id.ac_convertor_editText, "field 'mMagnetEd'", EditText.class);
    target.mMagnetBtn = Utils.findRequiredViewAsType(source, R.id.ac_convertor_magnet_btn, "field 'mMagnetBtn'", Button.class);
    // The id ends in _tv, but the required class is ImageView, so the layout element under this id
    // must be an ImageView for the lookup to pass.
    target.mTorrentIv = Utils.findRequiredViewAsType(source, R.id.ac_convertor_select_tv, "field 'mTorrentIv'", ImageView.class);
    target.mPathHintTv = Utils.findRequiredViewAsType(source, R.id.ac_convertor_torrent_path, "field 'mPathHintTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target being null means unbind already ran, so this call fails instead of nulling the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mMagnetEd = null;
    target.mMagnetBtn = null;
    target.mTorrentIv = null;
    target.mPathHintTv = null;

    this.target = null;
  }
}
