/*
 * Main screen that hosts three tab fragments (download, record, complete) beside a navigation
 * drawer, and routes the toolbar's edit, select and delete actions to whichever tab is visible. On
 * startup, initData asks for notification permission and, when UpdateManager.checkUpdate returns
 * false, shows a stored notice at most once per calendar day. switchFragment creates the fragments
 * once and afterwards only shows or hides them; it saves the tab name to prefs, and onResume reads
 * that name back. There are two separate edit modes. The label of mEditTv drives the complete and
 * record tabs, and the tag of mEditBtn drives the download adapter. The back key and
 * deleteSelected leave whichever mode is active. isCompleteShown and isDownloadShown choose the
 * target in a fixed order: complete first, then download, otherwise record.
 */
package bt.xh.com.pritevo.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.util.DeviceChecker;
import bt.xh.com.pritevo.common.util.FileWriter;
import bt.xh.com.pritevo.common.util.DialogFactory;
import bt.xh.com.pritevo.common.util.LoginPrefs;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.common.util.RegexUtil;
import bt.xh.com.pritevo.common.util.ToastUtils;
import bt.xh.com.pritevo.common.util.UpdateChecker;
import bt.xh.com.pritevo.common.util.UpdateManager;
import com.pritevo.database.DownloadInfoDao;
import bt.xh.com.pritevo.enums.FragmentEnum;
import bt.xh.com.pritevo.model.AddTaskInfo;
import bt.xh.com.pritevo.model.VersionInform;
import bt.xh.com.pritevo.service.BackgroundService;
import bt.xh.com.pritevo.ui.act.convertor.ConvertorAct;
import bt.xh.com.pritevo.ui.act.download.AddTaskAct;
import bt.xh.com.pritevo.ui.act.download.OldAddTaskAct;
import bt.xh.com.pritevo.ui.act.download.TestAddTaskAct;
import bt.xh.com.pritevo.ui.act.pay.UserInfoAct;
import bt.xh.com.pritevo.ui.act.sideslip.CollectAct;
import bt.xh.com.pritevo.ui.act.sideslip.DonateAct;
import bt.xh.com.pritevo.ui.act.sideslip.HelpAct;
import bt.xh.com.pritevo.ui.act.sideslip.HelpFeedBackAct;
import bt.xh.com.pritevo.ui.act.sideslip.ImportAct;
import bt.xh.com.pritevo.ui.act.sideslip.InviteAct;
import bt.xh.com.pritevo.ui.act.sideslip.LoginActivity;
import bt.xh.com.pritevo.ui.act.sideslip.ScanAct;
import bt.xh.com.pritevo.ui.act.sideslip.SettingAct;
import bt.xh.com.pritevo.ui.act.sideslip.ShareAct;
import bt.xh.com.pritevo.ui.dialog.CommonDialog;
import bt.xh.com.pritevo.ui.base.BaseActivity;
import bt.xh.com.pritevo.ui.fg.CompleteFg;
import bt.xh.com.pritevo.ui.fg.DownloadFg;
import bt.xh.com.pritevo.ui.fg.RecordFg;

import butterknife.BindView;

import com.baidu.mobstat.StatService;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainAct extends BaseActivity {

    /**
     * Set to this activity in initData. The tab handlers and the toolbar listener pass it to
     * StatService.onEvent.
     */
    public static Context context;
    @BindView(R.id.ac_main_bottom_v)
    View mBottomV;
    @BindView(R.id.ac_main_select_rg)
    RadioGroup mSelectRg;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawer;
    @BindView(R.id.fg_download_record_tv)
    TextView mEditTv;
    @BindView(R.id.ac_main_edit_btn)
    Button mEditBtn;
    @BindView(R.id.delete_btn)
    Button mDeleteBtn;
    @BindView(R.id.select_btn)
    Button mSelectBtn;
    @BindView(R.id.main_fg1_rb)
    RadioButton mDownloadRb;
    @BindView(R.id.main_fg2_rb)
    RadioButton mHistoryRb;
    @BindView(R.id.main_complete_rb)
    RadioButton mCompleteRb;
    @BindView(R.id.ac_main_menu_iv)
    ImageView mMenuIv;
    @BindView(R.id.ac_main_add_btn)
    Button mAddBtn;


    @BindView(R.id.ac_main_nav_view)
    NavigationView mMenuNv;

    /**
     * The two views inside the drawer header. initViews looks them up from header view 0 of
     * mMenuNv instead of binding them, and both share the toolbar listener so a click opens the
     * profile screen or the login screen.
     */
    ImageView headImage;
    TextView headName;


    /**
     * The three fragments stay null until the first switchFragment call. Every toolbar path that
     * dereferences them depends on initViews having already run that first switch.
     */
    private DownloadFg downloadFg;   //下载页面
    private RecordFg recordFg;       //记录页面
    private CompleteFg completeFg;     //完成页面


    /**
     * A new transaction is begun on every switchFragment call and committed at its end. It is not
     * reused between calls.
     */
    private FragmentTransaction transaction;

    /**
     * Edit state for the complete and record tabs. It is flipped each time the mEditTv label
     * changes between its two texts, and its new value is passed to setEditMode on the visible
     * fragment.
     */
    private boolean editing = false;


    public void initParams() {

    }

    /**
     * The prompt shows when notifications are disabled or when PrefsUtil.shouldOpenVivo() returns
     * true. Only the confirm callback does anything, and it hands the activity to
     * DeviceChecker.requestNotification.
     */
    public void checkNotificationPermission() {
        if ((!DeviceChecker.isNotificationEnabled(this) || PrefsUtil.shouldOpenVivo())) {
            DialogFactory
                    .createDialog(this,
                            true,
                            false,
                            "是否开启通知权限？用于后台下载时防止系统删除后台应用",
                            "开启",
                            "取消",
                            new CommonDialog.ClickCallback() {
                                @Override
                                public void onClick() {
                                    DeviceChecker.requestNotification(MainAct.this);
                                }
                            }
                    )
                    .show();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initData(Bundle savedInstanceState) {


        // Assigned first so that later code, including the tab click handlers, can use the static
        // context.
        context = this;

        initParams();

        checkNotificationPermission();

        // The daily notice is considered only when checkUpdate returns false. Otherwise nothing
        // further runs here.
        if (!UpdateManager.checkUpdate(this)) {

            // The "inform" pref holds a JSON array of VersionInform. When the pref is null or
            // empty, a default VersionInform is kept, and its message decides whether any dialog
            // appears.
            String inform_s = PrefsUtil.getString("inform");


            VersionInform inform = new VersionInform();

            if (null != inform_s && !org.apache.commons.lang3.StringUtils.isEmpty(inform_s)) {

                Type type = new com.google.gson.reflect.TypeToken<ArrayList<VersionInform>>() {
                }.getType();

                List<VersionInform> list = RegexUtil.gson.fromJson(inform_s, type);

                // Only the first entry of the parsed array is used. The stored array is expected
                // to hold at least one element.
                inform = list.get(0);

            }

            String message = inform.getMessage();

            // nowDate stores the last day a notice was shown, formatted yyyy-MM-dd. If it equals
            // today's formatted value, newDay is false and nothing shows. If no value is stored,
            // equals returns false, so newDay is true.
            String nowDate = PrefsUtil.getString("nowDate");

            Date date = new Date();

            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");

            String date_s = fmt.format(date);

            //不是同一天
            boolean newDay = !date_s.equals(nowDate);


            if (!org.apache.commons.lang3.StringUtils.isEmpty(message) && newDay) {

                // The day is saved before the dialog opens, so the notice appears at most once per
                // day whichever button is pressed. The day is saved only when the message is
                // non-empty, and it is saved even when the type matches neither branch below.
                PrefsUtil.saveString("nowDate", date_s);


                // The type_name chooses the dialog. "string" shows the message and its button does
                // nothing, and "donate" opens DonateAct on confirm. Any other type shows nothing,
                // although the day has already been saved.
                if (inform.getType_name().equals("string")) {


                    DialogFactory.createDialogWithTexts(this, message, "确定", "忽略", () -> {


                        //不做任何事

                    }).show();


                } else if (inform.getType_name().equals("donate")) {


                    DialogFactory.createDialogWithTexts(this, message, "确认", "拒绝", () -> {

                        openDonate();

                    }).show();


                }

            }

        }


    }


    private void openDonate() {
        launchActivity(DonateAct.class);
    }

    @Override
    public void initViews() {
        // The header views come from the NavigationView's first header and not from the activity
        // layout. They must be resolved here, before initListeners attaches click listeners to
        // them.
        headImage = mMenuNv.getHeaderView(0).findViewById(R.id.ac_main_menu_head_iv);
        headName = mMenuNv.getHeaderView(0).findViewById(R.id.ac_main_menu_head_tv);

        //设置默认fragment
        switchFragment(FragmentEnum.download);
    }

    @Override
    public void initListeners() {
        // One ToolbarClickListener instance serves six views and dispatches on the view id. The
        // tabs, the menu icon and the add button use lambdas that forward to private handlers.
        mMenuNv.setNavigationItemSelectedListener(item -> onNavItemSelected(item));
        mMenuIv.setOnClickListener(view -> onMenuIconClick(view));
        mDownloadRb.setOnClickListener(view -> onDownloadTabClick(view));
        mHistoryRb.setOnClickListener(view -> onHistoryTabClick(view));
        mCompleteRb.setOnClickListener(view -> onCompleteTabClick(view));

        ToolbarClickListener listener = new ToolbarClickListener();
        mEditTv.setOnClickListener(listener);
        mDeleteBtn.setOnClickListener(listener);
        mSelectBtn.setOnClickListener(listener);
        mEditBtn.setOnClickListener(listener);

        headImage.setOnClickListener(listener);
        headName.setOnClickListener(listener);

        mAddBtn.setOnClickListener(view -> onAddClick(view));

    }

    /**
     * Each menu id either launches a screen or, for the update item, runs UpdateChecker in place.
     * Most branches also log a StatService event. Every branch, including an unmatched id, closes
     * the drawer and returns true so the item is handled.
     */
    private boolean onNavItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Handle navigation view item clicks here.
        if (id == R.id.menu_user_info) {
            //个人中心
            launchActivity(UserInfoAct.class);
        } else if (id == R.id.menu_get_torrent) {
            // 扫描种子
            StatService.onEvent(this, "scan_torrent", "无", 1);
            launchActivity(ScanAct.class);
        } else if (id == R.id.menu_set_torrent) {
            // 我喜欢的
            StatService.onEvent(this, "my_star", "无", 1);
            launchActivity(CollectAct.class);
        } else if (id == R.id.menu_get_update) {
            // 检测更新
            StatService.onEvent(this, "check_update", "无", 1);
            UpdateChecker.checkUpdate(this);
        } else if (id == R.id.menu_share) {
            // 分享
            launchActivity(ShareAct.class);
        } else if (id == R.id.menu_feedback) {
            // 意见反馈
            StatService.onEvent(this, "open_feedback", "无", 1);
            launchActivity(HelpFeedBackAct.class);
        } else if (id == R.id.setting_about) {
            // 设置
            StatService.onEvent(this, "open_setting_id", "无", 1);
            launchActivity(SettingAct.class);
        } else if (id == R.id.import_about) {
            StatService.onEvent(this, "import_data", "无", 1);
            launchActivity(ImportAct.class);
        } else if (id == R.id.menu_help) {
            // 帮助
            launchActivity(HelpAct.class);
        } else if (id == R.id.menu_invite_manger) {
            // 邀好友
            Map<String, String> map = new HashMap<>();
            map.put("type", "main");
            StatService.onEvent(this, "open_invite", "无", 1, map);
            launchActivity(InviteAct.class);
        } else if (id == R.id.menu_convertor_manger) {
            // 转换器
            StatService.onEvent(this, "open_convertor", "无", 1);
            launchActivity(ConvertorAct.class);
        }
        // This is the same drawer as mDrawer, looked up again by its id.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void onMenuIconClick(View view) {
        mDrawer.openDrawer(Gravity.LEFT);
    }

    private void onDownloadTabClick(View view) {
        switchFragment(FragmentEnum.download);
    }

    private void onHistoryTabClick(View view) {
        switchFragment(FragmentEnum.history);
        // The record tab is switched first, and only then is its open event logged.
        StatService.onEvent(context, "open_record", "无", 1);
    }

    private void onCompleteTabClick(View view) {
        switchFragment(FragmentEnum.complete);
        StatService.onEvent(context, "open_complete", "无", 1);
    }

    /**
     * Each startActivity is tried in turn: AddTaskAct, then TestAddTaskAct, which logs an event
     * first, then OldAddTaskAct. The next screen is tried only if the previous call throws. An
     * exception from the last call is not caught.
     */
    private void onAddClick(View view) {

        // 依次尝试新的、测试版和旧版的添加任务界面
        try {
            startActivity(new Intent(this, AddTaskAct.class));
        } catch (Exception e) {
            try {
                StatService.onEvent(this, "open_test_add", "无", 1);
                startActivity(new Intent(this, TestAddTaskAct.class));
            } catch (Exception e2) {
                startActivity(new Intent(this, OldAddTaskAct.class));
            }
        }
    }

    @Override
    public void loadData() {


        // An "intent_type" of "add" forwards this activity's own launch intent, with all its
        // extras, to AddTaskAct. Any other value, or no value, does nothing.
        String intentType = getIntent().getStringExtra("intent_type");

        if (org.apache.commons.lang3.StringUtils.isNotEmpty(intentType)) {

            if (intentType.equals("add")) {

                Intent i = getIntent();

                // setClass retargets the activity's own intent object. removeExtra runs only after
                // startActivity, so AddTaskAct still sees intent_type.
                i.setClass(this, AddTaskAct.class);

                startActivity(i);
                // Passed on once: a recreated screen does not open the add screen again.
                i.removeExtra("intent_type");

            }

        }

    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press and is closed. Only a closed drawer lets the default
        // back handling run.
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The refresh is skipped while views are unbound, because mEditBtn is still null at that
        // point.
        if(mEditBtn==null){
            return;
        }
        // The edit button is shown only when getTasksByState(1) returns a non-empty list and the
        // saved tab name is download's. With no saved name, the default is download.
        // switchFragment applies the same task check.
        List<AddTaskInfo> allTasks = DownloadInfoDao.getInstance().getTasksByState(1);
        if (allTasks != null && allTasks.size() > 0 && PrefsUtil.getStringOrDefault("current_show_fragment", FragmentEnum.download.getName()).equals(FragmentEnum.download.getName())) {
            mEditBtn.setVisibility(View.VISIBLE);
        } else {
            mEditBtn.setVisibility(View.GONE);
        }

        // The header shows the stored login name, or the login/register text when the name is
        // empty.
        String name = LoginPrefs.getLoginName(this);
        if (!TextUtils.isEmpty(name)) {
            headName.setText(name);
        } else {
            headName.setText("登录/注册");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every ACTION_DOWN calls BackgroundService.startBackgroundService before normal dispatch.
        // Other actions pass straight through.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            BackgroundService.startBackgroundService(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void switchFragment(FragmentEnum fragmentEnum) {
        // The name is saved before the transaction so that onResume can tell which tab is current.
        PrefsUtil.saveString("current_show_fragment", fragmentEnum.getName());

        transaction = getSupportFragmentManager().beginTransaction();

        // All three fragments are created and added once, in the first transaction; later switches
        // only show or hide them, which keeps each fragment's state across tab changes. A
        // recreated screen finds the three that the fragment manager restored by their tags.
        if (downloadFg == null) {
            // These tags match the ones used in the add calls below. A lookup finds nothing on a
            // first launch, and then the block below creates new instances.
            downloadFg = (DownloadFg) getSupportFragmentManager().findFragmentByTag("download");
            recordFg = (RecordFg) getSupportFragmentManager().findFragmentByTag("record");
            completeFg = (CompleteFg) getSupportFragmentManager().findFragmentByTag("complete");
        }
        if (downloadFg == null) {
            downloadFg = new DownloadFg();
            recordFg = new RecordFg();
            completeFg = new CompleteFg();

            // The fragments share one container. Each one is added once, and afterwards visibility
            // alone decides which is seen.
            transaction.add(R.id.ac_main_fg_fl, downloadFg, "download");
            transaction.add(R.id.ac_main_fg_fl, completeFg, "complete");
            transaction.add(R.id.ac_main_fg_fl, recordFg, "record");

        }


        // Each case shows one fragment, hides the other two, and sets the toolbar. Download shows
        // the add button and a conditional edit button. Record and complete show the text edit
        // toggle and hide both buttons.
        switch (fragmentEnum) {

            case download:
                transaction.show(downloadFg);
                transaction.hide(recordFg);
                transaction.hide(completeFg);

                mEditTv.setVisibility(View.GONE);
                mAddBtn.setVisibility(View.VISIBLE);

                // This is the same non-empty check on getTasksByState(1) that onResume uses to
                // decide the edit button.
                List<AddTaskInfo> allTasks = DownloadInfoDao.getInstance().getTasksByState(1);
                if (allTasks != null && allTasks.size() > 0) {
                    mEditBtn.setVisibility(View.VISIBLE);
                } else {
                    mEditBtn.setVisibility(View.GONE);
                }
                break;

            case history:
                transaction.show(recordFg);
                transaction.hide(downloadFg);
                transaction.hide(completeFg);

                mEditTv.setVisibility(View.VISIBLE);
                mAddBtn.setVisibility(View.GONE);
                mEditBtn.setVisibility(View.GONE);
                break;

            case complete:
                transaction.show(completeFg);
                transaction.hide(downloadFg);
                transaction.hide(recordFg);

                mEditTv.setVisibility(View.VISIBLE);
                mAddBtn.setVisibility(View.GONE);
                mEditBtn.setVisibility(View.GONE);
                break;
        }


        // 提交事务
        transaction.commit();

    }

    /**
     * The answer comes from the fragment's hidden state, which the show and hide calls in
     * switchFragment set. It needs completeFg to be non-null.
     */
    public boolean isCompleteShown() {
        return !completeFg.isHidden();
    }


    /**
     * Used after isCompleteShown is false, to tell the download tab apart from the record tab.
     */
    public boolean isDownloadShown() {
        return !downloadFg.isHidden();
    }

    // 退出逻辑控制
    private boolean exitPending = false;

    /**
     * The back key is handled in this order: a pending exit finishes the activity; otherwise an
     * active mEditTv edit mode is left; otherwise an active mEditBtn edit mode is left; otherwise
     * a toast shows and exit is armed for 2000 ms. For example, two presses within 2 s finish the
     * activity, while a second press after 2 s shows the toast again. Back always returns true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (exitPending) {
                finish();
            } else {

                // The label text doubles as the state. The cancel label means the complete or
                // record tab is in edit mode.
                if (mEditTv.getText().toString().equals("取消")) {
                    mEditTv.setText("编辑");
                    // editing is true here, so flipping it gives false, and that value switches
                    // off edit mode on the visible fragment.
                    editing = !editing;
                    mDeleteBtn.setVisibility(View.GONE);
                    mSelectBtn.setVisibility(View.GONE);
                    mSelectRg.setVisibility(View.VISIBLE);
                    mBottomV.setVisibility(View.VISIBLE);
                    if (isCompleteShown()) {
                        completeFg.setEditMode(editing);
                        completeFg.clearSelection();
                    } else {
                        recordFg.setEditMode(editing);
                        recordFg.clearSelection();
                    }
                    return true;
                }

                // The button's tag holds the download edit state, and this check expects a tag to
                // be set. Leaving the mode also clears every selection and resets the select
                // button label.
                if ((mEditBtn.getTag()).equals("取消")) {
                    mEditBtn.setTag("编辑");
                    mDeleteBtn.setVisibility(View.GONE);
                    mSelectBtn.setVisibility(View.GONE);
                    mSelectRg.setVisibility(View.VISIBLE);
                    mBottomV.setVisibility(View.VISIBLE);
                    downloadFg.getAdapter().setEditMode(false);
                    downloadFg.getAdapter().setAllSelected(false);
                    mSelectBtn.setText("全选");
                    return true;
                }


                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                exitPending = true;
                // The Handler posts to the looper of the current thread. The flag is cleared 2000
                // ms later unless the activity has already finished.
                new Handler().postDelayed(() -> resetExitFlag(), 2000L);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Runs from the delayed post and disarms the double-press exit.
     */
    private void resetExitFlag() {
        exitPending = false;
    }


    /**
     * Asks for confirmation, then onAcceptFlag removes the selected rows of the visible tab. When
     * flag is true, each selected task's file is deleted from disk first. Afterwards the active
     * edit mode is left and a success toast shows. Any exception skips the remaining steps and is
     * only printed.
     */
    private void deleteSelected() {


        DialogFactory.showActionDialog(this, new DialogFactory.DialogCallback() {
            @Override
            public void onAccept() {
            }

            @Override
            public void onAcceptFlag(boolean flag) {


                try {

                    if (flag) {

                        // Ids are chosen with the same complete, then download, then record order
                        // used everywhere else.
                        List<Integer> selectedIds = isCompleteShown() ?
                                completeFg.getSelectedIds() :
                                isDownloadShown() ?
                                        downloadFg.getAdapter().getSelectedIds() :
                                        recordFg.getSelectedIds();

                        for (Integer id : selectedIds) {

                            // Each id is resolved through the DAO to its saved file path, and that
                            // file is deleted. This runs before the fragments remove their rows.
                            AddTaskInfo taskInfoById = DownloadInfoDao.getInstance().getTaskInfoById(id);

                            FileWriter.deleteFile(taskInfoById.getFileSavePath());
                        }

                    }


                    if (isCompleteShown()) {
                        // The complete tab receives the negation of flag. The download tab
                        // receives flag itself, and the record tab takes no argument.
                        completeFg.deleteSelected(!flag);
                    } else {

                        if (isDownloadShown()) {
                            downloadFg.stopAndRemoveSelected(flag);
                        } else {
                            recordFg.deleteSelected();
                        }
                    }


                    // This leaves edit mode the same way the back key does, toggling whichever of
                    // the two modes is active.
                    if (mEditTv.getText().toString().equals("取消")) {
                        mEditTv.setText("编辑");
                        editing = !editing;
                        mDeleteBtn.setVisibility(View.GONE);
                        mSelectBtn.setVisibility(View.GONE);
                        mSelectRg.setVisibility(View.VISIBLE);
                        mBottomV.setVisibility(View.VISIBLE);
                        if (isCompleteShown()) {
                            completeFg.setEditMode(editing);
                            completeFg.clearSelection();
                        } else {
                            recordFg.setEditMode(editing);
                            recordFg.clearSelection();
                        }
                    } else if ((mEditBtn.getTag()).equals("取消")) {
                        mEditBtn.setTag("编辑");
                        mDeleteBtn.setVisibility(View.GONE);
                        mSelectBtn.setVisibility(View.GONE);
                        mSelectRg.setVisibility(View.VISIBLE);
                        mBottomV.setVisibility(View.VISIBLE);
                        downloadFg.getAdapter().setEditMode(false);
                    }


                    // Reached only when no step above threw.
                    ToastUtils.showShortToast(MainAct.this, "删除成功");

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * An inner class, so it reads and writes the activity's edit state, buttons and fragments
     * directly. The view id of the click selects the action.
     */
    class ToolbarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //切换编辑模式
                case R.id.fg_download_record_tv:
                    // editing is flipped before the label is checked, and the label then decides
                    // which view set applies. For example, with the edit label showing, editing
                    // becomes true, the label changes to cancel, the delete and select buttons
                    // appear, and the tab group and bottom bar hide.
                    editing = !editing;
                    if (isCompleteShown()) {
                        completeFg.setEditMode(editing);
                    } else {
                        recordFg.setEditMode(editing);
                    }
                    if (mEditTv.getText().equals("编辑")) {
                        mEditTv.setText("取消");
                        mDeleteBtn.setVisibility(View.VISIBLE);
                        mSelectBtn.setVisibility(View.VISIBLE);
                        mSelectRg.setVisibility(View.GONE);
                        mBottomV.setVisibility(View.GONE);
                    } else {
                        mEditTv.setText("编辑");
                        mDeleteBtn.setVisibility(View.GONE);
                        mSelectBtn.setVisibility(View.GONE);
                        mSelectBtn.setText("全选");
                        mSelectRg.setVisibility(View.VISIBLE);
                        mBottomV.setVisibility(View.VISIBLE);
                        if (isCompleteShown()) {
                            completeFg.clearSelection();
                        } else {
                            recordFg.clearSelection();
                        }
                    }
                    break;

                case R.id.ac_main_edit_btn:
                    // The tag toggles download edit mode. Leaving the mode clears all selections
                    // and resets the select label, just as the back key does.
                    if ((mEditBtn.getTag()).equals("编辑")) {
                        mEditBtn.setTag("取消");
                        mDeleteBtn.setVisibility(View.VISIBLE);
                        mSelectBtn.setVisibility(View.VISIBLE);
                        mSelectRg.setVisibility(View.GONE);
                        mBottomV.setVisibility(View.GONE);

                        downloadFg.getAdapter().setEditMode(true);
                    } else {
                        mEditBtn.setTag("编辑");
                        mDeleteBtn.setVisibility(View.GONE);
                        mSelectBtn.setVisibility(View.GONE);
                        mSelectRg.setVisibility(View.VISIBLE);
                        mBottomV.setVisibility(View.VISIBLE);

                        downloadFg.getAdapter().setEditMode(false);
                        downloadFg.getAdapter().setAllSelected(false);
                        mSelectBtn.setText("全选");

                    }
                    break;

                //删除任务
                case R.id.delete_btn:

                    // Deletion opens the dialog when any row of the visible tab is selected, checked
                    // in deleteSelected's order; with none selected the prompt toast shows.
                    if (isCompleteShown() ? completeFg.hasSelection() : isDownloadShown() ? downloadFg.hasSelection() : recordFg.hasSelection()) {
                        // Confirmation is reached only when the visible tab has a selection.
                        deleteSelected();
                    } else {
                        ToastUtils.showShortToast(MainAct.this, "请选择您需要删除的选项");
                    }
                    break;

                // 点击全选
                case R.id.select_btn:

                    // The label stores the select state. The first press selects all and switches
                    // the label. The second press inverts the selection on the complete and record
                    // tabs but clears every selection on the download tab, then restores the
                    // label.
                    if (mSelectBtn.getText().equals("全选")) {

                        if (isCompleteShown()) {

                            completeFg.selectAll();

                        } else {

                            if (isDownloadShown()) {
                                downloadFg.getAdapter().setAllSelected(true);
                            } else {
                                recordFg.selectAll();
                            }


                        }
                        mSelectBtn.setText("反选");

                    } else {


                        if (isCompleteShown()) {

                            completeFg.invertSelection();

                        } else {

                            if (isDownloadShown()) {
                                downloadFg.getAdapter().setAllSelected(false);
                            } else {
                                recordFg.invertSelection();
                            }
                        }

                        mSelectBtn.setText("全选");
                    }
                    break;
                // Both header views share this branch. A logged-in user opens UserInfoAct;
                // otherwise a login event is logged and LoginActivity starts with request code 1.
                case R.id.ac_main_menu_head_iv:
                case R.id.ac_main_menu_head_tv:
                    if (LoginPrefs.isLoggedIn(MainAct.this)) {
                        Intent intent = new Intent(MainAct.this, UserInfoAct.class);
                        startActivity(intent);
                    } else {
                        Map<String, String> map = new HashMap<>();
                        map.put("type", "main");
                        StatService.onEvent(context, "open_login_loc", "无", 1, map);
                        Intent intent = new Intent(MainAct.this, LoginActivity.class);
                        startActivityForResult(intent, 1);
                    }
                    break;
            }
        }
    }

}
