/*
 * Shows the help content as a full screen under the shared title bar: initViews sets the title and
 * wires the back arrow, and initListeners makes the content's own button close the screen as well,
 * so both controls only call finish; nothing is loaded.
 */
package bt.xh.com.pritevo.ui.act.sideslip;

import android.os.Bundle;
import android.view.View;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.ui.base.BaseActivity;

/**
 * 帮助：显示与帮助对话框相同的内容
 */
public class HelpAct extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.ac_help;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initViews() {
        setGeneralTitle("帮助");
        initBackButton();
    }

    @Override
    public void initListeners() {
        // The help content's own button closes the screen, as it closes the dialog.
        findViewById(R.id.dialog_help_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void loadData() {

    }
}
