/*
 * Creates the bt_collect table, with an autoincrement id and text columns for path, remark and
 * time, when the database is first created. onUpgrade is empty, so raising the version leaves the
 * existing table and its data as they are.
 */
package bt.xh.com.pritevo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {
    private Context context;
    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String create = "create table bt_collect ("
                + "id integer primary key autoincrement, "
                + "path text, "
                + "remark text, "
                + "time text)";
        db.execSQL(create);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
