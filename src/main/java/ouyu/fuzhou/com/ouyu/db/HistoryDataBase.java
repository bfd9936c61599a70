/*
 * Opens history.db at version 1 and, on first creation, builds both the SearchHistory and
 * AddressHistory tables in that one file; upgrades go to HistoryDataBaseUpgrader.
 */
package ouyu.fuzhou.com.ouyu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ouyu.fuzhou.com.ouyu.dbupgrader.HistoryDataBaseUpgrader;

public class HistoryDataBase  extends AbstractDataBase
{

        private static final String DB_NAME = "history.db";

        private static final int DB_VERSION = 1;

        private HistoryDataBaseUpgrader historyDataBaseUpgrader;

        private Context mContext;

        public HistoryDataBase(Context context) {
            // A bare file name, unlike the full path ContactsDataBase passes.
            super(context, DB_NAME, DB_VERSION);
            mContext = context;
            historyDataBaseUpgrader = new HistoryDataBaseUpgrader(mContext);
        }

        @Override
        public void onDataBaseCreate(SQLiteDatabase db) {
            // Both statements use IF NOT EXISTS, so running them on a file that already has the
            // tables does nothing.
            db.execSQL(SearchHistoryTable.CREATE_TABLE);
            db.execSQL(AddressHistoryTable.CREATE_TABLE);
        }

        @Override
        public void onDataBaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            historyDataBaseUpgrader.onUpgrade(db,oldVersion,newVersion);
        }
}
