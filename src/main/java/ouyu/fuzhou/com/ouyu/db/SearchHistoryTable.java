/*
 * Names the SearchHistory table, holding start and end names and coordinates of a search, and the
 * SQL run on it; HistoryDataBase creates it and callers fill the quoted %s slots.
 */
package ouyu.fuzhou.com.ouyu.db;

public class SearchHistoryTable {

    public final static String TABLE_NAME = "SearchHistory";
    public final static String ID = "_id";
    public final static String START_NAME = "start_name";
    public final static String START_LAT =  "start_lat";
    public final static String START_LNG = "start_lng";
    public final static String END_NAME = "end_name";
    public final static String END_LAT = "end_lat";
    public final static String END_LNG = "end_lng";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS '"+TABLE_NAME+"' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT, 'start_name' varchar(100), 'start_lat' varchar(100), 'start_lng' varchar(100), 'end_name' varchar(100), 'end_lat' varchar(100), 'end_lng' varchar(100) )";

    public static final String INSERT_RECORD = "insert into "+TABLE_NAME+" (start_name, start_lat, start_lng, end_name, end_lat, end_lng) values('%s', '%s', '%s', '%s', '%s', '%s')";

    /**
     * Keeps only the newest four rows by _id: with ids 1 to 6 stored, it returns 6, 5, 4, 3.
     */
    public static final String QUERY_ALL_RECORD = "select * from " + TABLE_NAME + " order by _id desc limit 0,4;  ";

    public static final String DELETE_ALL_RECORD = "delete from " + TABLE_NAME;

    /**
     * Matches on both names, so every row with that start and end pair is removed.
     */
    public static final String DELETE_RECORD_NAME = "delete from " + TABLE_NAME + " where start_name = '%s' and end_name = '%s'";

}
