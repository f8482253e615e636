/*
 * Shows a statement fetched from the server. onCreate binds the views, then posts a request for
 * APICommon.STATEMENT through HttpManager with a progress dialog. The callback parses the result
 * data as a JSON list of strings and puts its first entry into a scrollable TextView. The menu
 * icon closes the screen.
 */
package bt.xh.com.pritevo.ui.act.sideslip;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bt.xh.com.pritevo.common.global.APICommon;
import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.util.HttpManager;
import bt.xh.com.pritevo.common.util.RegexUtil;
import bt.xh.com.pritevo.model.Result;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class StatementAct extends AppCompatActivity {

    TextView contentTv, titleTv;
    ImageView menuIv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_statement);
        super.onCreate(savedInstanceState);
        bindViews();
        loadStatement();
        setListeners();

    }

    public void bindViews() {
        contentTv = findViewById(R.id.statement_tv);
        titleTv = findViewById(R.id.general_title_tv);
        menuIv = findViewById(R.id.ac_main_menu_iv);
    }

    public void loadStatement() {
        RequestParams params = HttpManager.getInstance().buildParams(APICommon.STATEMENT);
        HttpManager.getInstance().postWithDialog(this, params, (result) -> showStatement(result));
        // ScrollingMovementMethod lets the TextView scroll long text inside its own bounds without
        // a surrounding ScrollView.
        contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        titleTv.setText("");
    }

    private void showStatement(Result result) {
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        // If the result has no data, the content view stays empty.
        if (result.getData() == null) {
            return;
        }
        // The data is expected to be a JSON array of strings; only the element at index 0 is
        // displayed.
        List<String> statements = RegexUtil.gson.fromJson(result.getData(), type);
        contentTv.setText(statements.get(0).replaceAll("", "\n"));
    }

    public void setListeners() {
        menuIv.setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        finish();
    }
}
