/*
 * Feedback form that posts a problem description and a contact field to the feedback endpoint
 * through HttpManager with a progress dialog. canSubmit starts true and turns false after a
 * response with code 200. So only one successful submission is accepted per screen instance, while
 * failed responses leave the form open for another try.
 */
package bt.xh.com.pritevo.ui.act.sideslip;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bt.xh.com.pritevo.common.global.APICommon;
import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.util.HttpManager;
import bt.xh.com.pritevo.model.Result;

import org.xutils.http.RequestParams;
import org.apache.commons.lang3.StringUtils;

public class HelpFeedBackAct extends AppCompatActivity {
    ImageView backIv;
    TextView titleTv;
    EditText problemEt, relationEt;
    boolean canSubmit = true;
    TextView commitTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_help_feedback);
        super.onCreate(savedInstanceState);
        commitTv = findViewById(R.id.commit_tv);
        problemEt = findViewById(R.id.problem_et);
        relationEt = findViewById(R.id.relation_et);
        backIv = findViewById(R.id.ac_main_menu_iv);
        titleTv = findViewById(R.id.general_title_tv);
        titleTv.setText("意见反馈");
        backIv.setOnClickListener(this::onBackClick);
        commitTv.setOnClickListener(this::onCommitClick);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onCommitClick(View v) {
        // Blocks a second submit after one has already succeeded.
        if (!canSubmit) {
            Toast.makeText(this, "不能重复提交", Toast.LENGTH_LONG).show();
            return;
        }

        String problem = problemEt.getText().toString().trim();
        String relation = relationEt.getText().toString().trim();
        // Both fields are trimmed first, so whitespace-only input counts as empty and no request
        // is sent.
        if (StringUtils.isEmpty(problem) || StringUtils.isEmpty(relation)) {
            Toast.makeText(this, "输入不能为空", Toast.LENGTH_LONG).show();
            return;
        }

        RequestParams reqParams = HttpManager.getInstance().buildParams(APICommon.FEEDBACK);
        reqParams.addBodyParameter("userId", "1");
        reqParams.addBodyParameter("problem", problem);
        reqParams.addBodyParameter("relation", relation);
        HttpManager.getInstance().postWithDialog(this, reqParams, this::onCommitResult);
    }

    private void onCommitResult(Result result) {
        // Only code 200 counts as success; any other code shows nothing and keeps submitting
        // allowed.
        if (result.getCode() == 200) {
            Toast.makeText(this, "提交成功", Toast.LENGTH_LONG).show();
            canSubmit = false;
        }
    }
}
