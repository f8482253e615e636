/*
 * Drives a search screen. Each time the screen resumes, it reads a stored preference string and
 * splits it into two parts: a JSON list of sites and a comma list of popular words. It fills
 * horizontal lists with these, with the favorites from BrowserStarDao, and with the search history
 * from SearchRecordDao. Typing hides the bottom panel (mBLin) and shows a suggestion list.
 * Emptying the text, the back arrow or the back key reverse that and drop the suggestion adapter.
 * Submitting with the search label or Enter saves the query to history and opens BrowserAct on a
 * mobile search URL carrying the encoded query.
 */
package bt.xh.com.pritevo.ui.act.sideslip;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.common.util.DialogFactory;
import bt.xh.com.pritevo.common.util.PrefsUtil;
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

public class SearchAct extends BaseActivity {

    @BindView(R.id.ac_new_search_top_edit)
    EditText mEdit;
    @BindView(R.id.ac_new_search_rv)
    RecyclerView mSearchRv; //搜索data
    @BindView(R.id.ac_new_search_everyone_rv)
    RecyclerView mEveryoneRv; //热搜
    @BindView(R.id.ac_new_search_star_rv)
    RecyclerView mStarRv; //收藏
    @BindView(R.id.ac_new_search_hint_rv)
    RecyclerView mSearchHintRv; //联想
    @BindView(R.id.ac_new_search_b_lin)
    LinearLayout mBLin;
    @BindView(R.id.ac_new_search_top_tv)
    TextView mSearchTv;
    @BindView(R.id.ac_new_search_delete_iv)
    ImageView mDeleteIv;
    @BindView(R.id.ac_new_search_record_rv)
    RecyclerView mRecordRv;
    @BindView(R.id.ac_new_search_clear_record_tv)
    TextView mClearRecordTv; //清空历史记录

    /**
     * Created once by refreshRecordList and reused after that. clearRecords calls it without a
     * null check; that holds because the clear label it hangs off is only made visible inside
     * refreshRecordList, which creates the adapter in the same call.
     */
    SearchRecordAdapter recordAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_new_search;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * Runs from onResume, so every return to this screen rebuilds the site, popular and favorite
     * lists and refreshes the history. If the preference is missing or empty, it shows a toast and
     * leaves every list as it was. The stored value holds two sections joined by "%%%". For
     * example, "[{...}]%%%a,b" gives the JSON "[{...}]" as parts[0] and "a,b" as parts[1].
     */
    public void loadSearchData(){
        String data = PrefsUtil.getStringOrDefault("search_data_new_list", null);
        if(StringUtils.isEmpty(data)){
            ToastUtils.showShortToast(this, "搜索功能暂时不可用");
            return;
        }
        String[] parts = data.split("%%%");

        showSearchData(parts[0]);
        showEveryoneList(parts[1]);
        showStarList();
        refreshRecordList();

    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {
        //返回按钮
        findViewById(R.id.ac_new_search_back_top_iv).setOnClickListener(this::onBackClick);

        //edit
        mEdit.addTextChangedListener(textWatcher);

        //search tv
        mSearchTv.setOnClickListener(this::onSearchClick);

        //hint key
        mEdit.setOnKeyListener(this::onHintKey);

        //delete
        mDeleteIv.setOnClickListener(this::onDeleteClick);

        //清空历史记录
        mClearRecordTv.setOnClickListener(this::onClearRecordClick);

    }

    /**
     * Null means the next non-empty text builds a new adapter and layout manager; otherwise only
     * the keyword is replaced. Every path that hides the suggestion list sets it back to null.
     */
    PopSearchAdapter popAdapter;

    /**搜索联想*/
    public void showSearchHint(final String keyword){
        // The first keystroke after a reset creates and attaches the adapter. Later keystrokes
        // reuse it and only pass it the new keyword.
        if(popAdapter == null){
            popAdapter = new PopSearchAdapter(keyword, this);
            mSearchHintRv.setLayoutManager(new LinearLayoutManager(this));
            mSearchHintRv.setAdapter(popAdapter);
        }
        else {
            popAdapter.setKeyword(keyword);
        }
    }

    /**
     * Only onTextChanged changes the screen; the other two callbacks just print the current text
     * to standard output.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            System.out.println("-2-beforeTextChanged-->"+mEdit.getText().toString()+"<--");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s == null){
                return ;
            }
            // Non-empty text switches to suggestion mode: the suggestion list and the delete icon
            // are shown, and the bottom panel is hidden. Empty text restores the idle layout.
            if(s.length() > 0){
                mSearchHintRv.setVisibility(View.VISIBLE);
                mBLin.setVisibility(View.GONE);
                showSearchHint(s.toString());
                mDeleteIv.setVisibility(View.VISIBLE);
            }
            else {
                mBLin.setVisibility(View.VISIBLE);
                mDeleteIv.setVisibility(View.GONE);
                mSearchHintRv.setVisibility(View.GONE);
                // Dropping the adapter makes the next typed character go through the creation
                // branch of showSearchHint again.
                popAdapter = null;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            System.out.println("-3-afterTextChanged-->"+mEdit.getText().toString()+"<--");
        }
    };

    /**
     * With suggestions showing, a tap only returns to the idle layout; a tap in the idle layout
     * closes the activity. Setting the text to "" also fires onTextChanged with empty text, which
     * repeats the same resets.
     */
    private void onBackClick(View v){
        if(mSearchHintRv.getVisibility() == View.VISIBLE){
            mBLin.setVisibility(View.VISIBLE);
            mDeleteIv.setVisibility(View.GONE);
            mSearchHintRv.setVisibility(View.GONE);
            popAdapter = null;
            mEdit.setText("");
        }
        else {
            finish();
        }

    }

    /**
     * Blank input is ignored. Otherwise it logs an analytics event and saves the raw text to
     * history. It then opens the browser with the text percent-encoded by Uri.encode, so "a b"
     * becomes "a%20b" in the word parameter.
     */
    private void onSearchClick(View v){
        if(StringUtils.isEmpty(mEdit.getText().toString())){
            return ;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "");
        StatService.onEvent(this, "open_new_search_s", "", 1, map);
        SearchRecordDao.getInstance().insert(mEdit.getText().toString());
        BrowserAct.launch(this,
                "https://m.baidu.com/s?from=2001a&bd_page_type=1&word=" + Uri.encode(mEdit.getText().toString()),
                "");
    }

    /**
     * Acts on Enter only for ACTION_DOWN, so the key-up event does not launch a second time. It
     * always returns false, so the event is not consumed. Unlike the search label, it appends "
     * magnet" to the query before encoding, while the history still stores the text without it.
     */
    private boolean onHintKey(View v, int keyCode, KeyEvent event){
        // 只在按下时处理，避免抬起时重复跳转
        if(keyCode== KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
            if(StringUtils.isEmpty(mEdit.getText().toString())){
                return false;
            }
            //隐藏软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard using the window token of the currently focused view before
            // leaving the screen.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            //跳转
            Map<String, String> map = new HashMap<String, String>();
            map.put("type", "");
            StatService.onEvent(this, "open_new_search_s", "", 1, map);
            SearchRecordDao.getInstance().insert(mEdit.getText().toString());
            BrowserAct.launch(
                    this,
                    "https://m.baidu.com/s?from=2001a&bd_page_type=1&word=" + Uri.encode(mEdit.getText().toString() + " magnet"),
                    "");
        }
        return false;
    }

    private void onDeleteClick(View v){
        mEdit.setText("");

    }

    private void onClearRecordClick(View v){
        // Records are only cleared from the dialog's confirm callback; dismissing the dialog
        // leaves the history untouched.
        DialogFactory.createDialog(this, true, false, "", "", "", () -> clearRecords()).show();


    }

    /**
     * Empties the database table and hands the adapter an empty list, so the visible history
     * clears without running a new query.
     */
    private void clearRecords(){
        mClearRecordTv.setVisibility(View.GONE);
        SearchRecordDao.getInstance().clearAll();
        recordAdapter.updateRecords(new ArrayList<SearchRecordInfo>());
    }


    @Override
    public void loadData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here makes a query saved just before opening BrowserAct appear in the history
        // once the user comes back.
        loadSearchData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the bottom panel is hidden (suggestion mode), Back resets to the idle layout and
        // returns true to consume the key. Any other key, or Back in the idle layout, gets the
        // default handling.
        if(keyCode== KeyEvent.KEYCODE_BACK && mBLin.getVisibility()==View.GONE){
            mEdit.setText("");
            mBLin.setVisibility(View.VISIBLE);
            mDeleteIv.setVisibility(View.GONE);
            mSearchHintRv.setVisibility(View.GONE);
            popAdapter = null;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**搜索网站*/
    private void showSearchData(String data){
        // Parses the first section as a JSON array of NewWebSite with the shared Gson instance.
        // Each call installs a new adapter and a new horizontal layout manager in place of the old
        // ones.
        Type type = new TypeToken<List<NewWebSite>>(){}.getType();
        List<NewWebSite> list = RegexUtil.gson.fromJson(data, type);

        SearchDataAdapter dataAdapter = new SearchDataAdapter(list, this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mSearchRv.setLayoutManager(manager);
        mSearchRv.setAdapter(dataAdapter);
    }

    /**大家都在搜*/
    private void showEveryoneList(String data){
        // Splits on commas without trimming, and String.split keeps empty pieces between commas.
        // For example, "a,,b" gives "a", "" and "b", and "a, b" gives "a" and " b".
        String[] words = data.split(",");
        List<String> resultList = new ArrayList<>();
        for(String item : words){
            resultList.add(item);
        }
        SearchEveryoneAdapter everyoneAdapter = new SearchEveryoneAdapter(resultList, this);
        LinearLayoutManager eveManager = new LinearLayoutManager(this);
        eveManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mEveryoneRv.setLayoutManager(eveManager);
        mEveryoneRv.setAdapter(everyoneAdapter);
    }

    /**收藏*/
    private void showStarList(){
        List<BrowserStarInfo> starList = BrowserStarDao.getInstance().queryAll();
        // With no favorites it returns early, so any favorites adapter set by an earlier call
        // stays on screen.
        if(starList == null || starList.isEmpty()){
            return ;
        }
        SearchStarAdapter starAdapter = new SearchStarAdapter(starList, this);
        LinearLayoutManager starManager = new LinearLayoutManager(this);
        starManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mStarRv.setLayoutManager(starManager);
        mStarRv.setAdapter(starAdapter);
    }

    /**刷新搜索历史*/
    private void refreshRecordList(){
        // The clear label starts hidden and is shown only when the query returns a non-empty list.
        // A null result is replaced by an empty list, so the adapter never receives null.
        mClearRecordTv.setVisibility(View.GONE);
        List<SearchRecordInfo> list = SearchRecordDao.getInstance().queryAll();
        if(list != null && ! list.isEmpty()){
            mClearRecordTv.setVisibility(View.VISIBLE);
        }
        else {
            list = new ArrayList<>();
        }
        // Only the first call attaches an adapter; later calls just pass the new list to
        // updateRecords.
        if(recordAdapter == null) {
            recordAdapter = new SearchRecordAdapter(list, this);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            mRecordRv.setLayoutManager(manager);
            mRecordRv.setAdapter(recordAdapter);
        }
        else {
            recordAdapter.updateRecords(list);
        }
    }

}
