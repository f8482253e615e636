// Stand-in for leonHua's LFilePicker screen (com.leon.lfilepickerlibrary.ui.LFilePickerActivity).
// Built in code with android.R resources only: lists the folders and the files of the wanted types
// under the current folder; tap a folder to go in, "上一级" to go up. A tapped file is returned in
// extra "paths"; in folder mode "选择此文件夹" returns the current folder in extra "path". With a
// play callback (setPlayClick) a tapped file is checked, and "播放" hands it to the callback while
// "打开" returns it.
package com.leon.lfilepickerlibrary.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.leon.lfilepickerlibrary.LFilePicker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LFilePickerActivity extends Activity {
    public static final String EXTRA_START_PATH = "startPath";
    public static final String EXTRA_CHOOSE_MODE = "chooseMode";
    public static final String EXTRA_FILE_TYPES = "fileTypes";
    public static final String EXTRA_BACKGROUND_COLOR = "backgroundColor";

    public static LFilePicker.OnPlayClickListener playClick;

    private String mPath;
    private boolean mChooseMode;
    private String[] mFileTypes;
    private LFilePicker.OnPlayClickListener mPlayClick;
    private final List<File> mFiles = new ArrayList<>();
    private final ArrayList<String> mSelected = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mPathTv;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mPath = intent.getStringExtra(EXTRA_START_PATH);
        if (TextUtils.isEmpty(mPath)) {
            mPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        mChooseMode = intent.getBooleanExtra(EXTRA_CHOOSE_MODE, true);
        mFileTypes = intent.getStringArrayExtra(EXTRA_FILE_TYPES);
        mPlayClick = playClick;
        initViews(intent.getStringExtra(EXTRA_BACKGROUND_COLOR));
        loadFiles();
    }

    private void initViews(String backgroundColor) {
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        mPathTv = new TextView(this);
        mPathTv.setPadding(pad, pad, pad, pad);
        if (!TextUtils.isEmpty(backgroundColor)) {
            mPathTv.setBackgroundColor(Color.parseColor(backgroundColor));
            mPathTv.setTextColor(Color.WHITE);
        }
        root.addView(mPathTv);

        TextView upTv = new TextView(this);
        upTv.setPadding(pad, pad, pad, pad);
        upTv.setText("上一级");
        upTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String parent = new File(mPath).getParent();
                if (parent != null) {
                    mPath = parent;
                    loadFiles();
                }
            }
        });
        root.addView(upTv);

        int itemLayout = android.R.layout.simple_list_item_1;
        mListView = new ListView(this);
        // Only one file is ever picked and returned here, unlike LFilePicker, whose multi mode
        // shows checkboxes and returns every checked path in "paths".
        if (mChooseMode && mPlayClick != null) {
            itemLayout = android.R.layout.simple_list_item_single_choice;
            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        mAdapter = new ArrayAdapter<>(this, itemLayout, new ArrayList<String>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFileClick(position);
            }
        });
        root.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bottom = new LinearLayout(this);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        if (mChooseMode && mPlayClick != null) {
            Button playBtn = new Button(this);
            playBtn.setText("播放");
            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelected.isEmpty()) {
                        Toast.makeText(LFilePickerActivity.this, "请选择文件", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mPlayClick.onPlayClick(LFilePickerActivity.this, new File(mSelected.get(0)).getName());
                }
            });
            bottom.addView(playBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        if (!mChooseMode || mPlayClick != null) {
            Button okBtn = new Button(this);
            okBtn.setText(!mChooseMode ? "选择此文件夹" : "打开");
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mChooseMode) {
                        Intent data = new Intent();
                        data.putExtra("path", mPath);
                        setResult(RESULT_OK, data);
                        finish();
                    } else if (mSelected.isEmpty()) {
                        Toast.makeText(LFilePickerActivity.this, "请选择文件", Toast.LENGTH_SHORT).show();
                    } else {
                        returnPaths();
                    }
                }
            });
            bottom.addView(okBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(bottom);
        setContentView(root);
    }

    private void loadFiles() {
        mPathTv.setText(mPath);
        mFiles.clear();
        File[] files = new File(mPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() || (mChooseMode && isWantedType(file))) {
                    mFiles.add(file);
                }
            }
        }
        Collections.sort(mFiles, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        List<String> names = new ArrayList<>();
        for (File file : mFiles) {
            names.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        }
        mAdapter.clear();
        mAdapter.addAll(names);
        mListView.clearChoices();
        for (int i = 0; i < mFiles.size(); i++) {
            if (mSelected.contains(mFiles.get(i).getAbsolutePath())) {
                mListView.setItemChecked(i, true);
            }
        }
    }

    private boolean isWantedType(File file) {
        if (mFileTypes == null || mFileTypes.length == 0) {
            return true;
        }
        String name = file.getName().toLowerCase();
        for (String type : mFileTypes) {
            if (name.endsWith(type.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    private void onFileClick(int position) {
        File file = mFiles.get(position);
        if (file.isDirectory()) {
            mListView.setItemChecked(position, false);
            mPath = file.getAbsolutePath();
            loadFiles();
            return;
        }
        String path = file.getAbsolutePath();
        mSelected.clear();
        mSelected.add(path);
        if (mPlayClick == null) {
            returnPaths();
        }
    }

    private void returnPaths() {
        Intent data = new Intent();
        data.putStringArrayListExtra("paths", mSelected);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && playClick == mPlayClick) {
            playClick = null;
        }
    }
}
