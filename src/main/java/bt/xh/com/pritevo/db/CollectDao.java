/*
 * Reads and writes the bt_collect table through a DbHelper passed into each call. The path column
 * acts as the key: save updates the row whose path matches and inserts a new row when none does.
 * Errors are swallowed and reported as an empty or partial list or as a status code.
 */
package bt.xh.com.pritevo.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import bt.xh.com.pritevo.model.BtCollect;

import java.util.ArrayList;
import java.util.List;

public class CollectDao {
    /**
     * If an exception occurs while reading, it returns the rows read so far; the finally block
     * closes the cursor in every case.
     */
    public List<BtCollect> queryAll(DbHelper dbHelper){
        List<BtCollect> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase sdb = dbHelper.getReadableDatabase();
            String sql = "select * from bt_collect";
            cursor = sdb.rawQuery(sql,null);
            BtCollect btCollect = null;
            while (cursor.moveToNext()){
                btCollect = new BtCollect();
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String path = cursor.getString(cursor.getColumnIndex("path"));
                String time = cursor.getString(cursor.getColumnIndex("time"));
                String remark = cursor.getString(cursor.getColumnIndex("remark"));
                btCollect.setId(id);
                btCollect.setPath(path);
                btCollect.setTime(time);
                btCollect.setRemark(remark);
                list.add(btCollect);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;

    }

    /**
     * Returns 0 after an insert, 1 after an update and -1 on error; for example, saving path "/a"
     * twice gives 0 and then 1. The update sets path to the same value it matches on, so only time
     * and remark change.
     */
    public int save(BtCollect btCollect,DbHelper dbHelper) {
        // null values are stored as the text "null"
        String path = String.valueOf(btCollect.getPath());
        String remark = String.valueOf(btCollect.getRemark());
        String time = String.valueOf(btCollect.getTime());
        String sql = "select id from bt_collect where path = ?";
        String inSql = "insert into bt_collect (path,remark,time)values(?,?,?)";
        String upSql = "update bt_collect set path = ?,time = ?,remark = ? where path = ?";
        try{
            SQLiteDatabase rdb = dbHelper.getReadableDatabase();
            Cursor cursor = rdb.rawQuery(sql,new String[]{path});
            boolean found = cursor.moveToNext();
            cursor.close();
            if(found){
                dbHelper.getWritableDatabase().execSQL(upSql, new Object[]{path, time, remark, path});
                return 1;//update success
            }else {
                dbHelper.getWritableDatabase().execSQL(inSql, new Object[]{path, remark, time});
                return 0;//insert success
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;// error

    }
    /**
     * Returns 1 whenever the statement runs, even if no row matched, and 0 only on an exception; a
     * null path is matched as the text "null".
     */
    public int deleteByPath(String path,DbHelper dbHelper){
        String dsql = "delete from bt_collect where path = ?";
        try {
            dbHelper.getWritableDatabase().execSQL(dsql, new Object[]{String.valueOf(path)});
            return 1;
        }catch (Exception e){
            return 0;
        }
    }
}
