/*
 * Scans the device for torrent files on a background thread and lists them. TorrentScanner reports
 * the folder it is in through the handler, and the finished list is posted back through the same
 * handler. showResults then replaces the adapter's shared list on the UI thread. Pending handler
 * work is dropped in onDestroy.
 */
package bt.xh.com.pritevo.ui.act.sideslip;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.adapter.FileScanAdapter;
import bt.xh.com.pritevo.common.util.TorrentScanner;
import bt.xh.com.pritevo.model.ScanResult;
import bt.xh.com.pritevo.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描本地种子文件
 */
public class ScanAct extends BaseActivity {

    TextView mScanTv;
    RecyclerView mScanRv;

    private List<ScanResult> results = new ArrayList<>();
    private FileScanAdapter adapter;

    /**
     * Created on the UI thread with the activity, so its messages and posted runnables run there
     * and may touch views. Messages with any what other than 1 are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1: 正在扫描的文件夹
            if (msg.what == 1) {
                mScanTv.setText("正在扫描：" + msg.obj);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.ac_scan;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initViews() {
        setGeneralTitle("扫描种子");
        initBackButton();
        mScanTv = findViewById(R.id.ac_scan_tv);
        mScanRv = findViewById(R.id.ac_scan_rv);
        adapter = new FileScanAdapter(this, results);
        mScanRv.setLayoutManager(new LinearLayoutManager(this));
        mScanRv.setAdapter(adapter);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void loadData() {
        mScanTv.setText("正在扫描...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread and blocks until the whole scan ends, sending progress
                // messages through the handler as it goes.
                final List<ScanResult> list = TorrentScanner.scanTorrents(handler);
                // Hands the result back to the UI thread, since the RecyclerView and TextView may
                // only be changed there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showResults(list);
                    }
                });
            }
        }).start();
    }

    /**
     * null means nothing was found.
     */
    private void showResults(List<ScanResult> list) {
        // An empty list is not treated as null: it shows a count of 0 and clears the list.
        if (list == null) {
            mScanTv.setText("没有找到种子文件");
            return;
        }
        mScanTv.setText("扫描完成，共找到" + list.size() + "个种子文件");
        // The adapter was built on this same results list, so it is refilled in place and then the
        // adapter is notified.
        results.clear();
        results.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Drops queued progress messages and the posted result, so nothing touches this screen's
        // views after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
