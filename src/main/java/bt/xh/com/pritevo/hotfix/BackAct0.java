/*
 * Reserved activity: getLayoutId returns 0, and initData, initViews, initListeners and loadData
 * are empty, so it adds no screen behaviour.
 */
package bt.xh.com.pritevo.hotfix;

import android.os.Bundle;

import bt.xh.com.pritevo.ui.base.BaseActivity;

/**
 * 预留类
 */
public class BackAct0 extends BaseActivity {

    @Override protected int getLayoutId() {
        return 0;
    }

    @Override public void initData(Bundle savedInstanceState) {

    }

    @Override public void initViews() {

    }

    @Override public void initListeners() {

    }

    @Override public void loadData() {

    }
}
