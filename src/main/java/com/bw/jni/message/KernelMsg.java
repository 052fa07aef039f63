/*
 * Holds the terminal's user-facing prompt texts as mutable static strings, plus two tables of
 * transaction-type labels, and maps a numeric transaction type to its label. switchLanguage
 * records the chosen language and then rewrites the message fields through initLanguage. Code
 * reading these fields therefore sees the texts of the last switch, and until the first switch it
 * sees the initializer values.
 */
package com.bw.jni.message;

public class KernelMsg {

    /**
     * Starts as LANGUAGE_ENG, which is 1. switchLanguage is the only writer shown, and it stores
     * any int without checking it against the two constants.
     */
    public static int LANGUAGE = KernelMsg.LANGUAGE_ENG;

    /**
     * Language codes that initLanguage compares against LANGUAGE.
     */
    public static final int LANGUAGE_CHE = 0;
    public static final int LANGUAGE_ENG = 1;

    /**
     * These fields are public and non-final so that initLanguage can reassign them. Several
     * English texts set there differ from these initial values: MSG_ID_DECLINED starts as "Not
     * Authorized" but becomes "DECLINED" after switchLanguage(LANGUAGE_ENG).
     */
    public static String MSG_AFFIRM = "Affirm";
    public static String MSG_DETECT = "Detection Card Timeout";
    public static String MSG_INPUT_AMT = "Please enter Trans Amt";
    public static String MSG_USER_CANCLE = "User Cancle,Exit";
    public static String MSG_INSERTED_ICCARD = "IcCard Trans";
    public static String MSG_INSERTED_MAGCARD = "MagCard Trans";
    public static String MSG_INSERTED_PICC = "PiccCard Trans";
    public static String MSG_MUTIL_INSERTED_PICC = "Multiple cards , Present a single card";
    public static String MSG_ICCARD_MAGCARD_PICC = "Present the card";
    public static String MSG_PLEASE_ENTER_CASH_BACK_AMT = "Please enter cash back amt";

    public static String MSG_TRANS_AMT = "Trans Amt";

    public static String MSG_ID_PLEASE_WAIT = "   Processing  ";
    public static String MSG_ID_REMOVE_CARD = "   Remove card ";
    public static String MSG_ID_DISPLAY_CLEAR = "                ";
    public static String MSG_ID_CARD_READ_OK = "Card Rrad Ok,Remove Card";
    public static String MSG_ID_AUTHORIZING_PLEASE_WAIT = "  Authorizing,Please Wait  ";
    public static String MSG_ID_TRY_AGAIN = "Present Card Again";
    public static String MSG_ID_PROCCESSING_ERROR = "Processing error";
    public static String MSG_ID_ENTER_PIN = "Please enter your PIN";
    public static String MSG_CI_TRANS_AMT = "Trans Amt :";

    public static String MSG_ID_APPROVED = "Approved";
    public static String MSG_ID_APPROVED_AND_SIGN = "Approved \ufffdC Sign";
    public static String MSG_ID_TERMINATE = "    Terminate    ";
    public static String MSG_ID_INSERT_CARD = "Please Insert Card";
    public static String MSG_ID_SEE_PHONE = "See Phone for Instructions";
    public static String MSG_ID_ONLINE_REQUEST_APPROVED = "Online Approved";
    public static String MSG_ID_1C = "Insert, Swipe or Try Another Card";
    public static String MSG_ID_2C = "Transaction Termination";
    public static String MSG_ID_18 = "Please Insert or Swipe Card";

    public static String MSG_ID_DECLINED = "Not Authorized";

    public static String MSG_ID_CANCEL = "Transaction Cancel";

    public static String MSG_ID_END_APPLICATION = "End Application";

    public static String MSG_ID_ONLINE_DECLINED= "Online Declined";

    public static String MSG_ID_OFFLINE_DECLINED= "Offline Declined";

    public static String MSG_OTHER_CARD= "Error, Other Card";

    /**
     * Labels that getTransText returns for types 0 to 3, in index order.
     */
    public static String[] VisaType = {"Sale", "Refund", "Cash", "CashBack"};

    /**
     * Labels for types 5 to 13, where type n reads index n - 5. Both arrays are public and
     * mutable, so changing an element changes what getTransText returns.
     */
    public static String[] EmvType = {"Goods", "Cash", "CashBack", "Service", "Inquiry", "Transfer", "Payment", "Admin", "Deposit"};



    /**
     * Returns the label for transType, or an empty string for 4, for negatives and for anything
     * above 13, since no case matches them. Example: transType 7 falls in the EMV range and reads
     * EmvType[7 - 5] = EmvType[2], which is "CashBack".
     */
    public static String getTransText(int transType) {
        String value = "";
        switch (transType) {
            case 0:
                value = VisaType[0];
                break;
            case 1:
                value = VisaType[1];
                break;
            case 2:
                value = VisaType[2];
                break;
            case 3:
                value = VisaType[3];
                break;
            case 5:
                value = EmvType[0];
                break;
            case 6:
                value = EmvType[1];
                break;
            case 7:
                value = EmvType[2];
                break;
            case 8:
                value = EmvType[3];
                break;
            case 9:
                value = EmvType[4];
                break;
            case 10:
                value = EmvType[5];
                break;
            case 11:
                value = EmvType[6];
                break;
            case 12:
                value = EmvType[7];
                break;
            case 13:
                value = EmvType[8];
                break;
        }
        return value;
    }


    /**
     * Stores the language before calling initLanguage, because initLanguage reads LANGUAGE rather
     * than taking a parameter. Swapping the two lines would apply the previous language.
     */
    public static void switchLanguage(int language) {
        LANGUAGE = language;
        initLanguage();
    }

    /**
     * Any value other than LANGUAGE_CHE, unknown codes included, takes the English branch.
     */
    private static void initLanguage() {
        if (LANGUAGE_CHE == LANGUAGE) {

        } else {
            MSG_ID_CANCEL = "Transaction Cancel";
            MSG_DETECT = "Detection Card Timeout";
            MSG_TRANS_AMT = "Trans Amt";
            MSG_USER_CANCLE = "User Cancle,Exit";
            MSG_INPUT_AMT = "Please enter Trans Amt";
            MSG_AFFIRM = "Affirm";
            MSG_CI_TRANS_AMT = "Trans Amt :";
            MSG_PLEASE_ENTER_CASH_BACK_AMT = "Please enter cash back amt";
            MSG_INSERTED_ICCARD = "IcCard Trans";
            MSG_INSERTED_MAGCARD = "MagCard Trans";
            MSG_INSERTED_PICC = "PiccCard Trans";
            MSG_MUTIL_INSERTED_PICC = "Multiple cards , Present a single card";
            MSG_ICCARD_MAGCARD_PICC = "Present the card";

            // From here the English branch replaces several initializer values. For example,
            // MSG_ID_TRY_AGAIN becomes "SECOND TAP" instead of "Present Card Again", and
            // MSG_ID_INSERT_CARD becomes "Try another interface".
            MSG_ID_SEE_PHONE = "SEE PHONE";
            MSG_ID_18 = "Please Insert or Swipe Card";
            MSG_ID_DECLINED = "DECLINED";
            MSG_ID_ONLINE_DECLINED = "Online Declined";
            MSG_ID_OFFLINE_DECLINED = "Offline Declined";
            MSG_ID_INSERT_CARD = "Try another interface";
            MSG_ID_CARD_READ_OK = "Card Rrad Ok,Remove Card";
            MSG_ID_TRY_AGAIN = "SECOND TAP";

            MSG_ID_PLEASE_WAIT = "   Processing  ";
            MSG_ID_REMOVE_CARD = "   Remove card ";

            MSG_ID_PROCCESSING_ERROR = "Processing error";
            MSG_ID_ENTER_PIN = "Please enter your PIN";

            MSG_ID_APPROVED = "Approved";
            MSG_ID_APPROVED_AND_SIGN = "Approved \ufffdC Sign";
            MSG_ID_ONLINE_REQUEST_APPROVED = "Online Approved";

            MSG_ID_1C = "Transaction Error";
            MSG_ID_2C = "Transaction Termination";
            MSG_OTHER_CARD = "Error, Other Card";

            MSG_ID_DISPLAY_CLEAR = "                ";
            MSG_ID_TERMINATE = "    Terminate    ";
            MSG_ID_END_APPLICATION = "End Application";

        }
    }


}
