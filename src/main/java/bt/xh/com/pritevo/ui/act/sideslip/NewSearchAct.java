/*
 * Search screen with two states. In the idle state mBLin shows the site list, the comma-separated
 * popular words, the starred sites and the saved search records. In the typing state mBLin is
 * hidden and mSearchHintRv shows suggestions for the current text. The text watcher switches
 * between the states as the text becomes non-empty or empty. The back arrow, the hardware back key
 * and the delete icon all return to idle by clearing the text and popAdapter. Every onResume
 * rebuilds the idle lists from preferences and the two DAOs. A search saves the query before
 * opening BrowserAct.
 */
package bt.xh.com.pritevo.ui.act.sideslip;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.util.PrefsUtil;
import bt.xh.com.pritevo.common.util.DialogFactory;
import bt.xh.com.pritevo.common.util.RegexUtil;
import bt.xh.com.pritevo.common.util.ToastUtils;
import com.pritevo.database.BrowserStarDao;
import com.pritevo.database.SearchRecordDao;
import bt.xh.com.pritevo.model.BrowserStarInfo;
import bt.xh.com.pritevo.model.NewWebSite;
import bt.xh.com.pritevo.model.SearchRecordInfo;
import bt.xh.com.pritevo.ui.adapter.PopSearchAdapter;
import bt.xh.com.pritevo.ui.adapter.SearchDataAdapter;
import bt.xh.com.pritevo.ui.adapter.SearchEveryoneAdapter;
import bt.xh.com.pritevo.ui.adapter.SearchRecordAdapter;
import bt.xh.com.pritevo.ui.adapter.SearchStarAdapter;
import bt.xh.com.pritevo.ui.base.BaseActivity;

import butterknife.BindView;

import com.baidu.mobstat.StatService;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 新的搜索界面
 */
public class NewSearchAct extends BaseActivity {

    @BindView(R.id.ac_new_search_top_edit) EditText mEdit;
    @BindView(R.id.ac_new_search_rv) RecyclerView mSearchRv;
    @BindView(R.id.ac_new_search_everyone_rv) RecyclerView mEveryoneRv;
    @BindView(R.id.ac_new_search_star_rv) RecyclerView mStarRv;
    @BindView(R.id.ac_new_search_hint_rv) RecyclerView mSearchHintRv;
    @BindView(R.id.ac_new_search_b_lin) LinearLayout mBLin;
    @BindView(R.id.ac_new_search_top_tv) TextView mSearchTv;
    @BindView(R.id.ac_new_search_delete_iv) ImageView mDeleteIv;
    @BindView(R.id.ac_new_search_record_rv)
    RecyclerView mRecordRv;
    @BindView(R.id.ac_new_search_clear_record_tv) TextView mClearRecordTv;

    /**
     * Suggestion adapter, created lazily by updateSearchHint and set to null whenever the text is
     * cleared, so the next typed text builds a fresh one.
     */
    PopSearchAdapter popAdapter;
    /**
     * Created once by showRecordList and afterwards only refilled; clearRecords depends on it
     * already existing.
     */
    SearchRecordAdapter recordAdapter;

    /**
     * Each text change toggles idle and typing state; beforeTextChanged and afterTextChanged only
     * print the current text to standard output.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s == null) return;
            // Non-empty text passes the whole current string to updateSearchHint; empty text
            // restores the idle panel and hides the delete icon.
            if (s.length() > 0) {
                mSearchHintRv.setVisibility(View.VISIBLE);
                mBLin.setVisibility(View.GONE);
                updateSearchHint(s.toString());
                mDeleteIv.setVisibility(View.VISIBLE);
            } else {
                mBLin.setVisibility(View.VISIBLE);
                mDeleteIv.setVisibility(View.GONE);
                mSearchHintRv.setVisibility(View.GONE);
                popAdapter = null;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            System.out.println("-2-beforeTextChanged-->" + mEdit.getText().toString() + "<--");
        }

        @Override
        public void afterTextChanged(Editable s) {
            System.out.println("-3-afterTextChanged-->" + mEdit.getText().toString() + "<--");
        }
    };

    /**
     * Runs on every onResume. The config string is "sites JSON%%%word1,word2,..."; parts[1] throws
     * if the "%%%" separator is missing.
     */
    public void loadSearchData() {
        // With no stored value the default null makes StringUtils.isEmpty true, so the method only
        // shows a toast and returns without touching any list.
        String data = PrefsUtil.getStringOrDefault("search_data_new_list", null);
        if (StringUtils.isEmpty(data)) {
            ToastUtils.showShortToast(this, "搜索功能暂时不可用");
            return;
        }
        // For "[...]%%%a,b" parts[0] is the sites JSON and parts[1] is "a,b"; any parts after the
        // second are ignored.
        String[] parts = data.split("%%%");
        showSearchData(parts[0]);
        showEveryoneSearch(parts[1]);
        showStarList();
        showRecordList();
    }

    @Override protected int getLayoutId() {
        return R.layout.ac_new_search;
    }

    @Override public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initListeners() {
        findViewById(R.id.ac_new_search_back_top_iv).setOnClickListener(v -> onBackClick(v));
        mEdit.addTextChangedListener(searchTextWatcher);
        mSearchTv.setOnClickListener(v -> onSearchClick(v));
        mDeleteIv.setOnClickListener(v -> onDeleteClick(v));
        mClearRecordTv.setOnClickListener(v -> onClearRecordClick(v));
    }

    /**
     *  点击返回按钮
     *  注意，可能点击返回，隐藏联想下拉框
     */
    private void onBackClick(View view) {
        // The suggestion list being visible means typing state, so back resets to idle instead of
        // closing; the later setText("") also fires the watcher's empty branch, which repeats the
        // same reset.
        if (mSearchHintRv.getVisibility() == View.VISIBLE) {
            mBLin.setVisibility(View.VISIBLE);
            mDeleteIv.setVisibility(View.GONE);
            mSearchHintRv.setVisibility(View.GONE);
            popAdapter = null;
            mEdit.setText("");
        } else {
            finish();
        }
    }

    /**
     * 执行搜索时，可以直接打开BrowserAct
     */
    private void onSearchClick(View view) {
        // Logs a stats event, then saves the raw text as a record before launching; nothing checks
        // for empty text. Uri.encode keeps spaces and non-ASCII text intact in the query, e.g. "a
        // b" becomes "a%20b".
        Map<String, String> map = new HashMap<>();
        map.put("type", "搜索按钮");
        StatService.onEvent(this, "open_new_search_s", "无", 1, map);
        SearchRecordDao.getInstance().insert(mEdit.getText().toString());
        BrowserAct.launch(this,
                "https://m.baidu.com/s?from=2001a&bd_page_type=1&word="+Uri.encode(mEdit.getText().toString()),
                "百度");
    }

    /**
     * 点击删除输入
     */
    private void onDeleteClick(View view) {
        mEdit.setText("");
    }

    private void onClearRecordClick(View view) {
        // Records are deleted only from the dialog's confirm callback, never on the first click.
        DialogFactory.createDialog(this, true, false, "确认删除？", "确定", "取消",
                () -> clearRecords()).show();
    }

    private void clearRecords() {
        // Hides the clear button, deletes stored records, then hands the existing adapter an empty
        // list so the view updates without a new adapter.
        mClearRecordTv.setVisibility(View.GONE);
        SearchRecordDao.getInstance().clearAll();
        recordAdapter.updateRecords(new ArrayList<>());
    }

    @Override protected void onResume() {
        // Loading here instead of in loadData refreshes starred sites and records each time the
        // screen returns to the foreground; the site and word lists get new adapters on every
        // call.
        super.onResume();
        loadSearchData();
    }

    /**
     * 响应搜索的返回键
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // mBLin is GONE exactly while the watcher is in typing state; returning true consumes the
        // key so the activity stays open, otherwise default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && mBLin.getVisibility() == View.GONE) {
            mEdit.setText("");
            mBLin.setVisibility(View.VISIBLE);
            mDeleteIv.setVisibility(View.GONE);
            mSearchHintRv.setVisibility(View.GONE);
            popAdapter = null;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /***
     * 展示所有能够使用的站
     */
    private void showSearchData(String data) {
        // TypeToken keeps the generic element type so Gson builds NewWebSite objects rather than
        // maps.
        Type type = new TypeToken<List<NewWebSite>>() {}.getType();
        List<NewWebSite> sites = RegexUtil.gson.fromJson(data, type);
        SearchDataAdapter adapter = new SearchDataAdapter(sites, this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mSearchRv.setLayoutManager(manager);
        mSearchRv.setAdapter(adapter);
    }

    private void showEveryoneSearch(String data) {
        // No trimming is done: "a, b" yields "a" and " b", and split drops trailing empties, so
        // "a,b," gives two words.
        String[] words = data.split(",");
        List<String> wordList = new ArrayList<>();
        for (String s : words) wordList.add(s);
        SearchEveryoneAdapter adapter = new SearchEveryoneAdapter(wordList, this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mEveryoneRv.setLayoutManager(manager);
        mEveryoneRv.setAdapter(adapter);
    }

    /**
     * With no starred sites mStarRv's adapter is removed, so the old list is not shown.
     */
    private void showStarList() {
        List<BrowserStarInfo> starList = BrowserStarDao.getInstance().queryAll();
        // A null result from queryAll is treated the same as an empty list.
        if (starList == null || starList.isEmpty()) {
            mStarRv.setAdapter(null);
            return;
        }
        SearchStarAdapter adapter = new SearchStarAdapter(starList, this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mStarRv.setLayoutManager(manager);
        mStarRv.setAdapter(adapter);
    }

    private void showRecordList() {
        // The clear button starts hidden and is shown only when records exist, so an empty history
        // never leaves it visible.
        mClearRecordTv.setVisibility(View.GONE);
        List<SearchRecordInfo> records = SearchRecordDao.getInstance().queryAll();
        if (records == null || records.isEmpty()) {
            // Null or empty results become a new empty list, so the adapter never receives null.
            records = new ArrayList<>();
        } else {
            mClearRecordTv.setVisibility(View.VISIBLE);
        }
        // The first call creates the adapter and a vertical layout manager; later calls only swap
        // the data in.
        if (recordAdapter == null) {
            recordAdapter = new SearchRecordAdapter(records, this);
            mRecordRv.setLayoutManager(new LinearLayoutManager(this));
            mRecordRv.setAdapter(recordAdapter);
        } else {
            recordAdapter.updateRecords(records);
        }
    }

    /**
     * Called from the watcher with the full current text; while typing continues the same adapter
     * only changes its keyword, and a new one with its own layout manager is built after
     * popAdapter was cleared.
     */
    public void updateSearchHint(String hint) {
        if (popAdapter == null) {
            popAdapter = new PopSearchAdapter(hint, this);
            mSearchHintRv.setLayoutManager(new LinearLayoutManager(this));
            mSearchHintRv.setAdapter(popAdapter);
        } else {
            popAdapter.setKeyword(hint);
        }
    }

}
