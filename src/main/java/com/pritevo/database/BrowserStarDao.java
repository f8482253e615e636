/*
 * Stores bookmarked websites in the bt_browser_star table through one shared DBConnect, offering
 * insert, list and delete by id.
 */
package com.pritevo.database;

import android.database.Cursor;

import bt.xh.com.pritevo.db.base.DBConnect;
import bt.xh.com.pritevo.model.BrowserStarInfo;

import java.util.ArrayList;
import java.util.List;

public class BrowserStarDao {

    /**
     * Built eagerly at class load; the constructor sets the static dbConnect, which keeps that
     * value because dbConnect has no initializer of its own to run afterwards.
     */
    private static BrowserStarDao instance = new BrowserStarDao();
    private static DBConnect dbConnect  ;

    private BrowserStarDao(){
        dbConnect = DBConnect.getInstance() ;
    }

    public static BrowserStarDao getInstance() {
        return instance;
    }

    /**
     * Both values pass through String.valueOf, so a null name or url is stored as the text "null";
     * any failure is printed and swallowed.
     */
    public void insert(String website_name,String website_url){
        String sql = "insert into bt_browser_star (website_name,website_url) values " +
                "(?,?)";
        try {
            dbConnect.getWritableDatabase().execSQL(sql, new Object[]{String.valueOf(website_name), String.valueOf(website_url)});
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Maps every row to a BrowserStarInfo; returns null if the cursor is null, and on an exception
     * returns the rows read so far, closing the cursor either way.
     */
    public List<BrowserStarInfo> queryAll(){
        List<BrowserStarInfo> list = new ArrayList<>() ;
        Cursor cursor = null;
        String sql = "select * from bt_browser_star" ;
        try {
            cursor = dbConnect.getReadableDatabase().rawQuery(sql,null) ;
            if (cursor == null){
                return null ;
            }
            while (cursor.moveToNext()){
                BrowserStarInfo bsi = new BrowserStarInfo() ;
                bsi.setId(cursor.getInt(cursor.getColumnIndex("id"))) ;
                bsi.setWebsiteName(cursor.getString(cursor.getColumnIndex("website_name"))) ;
                bsi.setWebsiteUrl(cursor.getString(cursor.getColumnIndex("website_url"))) ;
                list.add(bsi) ;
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

    /**
     * Unlike insert, errors here are not caught and reach the caller.
     */
    public void delete(int id){
        String sql = "DELETE FROM bt_browser_star where id =" + id ;
        dbConnect.getWritableDatabase().execSQL(sql);
    }

}
