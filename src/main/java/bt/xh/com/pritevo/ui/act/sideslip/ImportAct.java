/*
 * Fetches a torrent by id from the server, writes its bytes into the local torrent folder and
 * opens the add-task page on the saved file. Control goes from the button click to a POST with a
 * progress dialog, then to onImportResult. onImportResult parses the JSON list, checks the file
 * name, writes the file and starts the next activity.
 */
package bt.xh.com.pritevo.ui.act.sideslip;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import bt.xh.com.pritevo.common.global.APICommon;
import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.util.FileWriter;
import bt.xh.com.pritevo.common.util.HttpManager;
import bt.xh.com.pritevo.common.util.RegexUtil;
import bt.xh.com.pritevo.common.util.ToastUtils;
import bt.xh.com.pritevo.model.Result;
import bt.xh.com.pritevo.model.SaveFile;
import bt.xh.com.pritevo.ui.act.download.AddTaskAct;
import bt.xh.com.pritevo.ui.act.download.OldAddTaskAct;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.xutils.http.RequestParams;
import org.apache.commons.lang3.StringUtils;

public class ImportAct extends AppCompatActivity {
    ImageView backIv;
    TextView titleTv;
    EditText importEt;
    Button importBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_import);
        super.onCreate(savedInstanceState);
        initViews();
        initTitle();
        initListeners();
    }

    public void initViews() {
        importEt = findViewById(R.id.import_et);
        importBtn = findViewById(R.id.import_btn);
        backIv = findViewById(R.id.ac_main_menu_iv);
        titleTv = findViewById(R.id.general_title_tv);
    }

    public void initTitle() {
        titleTv.setText("导入资源");
    }

    private void onBackClick(View v) {
        finish();
    }

    public void initListeners() {
        backIv.setOnClickListener(this::onBackClick);
        importBtn.setOnClickListener(this::onImportClick);
    }

    private void onImportClick(View v) {
        String keyword = importEt.getText().toString().trim();
        // Removes every "bt" substring from the entered text, so "bt12345" becomes "12345"; if
        // nothing remains, the click does nothing.
        keyword = keyword.replace("bt", "");
        if (StringUtils.isEmpty(keyword)) {
            return;
        }

        RequestParams reqParams = HttpManager.getInstance().buildParams(APICommon.GET_TORRENT);
        reqParams.addBodyParameter("id", keyword);
        HttpManager.getInstance().postWithDialog(this, reqParams, this::onImportResult);
    }

    private void onImportResult(Result result) {
        Type type = new com.google.gson.reflect.TypeToken<List<SaveFile>>() {
        }.getType();
        // The data is parsed as a list of SaveFile, and a null or empty list means the id matched
        // nothing. Only the first element is used after that.
        List<SaveFile> saveFileList = RegexUtil.gson.fromJson(result.getData(), type);
        if (saveFileList == null || saveFileList.size() == 0) {
            ToastUtils.showShortToast(this, "资源不存在");
            return;
        }
        SaveFile saveFile = saveFileList.get(0);
        // Rejects an empty name, or one that would resolve outside the torrent folder, before any
        // bytes are written.
        if (!isInsideFolder("/sdcard/BTDownloadCloud/download/torrent/", saveFile.getFile_name())) {
            ToastUtils.showShortToast(this, "资源不存在");
            return;
        }
        //将数据保存到本地
        FileWriter.writeBytes(saveFile.getFile_content(), "/sdcard/BTDownloadCloud/download/torrent/",
                saveFile.getFile_name());
        String path = "/sdcard/BTDownloadCloud/download/torrent/" + saveFile.getFile_name();

        // falls back to the old add-task page if the new one fails
        try {
            Intent intent = new Intent(this, AddTaskAct.class);
            intent.putExtra("importFilePath", path);
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(this, OldAddTaskAct.class);
            intent.putExtra("importFilePath", path);
            startActivity(intent);
        }
    }

    /**
     * Resolves the folder and folder-plus-name to canonical paths, which collapses ".." and
     * symlinks, and accepts only a target strictly below the folder. "a.torrent" gives
     * base/a.torrent and passes, while "../a.torrent" resolves to the parent and fails. The added
     * separator also rejects a sibling such as "torrent2", and "." resolves to the folder itself
     * and fails too. An IOException returns false.
     */
    private static boolean isInsideFolder(String folder, String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        try {
            File base = new File(folder).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
