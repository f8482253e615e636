/*
 * Shows a web page in an in-app WebView with back, forward, reload, bookmark and add-task
 * controls. launch puts the URL and a remark into the Intent. setupWebView hands both to
 * MagnetWebViewClient and installs a progress handler that drives the progress bar and the title,
 * and loadData then loads that URL. The back key walks the page history before leaving the screen,
 * and onDestroy tears the WebView down through releaseWebView.
 */
package bt.xh.com.pritevo.ui.act.sideslip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.util.DialogFactory;
import bt.xh.com.pritevo.common.util.MagnetWebViewClient;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.common.util.ToastUtils;
import com.pritevo.database.BrowserStarDao;
import bt.xh.com.pritevo.ui.act.download.AddTaskAct;
import bt.xh.com.pritevo.ui.act.download.OldAddTaskAct;
import bt.xh.com.pritevo.ui.act.download.TestAddTaskAct;
import bt.xh.com.pritevo.ui.base.BaseActivity;

import butterknife.BindView;

public class BrowserAct extends BaseActivity {
    @BindView(R.id.ac_html_wv) WebView mWv;
    @BindView(R.id.ac_browser_left_iv) ImageView mLeftIv;
    @BindView(R.id.ac_browser_right_iv) ImageView mRightIv;
    @BindView(R.id.ac_browser_star_iv) ImageView mStarIv;
    @BindView(R.id.ac_browser_ref_iv) ImageView mRefIv;
    @BindView(R.id.progressBar1) ProgressBar mProgressBar;
    @BindView(R.id.general_title_tv) TextView mTitleTv;
    @BindView(R.id.ac_brow_add_btn) Button mAddBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_browser;
    }

    /**
     * Shows the bookmark hint on the first visit only. The preference key reads as null until this
     * method writes "1" to it, so every later call finds a value and skips the dialog.
     */
    @Override
    public void initData(Bundle bundle) {
        String isFirst = PrefsUtil.getStringOrDefault("first_open_brow",null);
        if(isFirst==null){
            DialogFactory.createDialog(this, true, false, "喜欢的网址可以点击下方按钮进行收藏，避免下次找不到哦", "确定", "取消", ()->onHintConfirmed()).show();
            PrefsUtil.saveString("first_open_brow","1");
        }
    }

    private static void onHintConfirmed() { /* no-op */ }

    @Override
    public void initViews() {
        setupWebView();
    }

    private void onMenuClicked(View view){
        finish();
    }

    @Override
    public void initListeners() {
        findViewById(R.id.ac_main_menu_iv).setOnClickListener(view -> onMenuClicked(view));
        mLeftIv.setOnClickListener(view -> onBackClicked(view));
        mRightIv.setOnClickListener(view -> onForwardClicked(view));
        mRefIv.setOnClickListener(view -> onRefreshClicked(view));
        mStarIv.setOnClickListener(view -> onStarClicked(view));
        mAddBtn.setOnClickListener(view -> onAddClicked(view));
    }

    /**
     * Goes one step back in the page history, or shows a toast when there is nothing to go back
     * to. onForwardClicked mirrors this for the forward history.
     */
    private void onBackClicked(View view){
        if(mWv.canGoBack()){
            mWv.goBack();
        }else {
            ToastUtils.showShortToast(this,"没有可回退内容");
        }
    }

    private void onForwardClicked(View view){
        if(mWv.canGoForward()){
            mWv.goForward();
        }else {
            ToastUtils.showShortToast(this,"没有可前进内容");
        }
    }

    private void onRefreshClicked(View view){
        mWv.reload();
    }

    /**
     * Stores the current page's title and URL through BrowserStarDao, then shows a confirmation
     * dialog whose button callback does nothing.
     */
    private void onStarClicked(View view){
        BrowserStarDao.getInstance().insert(mWv.getTitle(),mWv.getUrl());
        DialogFactory.createDialog(this, true, false, "收藏成功", "确定", "取消", ()->onFavoriteConfirmed()).show();
    }

    private static void onFavoriteConfirmed() { /* no-op */ }

    /**
     * Tries three task-adding screens in order (AddTaskAct, then TestAddTaskAct, then
     * OldAddTaskAct) and moves on when startActivity throws. An exception from the last attempt is
     * not caught.
     */
    private void onAddClicked(View view){
        try{
            //跳转不成功就开始跳老版本主页
            startActivity(new Intent(this, AddTaskAct.class));
        }catch (Exception e){
            try{
                startActivity(new Intent(this, TestAddTaskAct.class));
            }catch (Exception e1){
                startActivity(new Intent(this, OldAddTaskAct.class));
            }
        }
    }

    @Override
    public void loadData() {
        // Reads the same open_url extra that launch stores and that setupWebView passes to the web
        // client.
        mWv.loadUrl(getIntent().getStringExtra("open_url"));
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, whose unbind clears mWv; releaseWebView then sets mWv to
        // null, so later callbacks must not use it.
        releaseWebView();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Takes the back key only while the page history can go back. Otherwise the default
        // handling runs and leaves the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWv.canGoBack()) { //表示按返回键
            mWv.goBack();   //后退
            return true;    //已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    public static void launch(Context c,String url,String remark){
        Intent intent = new Intent(c,BrowserAct.class);
        intent.putExtra("open_url",url);
        intent.putExtra("remark",remark);
        c.startActivity(intent);
    }

    /**
     * Turns on JavaScript and lets it open windows. Page loads are handled by a
     * MagnetWebViewClient built from the two launch extras.
     */
    public void setupWebView() {
        WebSettings setting = mWv.getSettings();
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setJavaScriptEnabled(true);
        mWv.setWebViewClient(new MagnetWebViewClient(this,getIntent().getStringExtra("open_url"),getIntent().getStringExtra("remark")));
        mWv.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                try{
                    if (newProgress == 100) {
                        mProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
                        mTitleTv.setText(mWv.getTitle());
                    } else {
                        mProgressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                        mProgressBar.setProgress(newProgress);//设置进度值
                    }
                }catch (Exception e){}
            }
        });
    }

    /**
     * The null check makes a second call do nothing. The view is removed from its parent before
     * destroy, as WebView requires, and mWv is then nulled.
     */
    public void releaseWebView() {
        if (mWv != null) {
            mWv.clearHistory();
            mWv.clearCache(true);
            mWv.loadUrl("about:blank"); //clearView() should be changed to loadUrl("about:blank"), since clearView() is deprecated
            mWv.freeMemory();
            // onPause pauses this WebView only; pauseTimers would stop every WebView in the process.
            mWv.onPause();
            ((ViewGroup) mWv.getParent()).removeView(mWv);
            mWv.destroy();
            mWv = null;
        }
    }
}
