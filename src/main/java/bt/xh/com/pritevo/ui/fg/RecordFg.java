/*
 * Lists the download records kept when a task is deleted, read from RecordDao, with an edit mode
 * for selecting, selecting all, inverting and deleting rows. The list reloads on each resume while
 * visible and each time the fragment is shown again. Selection is the select flag on each
 * RecordInfo, and the host drives edit mode and deletion through the public methods.
 */
package bt.xh.com.pritevo.ui.fg;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bt.xh.com.pritevo.R;
import bt.xh.com.pritevo.model.RecordInfo;
import bt.xh.com.pritevo.ui.adapter.DlRecordAdapter;

import com.pritevo.database.RecordDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录页面：删除下载任务时保留的记录
 */
public class RecordFg extends Fragment {

    private RecyclerView mRecordRv;
    private DlRecordAdapter adapter;
    private List<RecordInfo> records = new ArrayList<>();
    private boolean editMode = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_record, container, false);
        mRecordRv = view.findViewById(R.id.fg_record_rv);
        adapter = new DlRecordAdapter(records, getActivity());
        // Taps only matter in edit mode, where they flip that record's select flag and redraw the
        // list.
        adapter.itemClickListener = this::onItemClick;
        mRecordRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecordRv.setAdapter(adapter);
        return view;
    }

    /**
     * In edit mode a tap on the row toggles its selection.
     */
    private void onItemClick(int position) {
        if (editMode) {
            RecordInfo recordInfo = records.get(position);
            recordInfo.setSelect(!recordInfo.isSelect());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment still gets onResume, so the reload waits until onHiddenChanged shows
        // it.
        if (!isHidden()) {
            loadRecords();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadRecords();
        }
    }

    private void loadRecords() {
        // Either caller can run before onCreateView has made the adapter.
        if (adapter == null) {
            return;
        }
        List<RecordInfo> list = RecordDao.getInstance().queryAll();
        // A null query result becomes an empty list for the adapter.
        adapter.setRecords(list == null ? new ArrayList<>() : list);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        adapter.setEditMode(editMode);
    }

    public void clearSelection() {
        adapter.clearSelection();
    }

    public List<Integer> getSelectedIds() {
        return adapter.getSelectedIds();
    }

    public void deleteSelected() {
        // Only database rows are deleted here; no download task or file is touched.
        for (RecordInfo recordInfo : records) {
            if (recordInfo.isSelect()) {
                RecordDao.getInstance().delete(recordInfo);
            }
        }
        // Reloads from the database so deleted rows vanish and the remaining ones start
        // unselected.
        loadRecords();
    }

    /**
     * True when at least one row is selected.
     */
    public boolean hasSelection() {
        // Returns false before the view exists instead of failing on a null adapter.
        return adapter != null && adapter.hasSelection();
    }

    public void selectAll() {
        adapter.selectAll();
    }

    /**
     * 反选
     */
    public void invertSelection() {
        adapter.toggleSelection();
    }
}
