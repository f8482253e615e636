/*
 * Keeps bt_download_state, which holds a download_state value for each bt_download_info row, keyed
 * by addtask_id. resetDownloadStates empties the table and adds a 0 state for every state-1 task
 * that DownloadInfoDao returns. saveDownloadState writes one value, updating or inserting as
 * needed. deleteDownloadState removes a row and is called by DownloadInfoDao.resetTaskState.
 */
package com.pritevo.database;

import android.database.Cursor;

import bt.xh.com.pritevo.db.base.DBConnect;
import bt.xh.com.pritevo.model.AddTaskInfo;

import java.util.List;

public class DownloadStateDao {
    private static DBConnect dbConnect;
    private static DownloadStateDao instance = new DownloadStateDao();
    private DownloadStateDao() {
        dbConnect = DBConnect.getInstance();
    }

    public static DownloadStateDao getInstance() {
        return instance;
    }


    public void resetDownloadStates(){
        try {
            // The delete runs first as its own statement; if a later insert fails, the table keeps
            // only the rows inserted before it.
            dbConnect.getWritableDatabase().execSQL("DELETE FROM bt_download_state");
            List<AddTaskInfo> tasks = DownloadInfoDao.getInstance().getTasksByState(1);
            // A null list means no state-1 tasks at all, so the table stays empty.
            if (tasks == null) {
                return;
            }
            for (AddTaskInfo task : tasks) {
                String insertSQL = "insert into bt_download_state (addtask_id,download_state) values (" + task.getId() + ", 0)";
                dbConnect.getWritableDatabase().execSQL(insertSQL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lookup and the write are separate statements. When any row exists for this addtaskId,
     * all of its rows are updated; otherwise one row is inserted.
     */
    public void saveDownloadState(int addtaskId, int downloadState) {
        Cursor cursor = null;
        try {
            String querySql = "select * from bt_download_state where addtask_id = " + addtaskId;
            cursor = dbConnect.getReadableDatabase().rawQuery(querySql, null);
            if (cursor.moveToNext()) {
                String sql = "UPDATE bt_download_state SET download_state = " + downloadState + " WHERE addtask_id = " + addtaskId;
                dbConnect.getWritableDatabase().execSQL(sql);
            } else {
                String insertSQL = "insert into bt_download_state (addtask_id,download_state) values (" + addtaskId + ", "+ downloadState+")";
                dbConnect.getWritableDatabase().execSQL(insertSQL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    public void deleteDownloadState(int addtaskId){
        // There is no try block, so a database error propagates, which also makes
        // DownloadInfoDao.resetTaskState fail.
        String sql = "DELETE FROM bt_download_state where addtask_id = " + addtaskId;
        dbConnect.getWritableDatabase().execSQL(sql);
    }
}
