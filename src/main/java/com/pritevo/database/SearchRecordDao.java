/*
 * Keeps the search history in bt_browser_record: add an entry, list all, delete one by id or clear
 * the table, through one shared DBConnect.
 */
package com.pritevo.database;

import android.database.Cursor;

import bt.xh.com.pritevo.db.base.DBConnect;
import bt.xh.com.pritevo.model.SearchRecordInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchRecordDao {

    /**
     * Built eagerly at class load; dbConnect keeps the constructor's value because it has no
     * initializer that runs afterwards.
     */
    private static SearchRecordDao instance = new SearchRecordDao();
    private static DBConnect dbConnect  ;

    private SearchRecordDao(){
        dbConnect = DBConnect.getInstance() ;
    }

    public static SearchRecordDao getInstance() {
        return instance;
    }

    /**
     * Stores one search string, duplicates included; null becomes the text "null", and failures
     * are printed and swallowed.
     */
    public void insert(String record_str){
        String sql = "insert into bt_browser_record (record_str) values " +
                "(?)";
        try {
            dbConnect.getWritableDatabase().execSQL(sql, new Object[]{String.valueOf(record_str)});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Lists every entry; null if the cursor is null, otherwise the rows read before any exception.
     */
    public List<SearchRecordInfo> queryAll(){
        List<SearchRecordInfo> list = new ArrayList<>() ;
        Cursor cursor = null;
        String sql = "select * from bt_browser_record" ;
        try {
            cursor = dbConnect.getReadableDatabase().rawQuery(sql,null) ;
            if (cursor == null){
                return null ;
            }
            while (cursor.moveToNext()){
                SearchRecordInfo sri = new SearchRecordInfo() ;
                sri.setId(cursor.getInt(cursor.getColumnIndex("id"))) ;
                sri.setRecord_str(cursor.getString(cursor.getColumnIndex("record_str"))) ;
                list.add(sri) ;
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

    public void delete(int id){
        String sql = "DELETE FROM bt_browser_record where id =" + id ;
        dbConnect.getWritableDatabase().execSQL(sql);
    }

    /**
     * Removes every row with no condition; like delete, errors reach the caller.
     */
    public void clearAll(){
        String sql = "DELETE FROM bt_browser_record" ;
        dbConnect.getWritableDatabase().execSQL(sql);
    }

}
