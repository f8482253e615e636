/*
 * Reserved page with the same shape as BackAct0: layout id 0 and empty initData, initViews,
 * initListeners and loadData overrides.
 */
package bt.xh.com.pritevo.hotfix;

import android.os.Bundle;

import bt.xh.com.pritevo.ui.base.BaseActivity;

/**
 * 预留页面
 */
public class BackAct1 extends BaseActivity {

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
