/*
 * Lets the user pick a new download folder and stores it as a preference. initViews shows the
 * folder that FileCommon.getSavePath reports. Tapping the row opens LFilePicker with a request
 * code, and onActivityResult saves the chosen folder with a trailing slash and refreshes the
 * label.
 */
package bt.xh.com.pritevo.ui.act.sideslip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.global.FileCommon;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.common.util.ToastUtils;
import bt.xh.com.pritevo.ui.base.BaseActivity;

import butterknife.BindView;

import com.leon.lfilepickerlibrary.LFilePicker;

public class ChangeDownloadPathAct extends BaseActivity{
    @BindView(R.id.ac_setting_change_save_path_rv) RelativeLayout mChangeSavePathRe;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_change_path;
    }

    @Override
    public void initData(Bundle bundle) {
    }

    @Override
    public void initViews() {
        setGeneralTitle("更改文件保存地址");
        ((TextView)findViewById(R.id.ac_setting_save_path_tv)).setText(FileCommon.getSavePath());
    }

    @Override
    public void initListeners() {
        initBackButton();
        mChangeSavePathRe.setOnClickListener(view->onChangePathClicked(view));
    }

    private void onChangePathClicked(View view){
        ToastUtils.showShortToast(getApplication(),"请选择您需要存储的位置");
        // Opens the picker for a single selection starting at /storage/emulated/0. Its result
        // arrives in onActivityResult tagged with pickFolderRequestCode.
        new LFilePicker().withActivity(this).withRequestCode(pickFolderRequestCode).withMutilyMode((false)).withChooseMode(false).
                withBackgroundColor("#4AA6E7").withStartPath("/storage/emulated/0").start();
    }

    @Override
    public void loadData() {

    }
    /**
     * Must equal the code passed to withRequestCode, so that this result can be told apart from
     * any other activity result.
     */
    private final int pickFolderRequestCode = 1001;

    // Stores the folder picked in the file picker as the new save path
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code leaves the saved path untouched. Picking
        // /storage/emulated/0/Download stores /storage/emulated/0/Download/ under data_save_path.
        if (resultCode == RESULT_OK && requestCode==pickFolderRequestCode) {
            String path = data.getStringExtra("path");
            PrefsUtil.saveString("data_save_path", path+"/");
            Toast.makeText(getApplicationContext(), "选中的路径为" + path, Toast.LENGTH_SHORT).show();
            ((TextView)findViewById(R.id.ac_setting_save_path_tv)).setText(FileCommon.getSavePath());
        }
    }
}
