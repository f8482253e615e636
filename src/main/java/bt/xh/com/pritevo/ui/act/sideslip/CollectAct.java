/*
 * Shows saved collection entries from the local database in a vertical list. A tap opens an entry
 * as a new download task, or in edit mode selects entries for deletion. onCreate runs initViews,
 * then initData, then initListeners, and initListeners needs the adapter that initData creates.
 * The collects list is read and changed by the item click handler and deleteSelected. Changes to
 * it are pushed to the screen with notifyDataSetChanged. editMode decides whether a tap toggles
 * selection or opens the task page.
 */
package bt.xh.com.pritevo.ui.act.sideslip;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.db.CollectDao;
import bt.xh.com.pritevo.db.DbHelper;
import bt.xh.com.pritevo.adapter.BtCollectAdapter;
import bt.xh.com.pritevo.common.util.DialogFactory;
import bt.xh.com.pritevo.common.util.ToastUtils;
import bt.xh.com.pritevo.model.BtCollect;
import bt.xh.com.pritevo.ui.act.download.AddTaskAct;
import bt.xh.com.pritevo.ui.act.download.OldAddTaskAct;

import java.util.Iterator;
import java.util.List;

public class CollectAct extends AppCompatActivity {
    RecyclerView recyclerView;
    TextView editorTv;
    Button selectBtn, deleteBtn;
    ImageView menuIv;
    TextView titleTv;
    TextView nullTv;
    LinearLayout emptyLayout;
    DbHelper dbHelper;
    CollectDao collectDao;
    BtCollectAdapter adapter;
    List<BtCollect> collects;
    /**
     * Flipped by the edit control; while true, item taps toggle selection instead of opening a
     * task.
     */
    private boolean editMode = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_collect);
        super.onCreate(savedInstanceState);
        // initData must run before initListeners, because initListeners registers the item click
        // on the adapter built in initData.
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.collect_rv);
        editorTv = findViewById(R.id.editor_Tv);
        deleteBtn = findViewById(R.id.delete_btn);
        selectBtn = findViewById(R.id.select_btn);
        menuIv = findViewById(R.id.ac_main_menu_iv);
        titleTv = findViewById(R.id.general_title_tv);
        nullTv = findViewById(R.id.collect_tv_null);
        emptyLayout = findViewById(R.id.collect_lin);
    }

    private void initData() {
        dbHelper = new DbHelper(this, "database", null, 1);
        collectDao = new CollectDao();
        // queryAll may give null or an empty list. In both cases the empty text is shown, the list
        // container is hidden and the RecyclerView is left unconfigured. An adapter is still built
        // so initListeners can attach to it.
        collects = collectDao.queryAll(dbHelper);
        adapter = new BtCollectAdapter(this, collects);
        if (collects == null || collects.size() == 0) {
            nullTv.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            // create linear layout manager
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            // set layout direction(vertical easy for usage)
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            //设置item增删动画
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            //设置布局管理器
            recyclerView.setLayoutManager(linearLayoutManager);
            //设置adapter
            recyclerView.setAdapter(adapter);
        }
    }

    private void initListeners() {
        menuIv.setOnClickListener(this::onBackClick);
        titleTv.setText("收藏");
        OnActionClickListener listener = new OnActionClickListener();
        editorTv.setOnClickListener(listener);
        deleteBtn.setOnClickListener(listener);
        selectBtn.setOnClickListener(listener);
        adapter.setOnItemClickListener(this::onItemClick);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onItemClick(int position) {
        // In edit mode a tap flips the tapped entry's selected flag and redraws the whole list.
        if (editMode) {
            if (collects.get(position).isSelect()) {
                collects.get(position).setSelect(false);
            } else {
                collects.get(position).setSelect(true);
            }
            adapter.notifyDataSetChanged();
        } else {
            // falls back to the old add-task page if the new one fails
            try {
                BtCollect collect = collects.get(position);
                String path = collect.getPath();
                // Splits the stored path at its last slash: for "/sdcard/a/b.torrent", filePath is
                // "/sdcard/a" and fileName is "b.torrent". A path with no slash makes lastIndexOf
                // return -1, and substring(0, -1) throws.
                String filePath = path.substring(0, path.lastIndexOf("/"));
                String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
                Intent intent = new Intent(this, AddTaskAct.class);
                intent.putExtra("filePath", filePath);
                intent.putExtra("fileName", fileName);
                startActivity(intent);
            } catch (Exception e) {
                // Any exception from the block above, including one from startActivity, lands
                // here. This branch repeats the same split and opens OldAddTaskAct with the same
                // two extras.
                BtCollect collect = collects.get(position);
                String path = collect.getPath();
                String filePath = path.substring(0, path.lastIndexOf("/"));
                String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());
                Intent intent = new Intent(this, OldAddTaskAct.class);
                intent.putExtra("filePath", filePath);
                intent.putExtra("fileName", fileName);
                startActivity(intent);

            }
        }
    }

    /**
     * One handler for the select, delete and edit controls, dispatching on the clicked view's id.
     */
    class OnActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.select_btn:
                    // The button label holds the state. While it reads "全选" (select all), a click
                    // selects every entry and sets the label to "反选" (invert). Otherwise
                    // toggleSelection runs and the label is set back.
                    if (selectBtn.getText().equals("全选")) {
                        adapter.selectAll();
                        selectBtn.setText("反选");
                    } else {
                        adapter.toggleSelection();
                        selectBtn.setText("全选");
                    }
                    break;
                case R.id.delete_btn:
                    // Deletion runs only after the confirm dialog is accepted; with nothing
                    // selected, a toast asks the user to pick entries.
                    if (adapter.hasSelection()) {
                        DialogFactory.createConfirmDialog(CollectAct.this,
                                "是否确定删除?", this::deleteSelected).show();
                    } else {
                        ToastUtils.showShortToast(CollectAct.this, "请选择您需要删除的选项");
                    }
                    break;
                case R.id.editor_Tv:
                    // editMode and the label flip together. Leaving edit mode also resets the
                    // select label to "全选" and clears all selections, so the next edit session
                    // starts unselected.
                    editMode = !editMode;
                    adapter.setSelectionMode(editMode);
                    if (editorTv.getText().equals("编辑")) {
                        editorTv.setText("取消");
                        deleteBtn.setVisibility(View.VISIBLE);
                        selectBtn.setVisibility(View.VISIBLE);
                    } else {
                        editorTv.setText("编辑");
                        deleteBtn.setVisibility(View.GONE);
                        selectBtn.setVisibility(View.GONE);
                        selectBtn.setText("全选");
                        adapter.clearSelection();
                    }
                    break;
            }
        }

        /**
         * Walks collects with an explicit iterator so entries can be removed during the loop
         * without a ConcurrentModificationException. Each selected entry is dropped from the list
         * and its row is deleted from the database by path.
         */
        private void deleteSelected() {
            Iterator<BtCollect> iterator = collects.iterator();
            while (iterator.hasNext()) {
                BtCollect next = iterator.next();
                if (next.isSelect()) {
                    iterator.remove();
                    collectDao.deleteByPath(next.getPath(), dbHelper);
                }
            }
            // When the last entry is gone, switches to the same empty view that initData shows for
            // an empty result.
            if (collects.size() == 0) {
                nullTv.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
