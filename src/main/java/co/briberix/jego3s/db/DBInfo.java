/*
 * Constants for the local SQLite store: database file name, schema version, the approval_list
 * table and column names, and CREATE TABLE text built from them. DBManager.onCreate assembles the
 * same statement inline from these names instead of using APPROVAL_LIST_CREAD_TABLE.
 */
package co.briberix.jego3s.db;

public class DBInfo {

    public static String DB_NAME = "mijin_jego1.db";
    /**
     * Not final. If this is the version passed to DBManager, raising it makes SQLiteOpenHelper
     * call onUpgrade, which drops approval_list and discards stored rows.
     */
    public static int DB_VERSION = 3;

    //거래내역
    public static final String APPROVAL_LIST_TABLE = "approval_list";
    /**
     * Key column; AUTOINCREMENT makes SQLite assign ids that are never reused after rows are
     * deleted.
     */
    public static final String APPROVAL_LIST_CODE = "code";
    public static final String APPROVAL_LIST_TRADE_NUMBER = "trade_number";
    public static final String APPROVAL_LIST_LICENSEE_NAME = "licensee_name";
    public static final String APPROVAL_LIST_LICENSEE_NUMBER = "licensee_number";
    public static final String APPROVAL_LIST_LICENSEE_OWNER = "licensee_owner";
    public static final String APPROVAL_LIST_LICENSEE_ADDRESS = "licensee_address";
    public static final String APPROVAL_LIST_LICENSEE_PHONE = "licensee_phone";
    public static final String APPROVAL_LIST_TRADE_TYPE = "trade_type";
    public static final String APPROVAL_LIST_CARD_NAME = "card_name";
    public static final String APPROVAL_LIST_CARD_NUMBER = "card_number";
    public static final String APPROVAL_LIST_INSTRALLMENT = "installment";
    public static final String APPROVAL_LIST_AUTH_NUMBER = "auth_number";
    public static final String APPROVAL_LIST_AUTH_DATE = "auth_date";
    public static final String APPROVAL_LIST_CARD_COMPANY = "card_comp";
    public static final String APPROVAL_LIST_CANCEL_FLAG = "cancel_flag";
    public static final String APPROVAL_LIST_FRANCHISE_NUMBER = "franchise_number";
    public static final String APPROVAL_LIST_AUTH_TAXMODE = "tax_mode";
    public static final String APPROVAL_LIST_AUTH_SUM = "auth_sum";
    public static final String APPROVAL_LIST_REMARKS = "remarks";

    /**
     * Every column but remarks is NOT NULL, so an insert must supply all of them except tax_mode,
     * which defaults to -1, and code, which SQLite assigns. The data_created, data_creator,
     * data_updated and data_updater columns in ApprovalListDB's remote statements are not part of
     * this local table.
     */
    public static final String APPROVAL_LIST_CREAD_TABLE = "CREATE TABLE "
            + APPROVAL_LIST_TABLE + " ("
            + APPROVAL_LIST_CODE + " INTEGER PRIMARY KEY AUTOINCREMENT , "
            + APPROVAL_LIST_TRADE_NUMBER + " TEXT NOT NULL , "
            + APPROVAL_LIST_LICENSEE_NAME + " TEXT NOT NULL , "
            + APPROVAL_LIST_LICENSEE_NUMBER + " TEXT NOT NULL , "
            + APPROVAL_LIST_LICENSEE_OWNER + " TEXT NOT NULL , "
            + APPROVAL_LIST_LICENSEE_ADDRESS + " TEXT NOT NULL , "
            + APPROVAL_LIST_LICENSEE_PHONE + " TEXT NOT NULL , "
            + APPROVAL_LIST_TRADE_TYPE + " TEXT NOT NULL , "
            + APPROVAL_LIST_CARD_NAME + " TEXT NOT NULL , "
            + APPROVAL_LIST_CARD_NUMBER + " TEXT NOT NULL , "
            + APPROVAL_LIST_INSTRALLMENT + " TEXT NOT NULL , "
            + APPROVAL_LIST_AUTH_NUMBER + " TEXT NOT NULL , "
            + APPROVAL_LIST_AUTH_DATE + " TEXT NOT NULL , "
            + APPROVAL_LIST_CARD_COMPANY + " TEXT NOT NULL , "
            + APPROVAL_LIST_CANCEL_FLAG + " TEXT NOT NULL , "
            + APPROVAL_LIST_FRANCHISE_NUMBER + " TEXT NOT NULL , "
            + APPROVAL_LIST_AUTH_TAXMODE + " INTEGER NOT NULL DEFAULT -1 , "
            + APPROVAL_LIST_AUTH_SUM + " TEXT NOT NULL , "
            + APPROVAL_LIST_REMARKS + " TEXT );";

}
