/*
 * Holds the SQL that creates the six tables of the local download and browser database, and runs
 * each statement against a given database. createTable finds the statements by reflection over
 * this class's declared fields, makes an instance to read them from, and executes them one by one.
 * Every statement uses "if not exists", so running them again leaves existing tables and their
 * rows untouched.
 */
package bt.xh.com.pritevo.db.base;

import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

public class CreateTableCommon {
    public static final String createSql = "create table if not exists bt_download_info (id integer primary key AUTOINCREMENT," +
            "task_id long,file_save_path varchar(200),torrent_path varchar(200),deselect_indexs varchar(50),state int)";
    public static final String createSql2 = "create table if not exists bt_download_state (id integer primary key AUTOINCREMENT," +
            "addtask_id int,download_state int)";
    public static final String createSql3 = "create table if not exists bt_download_record (id integer primary key AUTOINCREMENT," +
            "file_name varchar(100),file_size varchar(50),end_time varchar(100),addtask_id int)";
    public static final String createSql4 = "create table if not exists bt_download_complete (id integer primary key AUTOINCREMENT," +
            "file_name varchar(100),file_size varchar(50),end_time varchar(100),addtask_id int)";
    public static final String createSql5 = "create table if not exists bt_browser_star (id integer primary key AUTOINCREMENT," +
            "website_name varchar(200),website_url varchar(1000))";
    public static final String createSql6 = "create table if not exists bt_browser_record (id integer primary key AUTOINCREMENT," +
            "record_str varchar(200))";

    /**
     * Every declared field must be a String of SQL, because each one is cast and executed; a field
     * of another type throws and ends the loop. Statements run in the order getDeclaredFields
     * returns. Any exception is only printed, and the statements after the failing one are not
     * run.
     */
    public static void createTable(SQLiteDatabase db) {
        Class cls = CreateTableCommon.class;
        Field[] fields = cls.getDeclaredFields();
        try {
            CreateTableCommon instance = (CreateTableCommon) cls.newInstance();
            for (Field field : fields) {
                String sql = (String) field.get(instance);
                db.execSQL(sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
