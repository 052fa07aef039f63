/*
 * Wraps SQLiteOpenHelper around the local approval_list table: the helper calls onCreate or
 * onUpgrade when the file is first opened, open caches a writable handle in mDatabase, and every
 * query method uses that handle. open must therefore run before any query method or close, which
 * otherwise fail with NullPointerException.
 */
package co.briberix.jego3s.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBManager extends SQLiteOpenHelper {

    private SQLiteDatabase mDatabase;

    public  DBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        //거래내역
        db.execSQL("CREATE TABLE " + DBInfo.APPROVAL_LIST_TABLE + " ("
                + DBInfo.APPROVAL_LIST_CODE + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                + DBInfo.APPROVAL_LIST_TRADE_NUMBER + " TEXT NOT NULL , "
                + DBInfo.APPROVAL_LIST_LICENSEE_NAME + " TEXT NOT NULL , "
                + DBInfo.APPROVAL_LIST_LICENSEE_NUMBER + " TEXT NOT NULL , "
                + DBInfo.APPROVAL_LIST_LICENSEE_OWNER + " TEXT NOT NULL , "
                + DBInfo.APPROVAL_LIST_LICENSEE_ADDRESS + " TEXT NOT NULL , "
                + DBInfo.APPROVAL_LIST_LICENSEE_PHONE + " TEXT NOT NULL , "
                + DBInfo.APPROVAL_LIST_TRADE_TYPE + " TEXT NOT NULL , "
                + DBInfo.APPROVAL_LIST_CARD_NAME + " TEXT NOT NULL , "
                + DBInfo.APPROVAL_LIST_CARD_NUMBER + " TEXT NOT NULL , "
                + DBInfo.APPROVAL_LIST_INSTRALLMENT + " TEXT NOT NULL , "
                + DBInfo.APPROVAL_LIST_AUTH_NUMBER + " TEXT NOT NULL , "
                + DBInfo.APPROVAL_LIST_AUTH_DATE + " TEXT NOT NULL , "
                + DBInfo.APPROVAL_LIST_CARD_COMPANY + " TEXT NOT NULL , "
                + DBInfo.APPROVAL_LIST_CANCEL_FLAG + " TEXT NOT NULL , "
                + DBInfo.APPROVAL_LIST_FRANCHISE_NUMBER + " TEXT NOT NULL , "
                + DBInfo.APPROVAL_LIST_AUTH_TAXMODE + " INTEGER NOT NULL DEFAULT -1 , "
                + DBInfo.APPROVAL_LIST_AUTH_SUM + " TEXT NOT NULL , "
                + DBInfo.APPROVAL_LIST_REMARKS + " TEXT );");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Upgrading keeps no data: all stored rows are dropped before the table is recreated with
        // the current schema.
        db.execSQL("DROP TABLE IF EXISTS " + DBInfo.APPROVAL_LIST_TABLE);
        onCreate(db);
    }

    public void open() throws SQLException {
        // The first call may create or upgrade the file, which triggers onCreate or onUpgrade
        // above.
        mDatabase = getWritableDatabase();
    }

    @Override
    public void close(){
        mDatabase.close();
    }

    /**
     * Counts the rows the query returns, so a plain SELECT is expected; a SELECT COUNT(*) always
     * yields 1.
     */
    public int getCount(String sql) {

        Cursor cursor = mDatabase.rawQuery(sql, null);
        cursor.moveToFirst();

        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    public void insertQuery(String table, ContentValues contentValues) {
        mDatabase.insert(table, null, contentValues);
    }

    /**
     * The caller owns the returned Cursor and must close it.
     */
    public Cursor selectQuery(String sql) {
        Cursor c = mDatabase.rawQuery(sql, null);

        return  c;
    }

    /**
     * sql is a WHERE clause without the WHERE keyword; null deletes every row. Returns true only
     * when at least one row was removed.
     */
    public boolean deleteQuery(String table, String sql) {
        return mDatabase.delete(table, sql, null) > 0;
    }

    /**
     * Takes the same clause as deleteQuery; returns true only when at least one row changed.
     */
    public boolean updateColumn(String table, ContentValues contentValues, String sql) {
        return mDatabase.update(table, contentValues, sql, null) > 0;
    }
}
