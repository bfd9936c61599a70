/*
 * Opens the Contacts.db file by absolute path under the app's databases directory, as version 1,
 * and passes upgrades to ContactsDataBaseUpgrader; it creates no tables itself.
 */
package ouyu.fuzhou.com.ouyu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import ouyu.fuzhou.com.ouyu.dbupgrader.ContactsDataBaseUpgrader;

public class ContactsDataBase extends AbstractDataBase
{
    private ContactsDataBaseUpgrader dbUpgrader;

    private static final String DB_NAME = "Contacts.db";

    public static final int VERSION = 1 ;

    public ContactsDataBase(Context mContext)
    {
        // the file MainActivity copies the asset to
        super(mContext, Environment.getDataDirectory() + "/data/" + mContext.getPackageName() + "/databases/" + DB_NAME, VERSION);
        dbUpgrader = new ContactsDataBaseUpgrader(mContext);
    }

    /**
     * Left empty, so a freshly created file gets no schema from here.
     */
    @Override
    public void onDataBaseCreate(SQLiteDatabase db)
    {

    }

    @Override
    public void onDataBaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        dbUpgrader.onUpgrade(db, oldVersion, newVersion);
    }
}
