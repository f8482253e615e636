/*
 * Lists finished downloads from CompleteDao and supports an edit mode in which rows can be
 * selected, all selected, inverted or deleted. The list is reloaded from the database on every
 * resume while visible and every time the fragment is shown again. Selection state lives on each
 * CompleteInfo, and the hosting screen drives edit mode and deletion through the public methods.
 * Deleting can also remove the engine task and its files.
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
import bt.xh.com.pritevo.model.AddTaskInfo;
import bt.xh.com.pritevo.model.CompleteInfo;
import bt.xh.com.pritevo.ui.adapter.DlCompleteAdapter;

import com.pritevo.database.CompleteDao;
import com.pritevo.database.DownloadInfoDao;
import com.xunlei.downloadlib.XLTaskHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载完成页面
 */
public class CompleteFg extends Fragment {

    private RecyclerView mCompleteRv;
    private DlCompleteAdapter adapter;
    private List<CompleteInfo> items = new ArrayList<>();
    private boolean editMode = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_complete, container, false);
        mCompleteRv = view.findViewById(R.id.fg_complete_rv);
        adapter = new DlCompleteAdapter(items, getActivity());
        // A row tap does nothing outside edit mode. In edit mode it flips that row's select flag.
        adapter.itemClickListener = this::onItemClick;
        mCompleteRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        mCompleteRv.setAdapter(adapter);
        return view;
    }

    /**
     * In edit mode a tap on the row toggles its selection.
     */
    private void onItemClick(int position) {
        if (editMode) {
            CompleteInfo completeInfo = items.get(position);
            completeInfo.setSelect(!completeInfo.isSelect());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment is still resumed with its host, so it skips the reload until
        // onHiddenChanged shows it.
        if (!isHidden()) {
            loadItems();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadItems();
        }
    }

    private void loadItems() {
        // onResume or onHiddenChanged can run before onCreateView has built the adapter; there is
        // nothing to fill yet then.
        if (adapter == null) {
            return;
        }
        List<CompleteInfo> list = CompleteDao.getInstance().queryAll();
        // A null query result is shown as an empty list rather than passed on.
        adapter.setItems(list == null ? new ArrayList<>() : list);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        adapter.setEditMode(editMode);
    }

    public void clearSelection() {
        adapter.clearSelection();
    }

    public List<Integer> getSelectedIds() {
        return adapter.getSelectedTaskIds();
    }

    /**
     * Removes the selected rows. With keepFiles false the finished task is also deleted in the
     * engine with its save folder, as TaskUtil does for a download deleted with its files.
     */
    public void deleteSelected(boolean keepFiles) {
        for (CompleteInfo completeInfo : items) {
            if (completeInfo.isSelect()) {
                if (!keepFiles) {
                    // The finished row only keeps the id of its original task, so the task record
                    // is looked up to get the engine's task id and the save folder to delete.
                    AddTaskInfo addTaskInfo = DownloadInfoDao.getInstance().getTaskInfoById(completeInfo.getAddTaskId());
                    XLTaskHelper.getInstance().deleteTask(Long.valueOf(addTaskInfo.getTaskId()),
                            addTaskInfo.getFileSavePath());
                }
                // The row is removed from the database whether or not the files are kept.
                CompleteDao.getInstance().delete(completeInfo);
            }
        }
        // Reloads from the database so the list shows the rows that are left, with nothing
        // selected.
        loadItems();
    }

    /**
     * True when at least one row is selected.
     */
    public boolean hasSelection() {
        // Returns false while no view has been created, instead of failing on a null adapter.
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
