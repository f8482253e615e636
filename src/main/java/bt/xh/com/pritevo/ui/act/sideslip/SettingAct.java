/*
 * Settings screen with a notification toggle and a link to the download-path screen. The toggle
 * state lives in the preference "notification_on_off": an empty value reads as on, and any other
 * value reads as off. initViews sets the label from that value. Each click opens a confirm dialog
 * whose callback writes the opposite value, updates the label, and stops or starts
 * BackgroundService.
 */
package bt.xh.com.pritevo.ui.act.sideslip;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.util.DialogFactory;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.common.util.ToastUtils;
import bt.xh.com.pritevo.service.BackgroundService;
import bt.xh.com.pritevo.ui.base.BaseActivity;

import butterknife.BindView;

public class SettingAct extends BaseActivity{

    @BindView(R.id.ac_setting_notification_lin)
    LinearLayout mNotificationLin;
    @BindView(R.id.ac_setting_change_path_lin)
    LinearLayout mChangePathLin;
    @BindView(R.id.ac_setting_notification_tv)
    TextView mNotificationTv;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_setting;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initViews() {
        setGeneralTitle("");
        initBackButton();

        // The label names the action a tap will perform, followed by the current state in
        // brackets; for example, the stored value "close" shows the "turn on" wording.
        if(!PrefsUtil.getStringOrDefault("notification_on_off","").equals("")){
            mNotificationTv.setText("打开通知（当前状态：关闭）");
        }else {
            mNotificationTv.setText("关闭通知（当前状态：打开）");
        }

    }

    @Override
    public void initListeners() {
        //通知 开关设置
        mNotificationLin.setOnClickListener(this::onNotificationClick);

        mChangePathLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivity(ChangeDownloadPathAct.class);
            }
        });
    }

    private void onNotificationClick(View v){
        // This test must match the values written by the two callbacks below: the empty, "on"
        // state offers to turn notifications off.
        if(PrefsUtil.getStringOrDefault("notification_on_off","").equals("")){
            //打开关闭通知对话框
            DialogFactory.createConfirmDialog(this, "", this::turnOffNotification).show();
        }else {
            DialogFactory.createConfirmDialog(this, "是否打开通知？", this::turnOnNotification).show();
        }
    }

    /**
     * Stores "close", which the empty-string check reads as off, then stops BackgroundService.
     */
    private void turnOffNotification(){
        mNotificationTv.setText("打开通知（当前状态：关闭）");
        //保存状态 key:notification_on_off value:对应为空""意思是开启，所以存值要与此对应
        PrefsUtil.saveString("notification_on_off","close");

        ToastUtils.showShortToast(this,"");
        Intent intent= new Intent(this, BackgroundService.class);
        stopService(intent);
    }

    /**
     * Writes the empty string back, which reads as on. It then scans every running service, with
     * Integer.MAX_VALUE as the count limit, and starts BackgroundService only if no running
     * service's class name contains its simple name.
     */
    private void turnOnNotification(){
        mNotificationTv.setText("关闭通知（当前状态：打开）");
        //保存状态 key:notification_on_off value:对应为空""意思是开启，所以存值要与此对应
        PrefsUtil.saveString("notification_on_off","");

        ToastUtils.showShortToast(this,"");
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        boolean running = false;
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)){
            if(info.service.getClassName().contains(BackgroundService.class.getSimpleName())){
                running = true;
                break;
            }
        }
        if(!running){
            Intent intent= new Intent(this, BackgroundService.class);
            startService(intent);
        }
    }

    @Override
    public void loadData() {

    }
}
