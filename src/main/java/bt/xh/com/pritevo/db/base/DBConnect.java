/*
 * One shared SQLiteOpenHelper for the "dl_download" database; first creation and every version
 * upgrade both run the same table-creation statements.
 */
package bt.xh.com.pritevo.db.base;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import bt.xh.com.pritevo.ApplicationData;

public class DBConnect extends SQLiteOpenHelper {
    private static final int VERSION = 5;
    /**
     * Built when the class first loads, so ApplicationData.appContext must already be set before
     * getInstance is first called.
     */
    private static DBConnect dbConnect = new DBConnect();

    public static DBConnect getInstance() {
        return dbConnect;
    }

    private DBConnect() {
        super(ApplicationData.appContext, "dl_download", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CreateTableCommon.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On upgrade only missing tables get created; existing tables keep their columns and rows.
        CreateTableCommon.createTable(db);
    }
}
