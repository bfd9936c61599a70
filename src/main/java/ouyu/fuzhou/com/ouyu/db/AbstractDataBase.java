package ouyu.fuzhou.com.ouyu.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the app's databases: subclasses create and upgrade their tables, callers run SQL through
 * query/execSQL/delete and close the helper when done.
 */
public abstract class AbstractDataBase extends SQLiteOpenHelper {

    /**
     * A null cursor factory gives the default cursors.
     */
    public AbstractDataBase(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public abstract void onDataBaseCreate(SQLiteDatabase db);

    public abstract void onDataBaseUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * SQLiteOpenHelper calls this once, when the database file does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        onDataBaseCreate(db);
    }

    /**
     * Called when the stored version is lower than the one passed to the constructor.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onDataBaseUpgrade(db, oldVersion, newVersion);
    }

    public Cursor query(String sql) {
        return query(sql, null);
    }

    /**
     * args fill the "?" placeholders in order. The caller closes the returned cursor.
     */
    public Cursor query(String sql, String[] args) {
        return getReadableDatabase().rawQuery(sql, args);
    }

    /**
     * Unlike delete, a failure here throws SQLException to the caller.
     */
    public void execSQL(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    /**
     * Deletes every row of the table; false when the delete failed.
     */
    public boolean delete(String table) {
        try {
            // A null where clause removes all rows. An empty table still counts as success.
            getWritableDatabase().delete(table, null, null);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }
}
