/*
 * Stores torrent download tasks in the bt_download_info table through a shared DBConnect and reads
 * them back as AddTaskInfo objects. A row is matched by its save path and torrent path.
 * saveTaskInfo inserts a new row with state 1, or, if a state-1 row already matches, only rewrites
 * that row's task_id. setTaskFinished moves a row to state 2, and resetTaskState moves matching
 * state-1 rows to 0 and also removes the task's bt_download_state row through DownloadStateDao.
 * Only saveTaskInfo, setTaskFinished and updateTaskId synchronize on the single instance; the
 * other methods do not.
 */
package com.pritevo.database;

import android.database.Cursor;

import bt.xh.com.pritevo.db.base.DBConnect;
import bt.xh.com.pritevo.model.AddTaskInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadInfoDao {
    private static DBConnect dbConnect;
    /**
     * Created eagerly when the class loads. The private constructor assigns the static dbConnect,
     * so DBConnect.getInstance() must already work when this class is first touched.
     */
    private static DownloadInfoDao instance = new DownloadInfoDao();
    private DownloadInfoDao() {
        dbConnect = DBConnect.getInstance();
    }

    public static DownloadInfoDao getInstance() {
        return instance;
    }

    public synchronized void saveTaskInfo(AddTaskInfo taskInfo) {
        Cursor cursor = null;
        try {
            String querySql = "select id from bt_download_info where file_save_path = ?"
                    + " and torrent_path = ?"
                    + " and state = 1";
            // String.valueOf binds a null path as the text "null", so a null path only matches
            // rows stored with that text.
            cursor = dbConnect.getReadableDatabase().rawQuery(querySql, new String[]{
                    String.valueOf(taskInfo.getFileSavePath()), String.valueOf(taskInfo.getTorrentPath())});
            // Only the first matching state-1 row is used; any further matches are left as they
            // are.
            if (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                // The existing row keeps its paths and deselect_indexs; only the task_id changes,
                // so a re-added task does not create a duplicate row.
                String sql = "UPDATE bt_download_info SET task_id = " + taskInfo.getTaskId() + " WHERE id = " + id;
                dbConnect.getWritableDatabase().execSQL(sql);
            } else {
                // Each index is followed by a comma, so {2, 5} becomes "2,5," and an empty array
                // becomes an empty string.
                int [] deselectIndexs = taskInfo.getDeselectIndexs();
                // deselected file indexes are stored as "1,2,3,"
                String indexsStr = "";
                for(int i=0;i<deselectIndexs.length;i++){
                    indexsStr+=deselectIndexs[i]+",";
                }
                // The task id is concatenated into the SQL, the two paths are bound as parameters,
                // and the index string is placed inside the quoted literal; new rows always start
                // in state 1.
                String insertSQL = "insert into bt_download_info (task_id,file_save_path,torrent_path,deselect_indexs,state) values (" + taskInfo.getTaskId() + ",?,?,'";
                insertSQL+=indexsStr+"',1)";
                dbConnect.getWritableDatabase().execSQL(insertSQL, new Object[]{
                        String.valueOf(taskInfo.getFileSavePath()), String.valueOf(taskInfo.getTorrentPath())});
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so the caller cannot tell whether the row was
            // written.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public synchronized void setTaskFinished(int id){
        // No try block here, unlike updateTaskId, so a database error reaches the caller.
        String sql = "UPDATE bt_download_info SET state = 2 WHERE id = " + id;
        dbConnect.getWritableDatabase().execSQL(sql);
    }

    public synchronized void updateTaskId(AddTaskInfo taskInfo){
        try {
            // The row is chosen by taskInfo.getId(), not by paths, so the AddTaskInfo must already
            // carry the row id, for example one returned by getTaskInfoById.
            String sql = "UPDATE bt_download_info SET task_id = " + taskInfo.getTaskId() + " WHERE id = " + taskInfo.getId();
            dbConnect.getWritableDatabase().execSQL(sql);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    public int findActiveId(AddTaskInfo taskInfo){
        // 0 is returned both when no state-1 row matches the two paths and when the query throws.
        int id = 0;
        Cursor cursor = null;
        try {
            String querySql = "select id from bt_download_info where file_save_path = ?"
                    + " and torrent_path = ?"
                    + " and state = 1";

            cursor = dbConnect.getReadableDatabase().rawQuery(querySql, new String[]{
                    String.valueOf(taskInfo.getFileSavePath()), String.valueOf(taskInfo.getTorrentPath())});
            if (cursor.moveToNext()) {
                id = cursor.getInt(cursor.getColumnIndex("id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }
    
    public AddTaskInfo getTaskInfoById(int id){
        Cursor cursor = null;
        // When no row has this id, an AddTaskInfo with default fields is returned rather than
        // null; null comes back only if rawQuery itself returns null.
        AddTaskInfo taskInfo = new AddTaskInfo();
        try {
            String querySql = "select * from bt_download_info where id = " + id;
            cursor = dbConnect.getReadableDatabase().rawQuery(querySql, null);
            if (cursor == null) {
                return null;
            }
            // Every row read overwrites the same object, so if several rows matched, the last one
            // would win.
            while (cursor.moveToNext()) {
                taskInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
                taskInfo.setTaskId(cursor.getLong(cursor.getColumnIndex("task_id")));
                taskInfo.setTorrentPath(cursor.getString(cursor.getColumnIndex("torrent_path")));
                taskInfo.setFileSavePath(cursor.getString(cursor.getColumnIndex("file_save_path")));
                taskInfo.setDeselectIndexs(cursor.getString(cursor.getColumnIndex("deselect_indexs")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return taskInfo;
    }
    
    public AddTaskInfo findByIdAndState(int id,int state){
        Cursor cursor = null;
        AddTaskInfo taskInfo = new AddTaskInfo();
        try {
            // Same mapping as getTaskInfoById, but a row whose state differs also yields the
            // default-filled object.
            String querySql = "select * from bt_download_info where id = " + id+" and state = "+state;
            cursor = dbConnect.getReadableDatabase().rawQuery(querySql, null);
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                taskInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
                taskInfo.setTaskId(cursor.getLong(cursor.getColumnIndex("task_id")));
                taskInfo.setTorrentPath(cursor.getString(cursor.getColumnIndex("torrent_path")));
                taskInfo.setFileSavePath(cursor.getString(cursor.getColumnIndex("file_save_path")));
                taskInfo.setDeselectIndexs(cursor.getString(cursor.getColumnIndex("deselect_indexs")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return taskInfo;
    }

    public void resetTaskState(AddTaskInfo taskInfo){
        // Placeholders are bound in order torrent_path, then file_save_path, matching the argument
        // array below.
        String sql = "UPDATE  bt_download_info SET state = 0"+
                " WHERE torrent_path = ?"+
                " and file_save_path = ?"+
                " and state = 1";
        dbConnect.getWritableDatabase().execSQL(sql, new Object[]{
                String.valueOf(taskInfo.getTorrentPath()), String.valueOf(taskInfo.getFileSavePath())});
        //delete download state
        DownloadStateDao.getInstance().deleteDownloadState(taskInfo.getId());

    }

    public List<AddTaskInfo> getTasksByState(int state){
        Cursor cursor = null;
        // Stays null until the first row arrives, so no matching rows gives null rather than an
        // empty list.
        List<AddTaskInfo> infoList = null;
        try {
            String querySql = "select * from bt_download_info where state = "+state;
            cursor = dbConnect.getReadableDatabase().rawQuery(querySql, null);
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                if(infoList == null) {
                    infoList = new ArrayList<>();
                }
                AddTaskInfo taskInfo = new AddTaskInfo();
                taskInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
                taskInfo.setTaskId(cursor.getLong(cursor.getColumnIndex("task_id")));
                taskInfo.setTorrentPath(cursor.getString(cursor.getColumnIndex("torrent_path")));
                taskInfo.setFileSavePath(cursor.getString(cursor.getColumnIndex("file_save_path")));
                taskInfo.setDeselectIndexs(cursor.getString(cursor.getColumnIndex("deselect_indexs")));
                infoList.add(taskInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // If a row fails part-way, the exception is swallowed and the rows collected so far are
        // returned.
        return infoList;
    }


    public List<AddTaskInfo> getAllTasks(){
        Cursor cursor = null;
        // Returns every row whatever its state, with the same null-when-empty rule as
        // getTasksByState.
        List<AddTaskInfo> infoList = null;
        try {
            String querySql = "select * from bt_download_info";
            cursor = dbConnect.getReadableDatabase().rawQuery(querySql, null);
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                if(infoList == null) {
                    infoList = new ArrayList<>();
                }
                AddTaskInfo taskInfo = new AddTaskInfo();
                taskInfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
                taskInfo.setTaskId(cursor.getLong(cursor.getColumnIndex("task_id")));
                taskInfo.setTorrentPath(cursor.getString(cursor.getColumnIndex("torrent_path")));
                taskInfo.setFileSavePath(cursor.getString(cursor.getColumnIndex("file_save_path")));
                taskInfo.setDeselectIndexs(cursor.getString(cursor.getColumnIndex("deselect_indexs")));
                infoList.add(taskInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return infoList;
    }
    
    public boolean hasActiveTorrent(String saveTorrentPath){
        boolean exists = false;
        Cursor cursor = null;
        try {
            String querySql = "select id from bt_download_info where torrent_path = ? and state = 1";
            cursor = dbConnect.getReadableDatabase().rawQuery(querySql, new String[]{String.valueOf(saveTorrentPath)});
            if (cursor == null) {
                return false;
            }
            // The loop breaks on its first pass, so it works as a single check for at least one
            // state-1 row with this torrent path.
            while (cursor.moveToNext()) {
                exists = true;
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }
    
}
