/*
 * Keeps download records in bt_download_record with the same save, delete and list shape as the
 * completed-downloads store, but without its minimum-size filter.
 */
package com.pritevo.database;

import android.database.Cursor;

import bt.xh.com.pritevo.db.base.DBConnect;
import bt.xh.com.pritevo.model.RecordInfo;

import java.util.ArrayList;
import java.util.List;

public class RecordDao {

    /**
     * Built eagerly at class load; dbConnect keeps the constructor's value because it has no
     * initializer of its own.
     */
    private static RecordDao instance = new RecordDao() ;
    private static DBConnect dbConnect;

    private RecordDao() {
        dbConnect = DBConnect.getInstance() ;
    }

    public static RecordDao getInstance() {
        return instance;
    }

    /**
     * 保存之前先判新表是已存在是否相同的数据
     * @param r
     */
    public void save(RecordInfo r) {
        // Inserts only when no row has the same file name and file size, so a repeated save does
        // nothing; any failure in the lookup or insert is printed and dropped.
        String sql = "insert into bt_download_record (file_name,file_size,end_time,addtask_id) values " +
                "(?,?,?,?)";

        Cursor cursor = null ;
        String querySql = "select id from bt_download_record where file_name = ? and file_size = ?" ;
        try {
            cursor = dbConnect.getReadableDatabase().rawQuery(querySql,new String[]{String.valueOf(r.getFileName()), String.valueOf(r.getFileSize())});
            if (cursor.moveToNext()){
                // 表示有相同数据，无需保存
            }else {
                // Name, size and end time go through String.valueOf, so null becomes the text
                // "null"; addtask_id is bound unchanged.
                dbConnect.getWritableDatabase().execSQL(sql, new Object[]{String.valueOf(r.getFileName()), String.valueOf(r.getFileSize()), String.valueOf(r.getEndTime()), r.getAddTaskId()});
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }

    }

    /**
     * Deletes by the record's id; errors are not caught here.
     */
    public void delete(RecordInfo r){
        String sql = "DELETE FROM bt_download_record where id =" + r.getId() ;
        dbConnect.getWritableDatabase().execSQL(sql);
    }

    /**
     * Returns all rows mapped to RecordInfo, null if the cursor is null, or the rows read before
     * any exception.
     */
    public List<RecordInfo> queryAll(){
        List<RecordInfo> list = new ArrayList<>() ;
        Cursor cursor = null;
        String sql = "select * from bt_download_record" ;
        try {
            cursor = dbConnect.getReadableDatabase().rawQuery(sql,null) ;
            if (cursor == null){
                return null ;
            }
            while (cursor.moveToNext()){
                RecordInfo r = new RecordInfo() ;
                r.setId(cursor.getInt(cursor.getColumnIndex("id"))) ;
                r.setFileName(cursor.getString(cursor.getColumnIndex("file_name"))) ;
                r.setFileSize(cursor.getString(cursor.getColumnIndex("file_size"))) ;
                r.setEndTime(cursor.getString(cursor.getColumnIndex("end_time"))) ;
                r.setAddTaskId(cursor.getInt(cursor.getColumnIndex("addtask_id"))) ;
                list.add(r) ;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return list ;
    }
}
