package bt.xh.com.pritevo.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.util.DialogFactory;
import bt.xh.com.pritevo.common.util.HttpManager;
import bt.xh.com.pritevo.ui.dialog.LoadingDialog;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's screens: sets the layout, binds the views, then runs initData, initViews,
 * initListeners and loadData in that order. A layout id of 0 sets no layout.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Unbinder unbinder;

    protected abstract int getLayoutId();

    public abstract void initData(Bundle savedInstanceState);

    public abstract void initViews();

    public abstract void initListeners();

    public void loadData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        // Binding comes after setContentView, so ButterKnife finds the layout's views, and before
        // initViews uses them.
        unbinder = ButterKnife.bind(this);
        initData(savedInstanceState);
        initViews();
        initListeners();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After unbind, the bound view fields no longer hold their views.
        unbinder.unbind();
    }

    public void launchActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Shows the loading dialog while the task runs off the UI thread; the task reports back
     * through its own Handler.
     */
    public void runWithLoading(final Runnable task) {
        final LoadingDialog dialog = DialogFactory.createMessageDialog(this, "");
        dialog.show();
        HttpManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // finally dismisses the dialog even when the task throws; the exception still
                    // reaches the worker thread.
                    task.run();
                } finally {
                    // The dialog was shown on the UI thread, so it is dismissed there too.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A task that finished the screen leaves the dialog to go with its
                            // window.
                            if (!isFinishing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 设置标题栏文字
     */
    public void setGeneralTitle(String title) {
        ((TextView) findViewById(R.id.general_title_tv)).setText(title);
    }

    /**
     * 标题栏返回按钮
     */
    public void initBackButton() {
        findViewById(R.id.ac_main_menu_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
