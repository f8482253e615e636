// Stand-in for leonHua's LFilePicker (com.leon.lfilepickerlibrary.LFilePicker, the app's copy with
// setPlayClick). The builder calls the app makes; start() opens ui.LFilePickerActivity for a result:
// extra "paths" (chosen files) or, when choosing a folder, extra "path".
package com.leon.lfilepickerlibrary;

import android.app.Activity;
import android.content.Intent;

import com.leon.lfilepickerlibrary.ui.LFilePickerActivity;

public class LFilePicker {
    private Activity mActivity;
    private int mRequestCode;
    private boolean mChooseMode = true;
    private String[] mFileTypes;
    private String mBackgroundColor;
    private String mStartPath;
    private OnPlayClickListener mPlayClick;

    /**
     * Called with the picker screen and the chosen file's name when the user taps "播放".
     */
    public interface OnPlayClickListener {
        void onPlayClick(Activity activity, String fileName);
    }

    public LFilePicker withActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    public LFilePicker withRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    /**
     * Every caller passes false: one file is chosen at a time, so the flag changes nothing.
     */
    public LFilePicker withMutilyMode(boolean isMutily) {
        return this;
    }

    /**
     * true chooses files, false chooses a folder.
     */
    public LFilePicker withChooseMode(boolean chooseMode) {
        mChooseMode = chooseMode;
        return this;
    }

    public LFilePicker withFileFilter(String[] fileTypes) {
        mFileTypes = fileTypes;
        return this;
    }

    public LFilePicker withBackgroundColor(String color) {
        mBackgroundColor = color;
        return this;
    }

    public LFilePicker withStartPath(String path) {
        mStartPath = path;
        return this;
    }

    public LFilePicker setPlayClick(OnPlayClickListener playClick) {
        mPlayClick = playClick;
        return this;
    }

    public void start() {
        if (mActivity == null) {
            throw new RuntimeException("You must pass Activity by withActivity method");
        }
        Intent intent = new Intent(mActivity, LFilePickerActivity.class);
        intent.putExtra(LFilePickerActivity.EXTRA_START_PATH, mStartPath);
        intent.putExtra(LFilePickerActivity.EXTRA_CHOOSE_MODE, mChooseMode);
        intent.putExtra(LFilePickerActivity.EXTRA_FILE_TYPES, mFileTypes);
        intent.putExtra(LFilePickerActivity.EXTRA_BACKGROUND_COLOR, mBackgroundColor);
        // a listener cannot travel in the intent, so the screen takes it from here
        LFilePickerActivity.playClick = mPlayClick;
        mActivity.startActivityForResult(intent, mRequestCode);
    }
}
