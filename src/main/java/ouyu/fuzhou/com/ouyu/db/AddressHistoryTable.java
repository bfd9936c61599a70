/*
 * Names the AddressHistory table, its columns and the SQL run on it; HistoryDataBase executes
 * CREATE_TABLE, and callers fill the quoted %s slots of the other strings with String.format.
 */
package ouyu.fuzhou.com.ouyu.db;

public class AddressHistoryTable {

    public final static String TABLE_NAME = "AddressHistory";
    public final static String ID = "_id";
    public final static String NAME = "name";
    public final static String ADDRESS = "address";
    public final static String LAT =  "lat";
    public final static String LNG = "lng";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS '"+TABLE_NAME+"' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'name' varchar(100), 'address' varchar(100), 'lat' varchar(100), 'lng' varchar(100) )";

    public static final String INSERT_RECORD = "insert into "+TABLE_NAME+" (name, address, lat, lng) values('%s', '%s', '%s', '%s')";

    /**
     * Newest first by _id, with no row limit.
     */
    public static final String QUERY_ALL_RECORD = "select * from " + TABLE_NAME + " order by _id desc ";

    public static final String DELETE_ALL_RECORD = "delete from " + TABLE_NAME;

    /**
     * Matches on name and address together, so every row with that pair is removed, duplicates
     * included.
     */
    public static final String DELETE_RECORD_NAME = "delete from " + TABLE_NAME + " where name = '%s' and address = '%s'";

}
