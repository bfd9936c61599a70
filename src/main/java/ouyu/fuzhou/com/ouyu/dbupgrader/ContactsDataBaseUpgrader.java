/*
 * Receives upgrade calls from ContactsDataBase.onDataBaseUpgrade; onUpgrade changes nothing, so a
 * version bump leaves the schema as is.
 */
package ouyu.fuzhou.com.ouyu.dbupgrader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class ContactsDataBaseUpgrader{

    private Context ctx;

    public ContactsDataBaseUpgrader(Context ctx)
    {
        this.ctx = ctx;
    }


    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
