/*
 * Records finished downloads in bt_download_complete, skipping tiny files and any entry whose name
 * and size already exist. Each row gets an id, used by delete, and carries an add-task id
 * alongside name, size and end time.
 */
package com.pritevo.database;

import android.database.Cursor;

import bt.xh.com.pritevo.db.base.DBConnect;
import bt.xh.com.pritevo.model.CompleteInfo;

import java.util.ArrayList;
import java.util.List;

public class CompleteDao {

    /**
     * Built eagerly at class load; dbConnect keeps the value set in the constructor because it has
     * no initializer that runs after this line.
     */
    private static CompleteDao instance = new CompleteDao() ;
    private static DBConnect dbConnect;

    private CompleteDao() {
        dbConnect = DBConnect.getInstance() ;
    }

    public static CompleteDao getInstance() {
        return instance;
    }

    /**
     * 保存之前先判新表是已存在是否相同的数据
     * @param ci
     */
    public void save(CompleteInfo ci) {
        // A size of exactly "< 1KB" is never saved; this check runs before the try, so a null size
        // throws to the caller.
        if (ci.getFileSize().equals("< 1KB")){
            return;
        }
        String sql = "insert into bt_download_complete (file_name,file_size,end_time,addtask_id) values " +
                "(?,?,?,?)";

        Cursor cursor = null ;
        String querySql = "select id from bt_download_complete where file_name = ? and file_size = ?" ;
        try {
            // Same name and size already present means no insert, e.g. saving "a.mp4" with "12MB"
            // twice leaves one row. String.valueOf turns a null name into the text "null" for both
            // the lookup and the insert.
            cursor = dbConnect.getReadableDatabase().rawQuery(querySql,new String[]{String.valueOf(ci.getFileName()), String.valueOf(ci.getFileSize())});
            if (cursor.moveToNext()){
                // 表示有相同数据，无需保存
            }else {
                // addtask_id is bound as its raw value while the other three become strings.
                dbConnect.getWritableDatabase().execSQL(sql, new Object[]{String.valueOf(ci.getFileName()), String.valueOf(ci.getFileSize()), String.valueOf(ci.getEndTime()), ci.getAddTaskId()});
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
    }

    public void delete(CompleteInfo info){
        String sql = "DELETE FROM bt_download_complete where id =" + info.getId() ;
        dbConnect.getWritableDatabase().execSQL(sql);
    }

    /**
     * Returns every row; null only when the cursor is null, and after an exception the rows mapped
     * before it.
     */
    public List<CompleteInfo> queryAll(){
        List<CompleteInfo> list = new ArrayList<>() ;
        Cursor cursor = null;
        String sql = "select * from bt_download_complete" ;
        try {
            cursor = dbConnect.getReadableDatabase().rawQuery(sql,null) ;
            if (cursor == null){
                return null ;
            }
            while (cursor.moveToNext()){
                CompleteInfo info = new CompleteInfo() ;
                info.setId(cursor.getInt(cursor.getColumnIndex("id"))) ;
                info.setFileName(cursor.getString(cursor.getColumnIndex("file_name"))) ;
                info.setFileSize(cursor.getString(cursor.getColumnIndex("file_size"))) ;
                info.setEndTime(cursor.getString(cursor.getColumnIndex("end_time"))) ;
                info.setAddTaskId(cursor.getInt(cursor.getColumnIndex("addtask_id"))) ;
                list.add(info) ;
            }
            return list ;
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
