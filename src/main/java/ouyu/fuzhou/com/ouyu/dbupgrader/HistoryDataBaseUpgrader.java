/*
 * Receives upgrade calls from HistoryDataBase.onDataBaseUpgrade; its onUpgrade makes no schema
 * changes for any version pair.
 */
package ouyu.fuzhou.com.ouyu.dbupgrader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class HistoryDataBaseUpgrader {


    private Context ctx;


    public HistoryDataBaseUpgrader(Context context) {
        this.ctx = context;
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
