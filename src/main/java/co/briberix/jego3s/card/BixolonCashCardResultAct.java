package co.briberix.jego3s.card;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SActivity;
import co.briberix.jego3s.db.ApprovalListDB;
import co.briberix.jego3s.db.DBInfo;
import co.briberix.jego3s.db.DBManager;
import co.briberix.pub.util.WebUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The m-fields hold one approval record. They are filled by getListItemFromLocalDB, by
 * getListItemFromSQLDB, or by the payment app response in onCreate, and they must be set before
 * the print or cancel buttons are used.
 */
public class BixolonCashCardResultAct extends Jego3SActivity
{
  /**
   * Semicolon-separated fields of the payment app response, split in onCreate. The code reads
   * indexes up to 24, so a successful response needs at least 25 fields. It is not set on the
   * "list" path.
   */
  private String[] mBxResult;
  /**
   * The labels are bound in initViews, in this order: auth date, licensee name, licensee number,
   * trade number, card/user number, installment, auth number and sum.
   */
  private TextView et_Response1, et_Response2, et_Response3, et_Response4, et_Response5, et_Response6, et_Response7,
  et_Response8;
  /**
   * Made visible only when mPayType is "0", that is, for an issued receipt rather than a
   * cancellation.
   */
  private Button btnCancel;
  private String mTradeType;
  /**
   * Compact auth time. For stored records it is the stored date with separators removed and the
   * first two characters dropped, so a yyyy-MM-dd HH:mm:ss value becomes yyMMddHHmmss. For a fresh
   * response it is field 10 as received.
   */
  private String mAuthDate;
  private String mCardName;
  private String mCardNumber;
  private String mLicenseeName;
  private String mLicenseeNumber;
  private String mLicenseePhone;
  private String mLicenseeAddress;
  private String mLicenseeOwner;
  private String mAuthNumber;
  private String mInstallment;
  private String mRecvGb;
  /**
   * The auth date as displayed. For stored records it is the raw stored string. For a fresh
   * response it is rebuilt from field 10 as 20yy-MM-dd HH:mm:ss.
   */
  private String mDspAuthDate;
  private String mSum;
  private String mCompName;
  private String mCancelFlag;
  private String mStatus = "";
  private String mTradeNumber;
  private String mReceiptNo;
  private boolean mReissue;
  /**
   * True when the stored tax_mode text equals "0". It is forced to false for a fresh payment
   * response.
   */
  private Boolean mIsDutyFree;
  private MyApp mMyapp;

  private SharedPreferences mPreferences;

  private String mFranchiseNum;
  private String mPurchaseName;
  /**
   * Stays null until a stored record's tax_mode reads as an int. prePayCancel pushes it to the app
   * object only when it is non-null.
   */
  private Integer mTaxMode;

  /**
   * The cancel button starts cancellation of the original payment through the payment app. The
   * close button just finishes the activity.
   */
  public void mOnClick (View v)
  {
    switch (v.getId ())
    {
      case R.id.approval_result_cancel:
        prePayCancel ();
        break;
      case R.id.approval_result_close:
        finish ();
        break;
    }
  }

  public void onButtonClicked (View v)
  {
    switch (v.getId ())
    {
      case R.id.approval_result_back:
        finish ();
        break;
    }
  }


  /**
   * Removes every character except Hangul syllables, ASCII letters, digits and whitespace, then
   * removes plain spaces. For example "12-34 56:78" becomes "12345678". Tabs and other non-space
   * whitespace survive the second step.
   */
  public static String StringReplace (String str)
  {
    String match = "[^\uAC00-\uD7A3xfe0-9a-zA-Z\\s]";
    String str2 = str.replaceAll (match, "");
    return str2.replaceAll (" ", "");
  }

  // 작은따옴표를 이스케이프하여 SQL 문자열 리터럴에 넣는다.
  private static String escapeSql (String value)
  {
    // Doubling each single quote turns ab'c into ab''c, so the value stays inside the quoted
    // literal. A null value passes through and is concatenated as the text null.
    return value == null ? null : value.replace ("'", "''");
  }

  /** Message IDs */
  private final int REQUEST_ENABLE_BT = 1;

  // 원결제 취소
  private void prePayCancel ()
  {
    // Copies the record's tax mode into the shared app object when one was loaded. A null mTaxMode
    // leaves the app's current setting unchanged.
    if (mTaxMode != null)
    {
      mMyapp.setBxTaxMode (mTaxMode);
    }
    // The JSON built by defineSendData becomes the query part of the paymentApp URI that the
    // external app reads.
    String data = defineSendData ();
    String uriStr = "paymentApp://?" + data;

    PackageManager pm = getPackageManager ();
    // Looks up the payment app by its package name. A null intent means the app is not installed,
    // so only a toast is shown and the activity stays open.
    Intent i = pm.getLaunchIntentForPackage ("com.bixolon.icpayksn");
    if (i == null)
    {
      MJToast.Show (getApplicationContext (), "BIXOLON 앱이 설치되지 않았습니다.\n설치 후 이용해주세요.");
      return;
    }
    i.setData (Uri.parse (uriStr));
    i.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Uses the same request code, 100, as makeBixolon. This activity closes right after the
    // hand-off.
    startActivityForResult (i, 100);
    finish ();
  }

  /**
   * Loads the one approval_list row that matches both the auth_number and trade_number extras into
   * the fields. It returns false with a toast when zero rows or more than one row match, and true
   * after the fields are filled.
   */
  private boolean getListItemFromLocalDB ()
  {
    String mSearchNum = getIntent ().getStringExtra ("auth_number");
    mTradeNumber = getIntent ().getStringExtra ("trade_number");
    mReissue = getIntent ().getBooleanExtra ("reissue", false);

    String tmpQuery;

    // Both extras are escaped and placed in quoted literals, so each must match the stored text
    // exactly.
    tmpQuery = "SELECT * FROM approval_list WHERE (auth_number = '" + escapeSql (mSearchNum) + "' )";
    tmpQuery += " AND (trade_number = '" + escapeSql (mTradeNumber) + "' )";

    DBManager mMgr = new DBManager (BixolonCashCardResultAct.this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
    mMgr.open ();
    Cursor mCursor = mMgr.selectQuery (tmpQuery);

    // Requires exactly one row: duplicates are rejected just like a miss. The cursor and manager
    // are closed before the early return.
    if (mCursor.getCount () != 1)
    {
      MJToast.Show (getApplicationContext (), "데이터 베이스에서 정보를 불러올수가 없습니다.");
      mCursor.close ();
      mMgr.close ();
      return false;
    }

    mCursor.moveToFirst ();

    MyApp myApp = (MyApp) getApplication ();

    mTradeType = mCursor.getString (mCursor.getColumnIndex ("trade_type"));
    mLicenseeName = mCursor.getString (mCursor.getColumnIndex ("licensee_name"));
    mLicenseeNumber = mCursor.getString (mCursor.getColumnIndex ("licensee_number"));
    mLicenseeOwner = mCursor.getString (mCursor.getColumnIndex ("licensee_owner"));
    mLicenseeAddress = mCursor.getString (mCursor.getColumnIndex ("licensee_address"));
    mLicenseePhone = mCursor.getString (mCursor.getColumnIndex ("licensee_phone"));
    // tax_mode is compared as text here, and read again as an int further down for mTaxMode.
    mIsDutyFree = mCursor.getString (mCursor.getColumnIndex ("tax_mode")).equals ("0");
    mReceiptNo = mCursor.getString (mCursor.getColumnIndex ("card_number"));

    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences (BixolonCashCardResultAct.this);
    SharedPreferences.Editor editor = sharedPreferences.edit ();

    // 전달해준 정보가 빈 정보이면 myApp 정보에서 가져온다.
    if (mLicenseeNumber.equals (""))
    {
      // Each empty licensee field falls back to the matching office value from the app object, and
      // that value is also staged in the preference editor under its business_registration key.
      editor.putString ("business_registration_number", myApp.getOfcSn ());
      mLicenseeNumber = myApp.getOfcSn ();
    }
    if (mLicenseeName.equals (""))
    {
      editor.putString ("business_registration_Name", myApp.getOfcName ());
      mLicenseeName = myApp.getOfcName ();
    }
    if (mLicenseeOwner.equals (""))
    {
      editor.putString ("business_registration_Ceo", myApp.getOfcCeo ());
      mLicenseeOwner = myApp.getOfcCeo ();
    }
    if (mLicenseeAddress.equals (""))
    {
      editor.putString ("business_registration_Address", myApp.getOfcAddr ());
      mLicenseeAddress = myApp.getOfcAddr ();
    }
    if (mLicenseePhone.equals (""))
    {
      editor.putString ("business_registration_Tel", myApp.getOfcTel ());
      mLicenseePhone = myApp.getOfcTel ();
    }

    mCardName = mCursor.getString (mCursor.getColumnIndex ("card_name"));
    mCardNumber = mCursor.getString (mCursor.getColumnIndex ("card_number"));
    mInstallment = mCursor.getString (mCursor.getColumnIndex ("installment"));
    mAuthNumber = mCursor.getString (mCursor.getColumnIndex ("auth_number"));
    // For example, a stored "yyyy-MM-dd HH:mm:ss" keeps only its 14 digits after StringReplace,
    // and substring(2) leaves the 12-digit yyMMddHHmmss. A value shorter than two characters after
    // cleaning would throw.
    mAuthDate = StringReplace (mCursor.getString (mCursor.getColumnIndex ("auth_date"))).substring (2);


    mDspAuthDate = mCursor.getString (mCursor.getColumnIndex ("auth_date"));
    mCompName = mCursor.getString (mCursor.getColumnIndex ("card_comp"));
    mCancelFlag = mCursor.getString (mCursor.getColumnIndex ("cancel_flag"));
    mSum = mCursor.getString (mCursor.getColumnIndex ("auth_sum"));
    mTradeNumber = mCursor.getString (mCursor.getColumnIndex ("trade_number"));
    mPurchaseName = mCursor.getString (mCursor.getColumnIndex ("card_comp"));
    mFranchiseNum = mCursor.getString (mCursor.getColumnIndex ("franchise_number"));
    try
    {
      // Any failure reading tax_mode as an int is ignored, and mTaxMode keeps its previous value,
      // which is null on first load.
      mTaxMode = mCursor.getInt (mCursor.getColumnIndex ("tax_mode"));
    }
    catch (Exception ex)
    {
    }

    // An empty cancel_flag marks an issued receipt: the type label becomes the issue text and the
    // pay type "0". Any other value marks a cancellation with pay type "1". The cancel button
    // visibility later depends on this.
    mCashType = mCursor.getString (mCursor.getColumnIndex ("cancel_flag")).equals ("")
                ? INCOME_DEDUCTION
                : INCOME_DEDUCTION_CANCEL;
    mPayType = mCursor.getString (mCursor.getColumnIndex ("cancel_flag")).equals ("")
               ? INCOME_PAY_TYPE_DEFAULT
               : INCOME_PAY_TYPE_CANCEL;

    mCursor.close ();
    mMgr.close ();

    return true;
  }

  /** 영수증 출력하기 **/
  private void printReceipt ()
  {
    new AlertDialog.Builder (this).setTitle ("알림").setMessage ("영수증을 출력 하시겠습니까?").setPositiveButton
                                                                                         ("예", new DialogInterface
    .OnClickListener ()
    {
      public void onClick (DialogInterface dialog, int whichButton)
      {
        makeBixolon (1);

      }
    }).setNegativeButton ("아니오", null).show ();
  }

  /**
   * Receipt type labels. They are stored as trade_type, and makeBixolon compares mCashType with
   * INCOME_DEDUCTION to decide whether the printed sum gets a minus sign.
   */
  private final String INCOME_DEDUCTION = "현금영수증발행";
  private final String INCOME_DEDUCTION_CANCEL = "현금영수증취소";
  /**
   * Pay type codes: "0" for issued and "1" for cancelled. Only "0" shows the cancel button.
   */
  private final String INCOME_PAY_TYPE_DEFAULT = "0";
  private final String INCOME_PAY_TYPE_CANCEL = "1";

  /**
   * Current time as yyyy.MM.dd HH:mm:ss in the Korean locale, printed as the receipt issue time.
   */
  private String getNowDate ()
  {
    long mNow;
    Date mReDate;
    SimpleDateFormat mFormat;


    mNow = System.currentTimeMillis ();
    mReDate = new Date (mNow);
    mFormat = new SimpleDateFormat ("yyyy.MM.dd HH:mm:ss", Locale.KOREA);

    return mFormat.format (mReDate);
  }

  /**
   * Builds a print-only payload for the payment app. It has config, info, twelve numbered
   * Contents.printText(n) blocks in print order, top and bottom logos, and include flags. The
   * whole payload is sent as one URI. A JSONException skips sending entirely, so nothing is
   * printed and the activity stays open.
   */
  private void makeBixolon (int type)
  {
    JSONObject object = new JSONObject ();
    JSONObject contents;
    try
    {
      // Printer MAC address from the bx_mac_address preference, or empty when it is unset.
      object.put ("Contents.config", new JSONObject ().put ("Attributes.printerMacAddress", mPreferences
                                                                                              .getString ("bx_mac_address",
                                                                                                                   "")));
      object.put ("Contents.resultContents", new JSONObject ()
              .put ("Attributes.resultForPakageName", "briberix.co.bigsolonsample"));
      // The terminal ID comes from the card_device_id preference read in initVariable. The
      // business number is the licensee number of the loaded record.
      object.put ("Contents.Info", new JSONObject ().put ("Attributes.terminalID", mCardDeviceId)
                                           .put ("Attributes.businessNumber", mLicenseeNumber)
                                           .put ("Attributes.digitalSign", "YES")
                                           .put ("Attribute.Info.displayCardString", "NO"));

      // createTextContext arguments here mean: centered, bold, underlined, font size 2, delay 0.
      // The other blocks are mostly left-aligned at size 1.
      contents = createTextContext ("영  수  증\n\n", 1, true, true, 2, 0);
      object.put ("Contents.printText(" + 1 + ")", contents);

      String sContent = "발행일시: " + getNowDate () + "\r\n";

      sContent += "================================";
      contents = createTextContext (sContent, 0, false, false, 1, 0);
      object.put ("Contents.printText(" + 2 + ")", contents);

      contents = createTextContext ("공 급 자", 1, false, false, 2, 0);
      object.put ("Contents.printText(" + 3 + ")", contents);

      contents = createTextContext ("--------------------------------", 0, false, false, 1, 0);
      object.put ("Contents.printText(" + 4 + ")", contents);

      // The trade number, supplier name and business number always print. Owner, address and phone
      // print only when non-empty.
      sContent = "거래번호: " + mTradeNumber + "\r\n";
      sContent += "공 급 자: " + mLicenseeName + "\r\n";
      sContent += "사업자NO: " + mLicenseeNumber + "\r\n";

      if (!mLicenseeOwner.equals (""))
      {
        sContent += "대 표 자: " + mLicenseeOwner + "\r\n";
      }
      if (!mLicenseeAddress.equals (""))
      {
        sContent += "주    소: " + mLicenseeAddress + "\r\n";
      }
      if (!mLicenseePhone.equals (""))
      {
        sContent += "연 락 처: " + mLicenseePhone + "\r\n";
      }

      sContent += "================================";

      contents = createTextContext (sContent, 0, false, false, 1, 0);
      object.put ("Contents.printText(" + 5 + ")", contents);

      contents = createTextContext ("CASH RECEIPT SLIP", 1, true, false, 1, 0);
      object.put ("Contents.printText(" + 6 + ")", contents);

      sContent = "--------------------------------";
      sContent += "구    분: " + mCashType + "\n";

      sContent += type == 0
                  ? "사용자NO: " + mCardNumber + "\n"
                  : "사용자NO: " + mCardNumber + "\n";

      sContent += "유    형: " + mInstallment + "\n";
      sContent += "승인번호: " + mAuthNumber + "\n";
      sContent += "승인일시: " + mAuthDate + "\n";
      // The acquirer and franchise lines print only when their values are non-empty.
      if (!mCompName.equals (""))
      {
        sContent += "매 입 사: " + mCompName + "\n";
      }
      if (!mFranchiseNum.equals (""))
      {
        sContent += "가맹점번호: " + mFranchiseNum + "\n";
      }
      sContent += "================================";
      contents = createTextContext (sContent, 0, false, false, 1, 0);
      object.put ("Contents.printText(" + 7 + ")", contents);

      // A cancellation receipt shows the sum as negative. makeStringComma adds thousands
      // separators, so "15000" becomes "-15,000" for a cancellation.
      sContent = mCashType.equals (INCOME_DEDUCTION) ? "" : "-";
      sContent += makeStringComma (mSum);

      String sSum = "합계:";
      // Right-aligns the amount in an 11-character column after the label. For example "-15,000"
      // is 7 characters, so 4 spaces are added. An amount longer than 11 characters is appended
      // with no padding.
      if (sContent.length () > 11)
      {
        sSum += sContent + "\n";
      }
      else
      {
        int nSpace = 11 - sContent.length ();
        for (int i = 0; i < nSpace; i++)
        {
          sSum += " ";
        }
        sSum += sContent + "\n";
      }

      contents = createTextContext (sSum, 0, false, false, 2, 0);
      object.put ("Contents.printText(" + 8 + ")", contents);

      sSum = "";
      sSum += "================================";
      contents = createTextContext (sSum, 0, false, false, 1, 0);
      object.put ("Contents.printText(" + 9 + ")", contents);

      sSum = "";
      sSum += "현금영수증문의사항";
      contents = createTextContext (sSum, 1, true, false, 1, 0);
      object.put ("Contents.printText(" + 10 + ")", contents);

      sSum = "";
      sSum += "--------------------------------";
      sSum += "상담전화 : 1544-2020\n";
      sSum += "인 터 넷 : http://현금영수증.kr\n";
      sSum += "================================";

      contents = createTextContext (sSum, 0, false, false, 1, 0);
      object.put ("Contents.printText(" + 11 + ")", contents);

      // Four blank lines feed paper past the last printed text.
      sContent = "";
      sContent += "\n\n\n\n";
      contents = createTextContext (sContent, 0, false, false, 1, 0);
      object.put ("Contents.printText(" + 12 + ")", contents);

      // Both logo paths are the empty-string fields declared below and are passed unchanged.
      contents = new JSONObject ();
      contents.put ("Attributes.contents", TOP_LOGO_IMAGE_PATH);
      contents.put ("Attributes.alignment", "left");
      object.put ("Contents.printTopLogo", contents);

      contents = new JSONObject ();
      contents.put ("Attributes.contents", BOTTOM_LOGO_IMAGE_PATH);
      contents.put ("Attributes.alignment", "left");
      object.put ("Contents.printBottomLogo", contents);

      // Include flags: no signature, no card info, print even when the payment fails, and a single
      // copy.
      contents = new JSONObject ();
      contents.put ("Attributes.doPrintSign", "NO");
      contents.put ("Attributes.doPrintCardInfo", "NO");
      contents.put ("Attributes.doPrintIfPaymentFail", "YES");
      contents.put ("Attributes.doPrintTwoCopies", "NO");
      contents.put ("Attributes.DelayTimesForNextCopies", "1");
      object.put ("Contents.doInclude", contents);

      // Percent signs are escaped first so the %23 produced for # is not escaped again. Left
      // unescaped, a # would make Uri.parse treat the rest of the JSON as a fragment.
      String uriStr = "paymentApp://?" + object.toString ();
      uriStr = uriStr.replace ("%", "%25").replace ("#", "%23");

      PackageManager pm = getPackageManager ();
      Intent i = pm.getLaunchIntentForPackage ("com.bixolon.icpayksn");
      i.setData (Uri.parse (uriStr));
      i.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivityForResult (i, 100);
      finish ();
    }
    catch (JSONException e)
    {

    }
  }


  /**
   * Reads Attributes.resultOfPayment from the nested resultContents and maps it in two steps:
   * first to a status number, then to a message. "Finish" maps to "Finish". Cancel and
   * PaymentError map to response fields 12 and 13 joined by a space, so mBxResult must already be
   * split. Device, EMV and update errors map to fixed texts. An unknown value, a missing block or
   * a parse failure gives "".
   */
  private String receivedEndFlag (JSONObject object)
  {
    String endFlag = "";

    String s;
    JSONObject o;
    int status = -1;
    if (!object.isNull ("Contents.resultContents"))
    {
      try
      {
        s = "";
        // getString returns the nested value as text whether it was stored as an object or as a
        // string, so it is parsed again as JSON.
        s += object.getString ("Contents.resultContents");
        o = new JSONObject (s);
        s = o.getString ("Attributes.resultOfPayment").trim ();
        switch (s)
        {
          case "Finish":      //성공
            status = 0;
            break;
          case "Cancel":      //취소
            status = 1;
            break;
          case "PaymentError":    //결제에러
            status = 2;
            break;
          case "DeviceError":     //장치에러
            status = 3;
            break;
          case "EMVFail":     //EMV실패
            status = 4;
            break;
          case "errorNeedsVersionUpdate":   //앱버전업데이트 요청
            status = 5;
            break;
        }
        switch (status)
        {
          case 0:
            endFlag = "Finish";
            break;
          case 1:
          case 2:
            endFlag = mBxResult[12] + " " + mBxResult[13];
            break;
          case 3:
            endFlag = "장치 접속에 실패하였습니다.\n다시 결제하시기 바랍니다.";
            break;
          case 4:
            endFlag = "EMV 완료 거래가 실패하였습니다.\n결제 완료 처리는 되나 자동으로 취소됩니다.\n다시 결제하시기 바랍니다.";
            break;
          case 5:
            endFlag = "ICpay App 업데이트가 필요합니다.\n업데이트 후 다시 결제하시기 바랍니다.";
            break;

        }
      }
      catch (JSONException e)
      {
        e.printStackTrace ();
      }
    }
    return endFlag;

  }

  /**
   * Inserts the new approval into the local approval_list table. auth_date is the current time
   * rather than the response time, installment is fixed at "0" and card_comp is empty. cancel_flag
   * gets mAuthNum, which is empty for an issue and the auth number for a cancellation.
   * getListItemFromLocalDB later reads that emptiness to choose the receipt type.
   */
  private void saveVanInfoSqlite ()
  {
    ContentValues val;
    String sDate;
    SimpleDateFormat sdf;
    DBManager mMgr;

    val = new ContentValues ();
    // This format yields 14 digits after StringReplace, which the loaders cut to yyMMddHHmmss.
    sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
    sDate = sdf.format (new Date ());

    mMgr = new DBManager (BixolonCashCardResultAct.this, DBInfo.DB_NAME, null, DBInfo.DB_VERSION);
    mMgr.open ();

    val.put ("trade_number", mTradeNumber);
    val.put ("licensee_name", mLicenseeName);
    val.put ("licensee_number", mLicenseeNumber);
    val.put ("licensee_owner", mLicenseeOwner);
    val.put ("licensee_address", mLicenseeAddress);
    val.put ("licensee_phone", mLicenseePhone);
    val.put ("trade_type", mCashType);
    val.put ("card_name", mCardName);
    val.put ("card_number", mCardNumber);
    val.put ("installment", "0");
    val.put ("auth_number", mAuthNumber);
    val.put ("auth_date", sDate);
    val.put ("card_comp", "");
    val.put ("cancel_flag", mAuthNum);
    val.put ("auth_sum", mSum);
    val.put ("franchise_number", mFranchiseNum);
    val.put ("tax_mode", mTaxMode);

    mMgr.insertQuery ("approval_list", val);
    mMgr.close ();
  }


  /**
   * Returns resultOfResponseInPayment followed by a newline. When config carries
   * resultOfConnection, that value and another newline are appended. onCreate splits the result on
   * ';'. On a JSONException it returns whatever was collected before the failure.
   */
  private String receivedIntentData (JSONObject object)
  {
    String s = "";
    JSONObject o;
    try
    {
      if (!object.isNull ("Contents.resultContents"))
      {
        s = "";
        s += object.getString ("Contents.resultContents");
        o = new JSONObject (s);
        s = o.getString ("Attributes.resultOfResponseInPayment") + "\n";
      }
      else
      {
        s = "";
      }

      if (!object.isNull ("Contents.config"))
      {
        o = new JSONObject ("" + object.getString ("Contents.config"));

        if (!o.isNull ("Attributes.resultOfConnection"))
        {
          s += o.getString ("Attributes.resultOfConnection") + "\n";
        }
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace ();
    }

    return s;
  }

  @Override
  protected void onCreate (Bundle savedInstanceState)
  {
    super.onCreate (savedInstanceState);

    // Must run before the rest of onCreate: it sets mMyapp and mPreferences, which every later
    // step uses.
    initVariable ();

    Intent mIntent = getIntent ();
    setContentView (R.layout.bixolon_cash_card_result);
    initViews ();
    String strData = "";

    mReceiptNo = mIntent.getStringExtra ("receiptno");
    // Trade number from the card_trade_number preference, defaulting to 1. On the fresh-response
    // path this is the value saved with the record.
    mTradeNumber = Integer.toString (mPreferences.getInt ("card_trade_number", 1));

    LinearLayout mLayout = (LinearLayout) findViewById (R.id.bixolon_result);
    if (mIntent.getBooleanExtra ("list", false))
    {
      // The remote load runs asynchronously, and onCreate returns early. Labels are filled in that
      // task's onPostExecute, and the scanner setup at the end of onCreate is skipped on this
      // path.
      if (mMyapp.getDbVersion () > 19)
      {
        new getListItemFromSQLDB ().execute ();
        return;
      }
      else
      {
        // The local load is synchronous, so execution falls through to the label filling below.
        getListItemFromLocalDB ();
      }
    }
    else
    {
      if (mIntent.getData () != null)
      {
        // getQuery returns the decoded query text, which is the whole JSON object sent back by the
        // payment app.
        strData = mIntent.getData ().getQuery ();
        try
        {
          JSONObject object = new JSONObject (strData);
          mBxResult = receivedIntentData (object).split (";");

          String str = receivedEndFlag (object);
          // Any result other than "Finish" shows a failure dialog whose confirm button finishes
          // the activity. The early return leaves the labels empty and nothing is saved.
          if (!str.equals ("Finish"))
          {
            new AlertDialog.Builder (this).setTitle ("결제 실패 알림")
                                          .setMessage (receivedEndFlag (object))
                                          .setPositiveButton ("확인", new DialogInterface.OnClickListener ()
                                          {
                                            public void onClick (DialogInterface dialog, int whichButton)
                                            {
                                              finish ();
                                            }
                                          }).show ();

            return;
          }

        }
        catch (JSONException e)
        {
          e.printStackTrace ();
        }
      }

      // A response with more than one field is treated as usable. The fields used are 2, 7, 10,
      // 12, 14, 16, 20, 22, 23 and 24.
      if (mBxResult.length > 1)
      {
        mTradeType = mBxResult[12].trim ();
        mInstallment = mBxResult[23];
        mSum = mBxResult[22];
        mAuthNumber = mBxResult[14];
        mAuthDate = mBxResult[10];

        mCompName = mPreferences.getString ("business_registration_Name", "");
        mLicenseeNumber = mPreferences.getString ("business_registration_number", "");
        mCardNumber = mBxResult[24];
        mLicenseeOwner = mPreferences.getString ("business_registration_Ceo", "");
        String s = mBxResult[10];
        // Field 10 is read as yyMMddHHmmss and rebuilt as 20yy-MM-dd HH:mm:ss. It must have at
        // least 12 characters or substring throws.
        mDspAuthDate = "20" + s.substring (0, 2) + "-" + s.substring (2, 4) + "-" + s.substring (4, 6) + " " +
                       s.substring (6, 8) + ":" +
                       s.substring (8, 10) + ":" + s.substring (10, 12);

        mIsDutyFree = false;
        mFranchiseNum = mBxResult[16];
        mPurchaseName = mBxResult[20];

        // Field 2 equal to "0210" gives the issue label, pay type "0" and an empty mAuthNum. Any
        // other value gives the cancellation label, pay type "1", and field 14 as mAuthNum, which
        // is saved in cancel_flag.
        mCashType = mBxResult[2].equals ("0210") ? "현금영수증발행" : "현금영수증취소";
        mPayType = mBxResult[2].equals ("0210") ? INCOME_PAY_TYPE_DEFAULT : INCOME_PAY_TYPE_CANCEL;

        mAuthNum = mBxResult[2].equals ("0210") ? "" : mBxResult[14];
        // The cash receipt type from the app object. defineSendData sends it later as the
        // isBusiness attribute.
        mCardName = mMyapp.getBxCashReceiptType ();

        // When field 7 is "X", a toast shows field 12, the activity finishes, and nothing is
        // saved.
        if (mBxResult[7].equals ("X"))
        {
          MJToast.Show (getApplicationContext (), "[" + mBxResult[12].trim () + "] 오류가 발생하여 처리가 되지 않았습니다.");
          finish ();
          return;
        }

        // The remote save runs asynchronously and onCreate returns. The labels are filled in
        // saveVanInfoSqlDB.onPostExecute.
        if (mMyapp.getDbVersion () > 19)
        {
          new saveVanInfoSqlDB ().execute ();
          return;
        }
        else
        {
          saveVanInfoSqlite ();
        }
      }
      else
      {
        finish ();
      }
    }

    // Fills the labels for the paths that finish synchronously: the local list load and the local
    // save.
    if (mIntent.getBooleanExtra ("list", false) || mBxResult.length > 1)
    {
      Button approvalResultPrint = findViewById (R.id.approval_result_print);
      approvalResultPrint.setOnClickListener (printClick);
      if (mPayType.equals ("0"))
      {
        btnCancel.setVisibility (View.VISIBLE);
      }
      else
      {
        btnCancel.setVisibility (View.GONE);
      }

      et_Response1.setText (mDspAuthDate);
      et_Response2.setText (mLicenseeName);
      et_Response3.setText (mLicenseeNumber);
      et_Response4.setText (mTradeNumber);
      et_Response5.setText (mCardNumber);
      et_Response6.setText (mInstallment);
      et_Response7.setText (mAuthNumber);
      // mSum must be a plain integer string, or parseInt throws. For example "15000" is shown as
      // "15,000원".
      et_Response8.setText (makeStringComma (String.valueOf (Integer.parseInt (mSum))) + "원");
    }

    // Initialises a scanner only when the app uses one. The device name must contain the
    // lower-case family name and the scanner kind must equal the matching upper-case name.
    if (mMyapp.isUseScanner ())
    {
      if (mMyapp.getDeviceName ().toLowerCase ().contains ("xpda"))
      {
        if (mMyapp.getScannerKind ().equals ("XPDA"))
        {
          MyApp.mXPDAScanner.InitObject ();
        }
      }
      else if (mMyapp.getDeviceName ().toLowerCase ().contains ("pm500"))
      {
        if (mMyapp.getScannerKind ().equals ("PM500"))
        {
          PM500ScannerUtill.InitObject ();
        }
      }
      else if (mMyapp.getDeviceName ().toLowerCase ().contains ("pm90"))
      {
        if (mMyapp.getScannerKind ().equals ("PM90"))
        {
          PM90ScannerUtill.InitObject ();
        }
      }
    }
  }

  /**
   * Printing needs Bluetooth. With no adapter only a toast is shown. A disabled adapter triggers
   * the system enable request without printing, so the user taps again afterwards. An enabled
   * adapter goes on to the confirmation dialog.
   */
  private View.OnClickListener printClick = new View.OnClickListener ()
  {
    public void onClick (View view)
    {
      BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter ();
      if (mBtAdapter == null)
      {
        MJToast.Show (getApplicationContext (), "블루투스를 사용할 수 없습니다.");
      }
      else if (!mBtAdapter.isEnabled ())
      {
        Intent i = new Intent (BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult (i, REQUEST_ENABLE_BT);
      }
      else
      {
        printReceipt ();
      }
    }
  };

  /**
   * Remote counterpart of getListItemFromLocalDB. The extras are read and the query is built on
   * the UI thread, the query runs on a worker thread, and the fields and labels are set back on
   * the UI thread.
   */
  private class getListItemFromSQLDB extends AsyncTask<Void, Void, JSONArray>
  {
    private String query;
    private Integer iCnt;

    @Override
    protected void onPreExecute ()
    {
      String mSearchNum = getIntent ().getStringExtra ("auth_number");
      mTradeNumber = getIntent ().getStringExtra ("trade_number");
      mReissue = getIntent ().getBooleanExtra ("reissue", false);

      // Same escaping and matching rules as the local query, but against the approval_details
      // table.
      query = "SELECT * FROM approval_details WHERE (auth_number = '" + escapeSql (mSearchNum) + "' )";
      query += " AND (trade_number = '" + escapeSql (mTradeNumber) + "' )";
    }

    @Override
    protected JSONArray doInBackground (Void... params)
    {
      // Only the network query runs off the UI thread.
      return WebUtil.getJSArraySQL (query);
    }

    @Override
    protected void onPostExecute (JSONArray jsResult)
    {
      MyApp myApp = (MyApp) getApplication ();
      // A null result leaves the screen unfilled. Only the first element is read, so an empty
      // array throws a JSONException that is caught and printed.
      if (jsResult != null)
      {
        try
        {
          mTradeType = jsResult.getJSONObject (0).getString ("trade_type");
          mLicenseeName = jsResult.getJSONObject (0).getString ("licensee_name");
          mLicenseeNumber = jsResult.getJSONObject (0).getString ("licensee_number");
          mLicenseeOwner = jsResult.getJSONObject (0).getString ("licensee_owner");
          mLicenseeAddress = jsResult.getJSONObject (0).getString ("licensee_address");
          mLicenseePhone = jsResult.getJSONObject (0).getString ("licensee_phone");
          mIsDutyFree = jsResult.getJSONObject (0).getString ("tax_mode").equals ("0");
          mReceiptNo = jsResult.getJSONObject (0).getString ("card_number");

          SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences (BixolonCashCardResultAct.this);
          SharedPreferences.Editor editor = sharedPreferences.edit ();

          // 전달해준 정보가 빈 정보이면 myApp 정보에서 가져온다.
          if (mLicenseeNumber.equals (""))
          {
            editor.putString ("business_registration_number", myApp.getOfcSn ());
            mLicenseeNumber = myApp.getOfcSn ();
          }
          if (mLicenseeName.equals (""))
          {
            editor.putString ("business_registration_Name", myApp.getOfcName ());
            mLicenseeName = myApp.getOfcName ();
          }
          if (mLicenseeOwner.equals (""))
          {
            editor.putString ("business_registration_Ceo", myApp.getOfcCeo ());
            mLicenseeOwner = myApp.getOfcCeo ();
          }
          if (mLicenseeAddress.equals (""))
          {
            editor.putString ("business_registration_Address", myApp.getOfcAddr ());
            mLicenseeAddress = myApp.getOfcAddr ();
          }
          if (mLicenseePhone.equals (""))
          {
            editor.putString ("business_registration_Tel", myApp.getOfcTel ());
            mLicenseePhone = myApp.getOfcTel ();
          }

          mCardName = jsResult.getJSONObject (0).getString ("card_name");
          mCardNumber = jsResult.getJSONObject (0).getString ("card_number");
          mInstallment = jsResult.getJSONObject (0).getString ("installment");
          mAuthNumber = jsResult.getJSONObject (0).getString ("auth_number");
          // Same date cut as the local loader: the 14 digits of yyyy-MM-dd HH:mm:ss become
          // yyMMddHHmmss.
          mAuthDate = StringReplace (jsResult.getJSONObject (0).getString ("auth_date")).substring (2);


          mDspAuthDate = jsResult.getJSONObject (0).getString ("auth_date");
          mCompName = jsResult.getJSONObject (0).getString ("card_comp");
          mCancelFlag = jsResult.getJSONObject (0).getString ("cancel_flag");
          mSum = jsResult.getJSONObject (0).getString ("auth_sum");
          mTradeNumber = jsResult.getJSONObject (0).getString ("trade_number");
          mPurchaseName = jsResult.getJSONObject (0).getString ("card_comp");
          mCompName = jsResult.getJSONObject (0).getString ("card_comp");
          mFranchiseNum = jsResult.getJSONObject (0).getString ("franchise_number");
          try
          {
            mTaxMode = jsResult.getJSONObject (0).getInt ("tax_mode");
          }
          catch (Exception ex)
          {
          }

          // An empty cancel_flag means an issued receipt with pay type "0". Anything else means a
          // cancellation with pay type "1".
          mCashType = jsResult.getJSONObject (0).getString ("cancel_flag").equals ("")
                      ? INCOME_DEDUCTION
                      : INCOME_DEDUCTION_CANCEL;
          mPayType = jsResult.getJSONObject (0).getString ("cancel_flag").equals ("")
                     ? INCOME_PAY_TYPE_DEFAULT
                     : INCOME_PAY_TYPE_CANCEL;

          Button approvalResultPrint = findViewById (R.id.approval_result_print);
          approvalResultPrint.setOnClickListener (printClick);
          if (mPayType.equals ("0"))
          {
            btnCancel.setVisibility (View.VISIBLE);
          }
          else
          {
            btnCancel.setVisibility (View.GONE);
          }

          et_Response1.setText (mDspAuthDate);
          et_Response2.setText (mLicenseeOwner);
          et_Response3.setText (mLicenseeNumber);
          et_Response4.setText (mTradeNumber);
          et_Response5.setText (mCardNumber);
          et_Response6.setText (mInstallment);
          et_Response7.setText (mAuthNumber);
          et_Response8.setText (makeStringComma (String.valueOf (Integer.parseInt (mSum))) + "원");
        }
        catch (JSONException e)
        {
          e.printStackTrace ();
        }
      }
    }
  }

  /**
   * Remote counterpart of saveVanInfoSqlite, with the same column values. The insert through
   * ApprovalListDB carries the employee code from the app object. The fields it reads are set in
   * onCreate before execute is called.
   */
  private class saveVanInfoSqlDB extends AsyncTask<Void, Void, Integer>
  {
    private ApprovalListDB mSQLDBManger;
    private ContentValues values;
    String dateTime;

    @Override
    protected void onPreExecute ()
    {
      mSQLDBManger = new ApprovalListDB ();
      values = new ContentValues ();
      SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
      // The timestamp is taken on the UI thread when the task starts and stored as auth_date.
      dateTime = sdf.format (new Date ());
    }

    @Override
    protected Integer doInBackground (Void... params)
    {
      values.put ("trade_number", mTradeNumber);
      values.put ("licensee_name", mLicenseeName);
      values.put ("licensee_number", mLicenseeNumber);
      values.put ("licensee_owner", mLicenseeOwner);
      values.put ("licensee_address", mLicenseeAddress);
      values.put ("licensee_phone", mLicenseePhone);
      values.put ("trade_type", mCashType);
      values.put ("card_name", mCardName);
      values.put ("card_number", mCardNumber);
      values.put ("installment", "0");
      values.put ("auth_number", mAuthNumber);
      values.put ("auth_date", dateTime);
      values.put ("card_comp", "");
      values.put ("cancel_flag", mAuthNum);
      values.put ("auth_sum", mSum);
      values.put ("franchise_number", mFranchiseNum);
      values.put ("tax_mode", mTaxMode);

      mSQLDBManger.insertQuery (values, mMyapp.getEmpCode());

      // Returns 1 regardless of the insert outcome.
      return 1;
    }

    @Override
    protected void onPostExecute (Integer iResult)
    {
      mSQLDBManger = null;
      // Fills the labels only when a response was parsed. This mirrors the synchronous filling in
      // onCreate.
      if (mBxResult.length > 1)
      {
        Button approvalResultPrint = findViewById (R.id.approval_result_print);
        approvalResultPrint.setOnClickListener (printClick);
        if (mPayType.equals ("0"))
        {
          btnCancel.setVisibility (View.VISIBLE);
        }
        else
        {
          btnCancel.setVisibility (View.GONE);
        }

        et_Response1.setText (mDspAuthDate);
        et_Response2.setText (mLicenseeName);
        et_Response3.setText (mLicenseeNumber);
        et_Response4.setText (mTradeNumber);
        et_Response5.setText (mCardNumber);
        et_Response6.setText (mInstallment);
        et_Response7.setText (mAuthNumber);
        et_Response8.setText (makeStringComma (String.valueOf (Integer.parseInt (mSum))) + "원");
      }
    }
  }

  /**
   * 단위를(,) 붙인다.
   */
  private String makeStringComma (String str)
  {
    String plain = str.replaceAll (",", "");
    if (plain.length () == 0)
    {
      return "";
    }
    long value = Long.parseLong (plain);
    DecimalFormat format = new DecimalFormat ("###,###");
    return format.format (value);
  }


  /**
   * Sets the app reference and preference defaults. The licensee fields start from the
   * business_registration preferences, defaulting to empty, and the loaders may overwrite them.
   * card_device_id becomes the terminal ID in both payloads.
   */
  private void initVariable ()
  {
    this.mMyapp = (MyApp) this.getApplication ();

    mPreferences = PreferenceManager.getDefaultSharedPreferences (this);
    mTradeNumber = Integer.toString (mPreferences.getInt ("card_trade_number", 1));
    mLicenseeName = mPreferences.getString ("business_registration_Name", "");
    mLicenseeOwner = mPreferences.getString ("business_registration_Ceo", "");
    mLicenseeAddress = mPreferences.getString ("business_registration_Address", "");
    mLicenseePhone = mPreferences.getString ("business_registration_Tel", "");
    mLicenseeNumber = mPreferences.getString ("business_registration_number", "");

    mCardDeviceId = mPreferences.getString ("card_device_id", "");
  }

  /**
   * Must run after setContentView, because findViewById searches the inflated layout.
   */
  private void initViews ()
  {
    et_Response1 = (TextView) findViewById (R.id.approval_result_auth_date);
    et_Response2 = (TextView) findViewById (R.id.approval_result_licensee_name);
    et_Response3 = (TextView) findViewById (R.id.approval_result_licensee_number);
    et_Response4 = (TextView) findViewById (R.id.approval_result_trade_number);
    et_Response5 = (TextView) findViewById (R.id.approval_result_card_number);
    et_Response6 = (TextView) findViewById (R.id.approval_result_installment);
    et_Response7 = (TextView) findViewById (R.id.approval_result_auth_number);
    et_Response8 = (TextView) findViewById (R.id.approval_result_sum);
    btnCancel = (Button) findViewById (R.id.approval_result_cancel);
  }

  /**
   * Builds the cancel payload. It has the mode block, the config block (printer MAC, background
   * image path, this app's package name), the result routing block, and paymentCashCancel with the
   * loaded record's values. A JSONException stops filling, and the partly built object is still
   * returned.
   */
  private String defineSendData ()
  {
    JSONObject object = new JSONObject ();
    try
    {
      //init mode
      object.put ("Contents.mode", new JSONObject ().put ("Attributes.test", "false"));

      JSONObject jsObj = new JSONObject ();
      jsObj.put ("Attributes.printerMacAddress", mPreferences.getString ("bx_mac_address", ""));
      // Writes the background image each time it is called. When it returns null, JSONObject.put
      // drops the key.
      jsObj.put ("Attributes.pathOfactionbarBackground", createFileBackgroundImage ());
      jsObj.put ("Attribute.freeFromRestrictionApp", getApplicationContext ().getPackageName ());
      object.put ("Contents.config", jsObj);

      object.put ("Contents.resultContents", new JSONObject ()
              .put ("Attributes.resultForUTI", RESULT_FOR_UTI).put ("Attributes.resultForPakageName", RESULT_FOR_PAKAGE));

      object.put ("Contents.paymentCashCancel", new JSONObject ().put ("Attributes.terminalID", mCardDeviceId)
                                                         .put ("Attributes.businessNumber", mLicenseeNumber)
                                                         .put ("Attributes.amount", mSum)
                                                         .put ("Attributes.VAT", getVatValue (mSum))
                                                         .put ("Attributes.identityInfo", mCardNumber)
                                                         .put ("Attributes.isBusiness", mCardName)
                                                         .put ("Attributes.dateOfPayment", mAuthDate.substring (0, 6))
                                                         .put ("Attributes.approvalNo", mAuthNumber)
                                                         .put ("Attributes.CancelReason", "1")
                                                         .put ("Attributes.telegramNumber", ""));
    }
    catch (JSONException err)
    {
      // Handle JSON formatting error
      err.printStackTrace ();
    }


    return object.toString ();
  }

  /**
   * Treats value as VAT-inclusive at a 10% rate. The divisor is 10/100 + 1 = 1.1, the net is the
   * rounded quotient, and the VAT is value minus net. For example 11000 gives 1000, and 15000
   * gives 15000 - 13636 = 1364. The value must be a plain integer string.
   */
  private String getVatValue (String value)
  {
    double sum = Double.parseDouble ("10");
    double tmpValue = sum / 100 + 1.0f;
    double tmp = Double.parseDouble (value) / tmpValue;
    return Integer.toString (Integer.parseInt (value) - (int) Math.round (tmp));
  }

  /**
   * Filled from the card_device_id preference in initVariable.
   */
  private String mCardDeviceId = "";
  private String TOP_LOGO_IMAGE_PATH = "";
  private String BOTTOM_LOGO_IMAGE_PATH = "";
  /**
   * Last path written by createFileBackgroundImage, or null after a failed write.
   */
  private String strPathBackground = "";
  /**
   * Return scheme and package name placed in the resultContents block of the cancel payload.
   */
  private String RESULT_FOR_UTI = "cash_card_result://";
  private String RESULT_FOR_PAKAGE = "mijin.jego1.card.act_van";
  /**
   * Set by the loaders or the response path before printing or cancelling. mAuthNum is saved as
   * cancel_flag.
   */
  private String mCashType = "";
  private String mPayType = "";
  private String mAuthNum = "";

  /**
   * Takes the bitmap behind the drawable resource, writes it as a PNG to the external storage root
   * as sample_background.png, overwriting any previous file, and returns that path. Any exception,
   * such as a drawable that is not a BitmapDrawable or storage that cannot be written, yields
   * null. The quality argument has no effect for PNG.
   */
  private String createFileBackgroundImage ()
  {
    try
    {
      Bitmap bg;
      Drawable background;

      //define drawable
      background = this.getResources ().getDrawable (R.drawable.bixolon);
      bg = ((BitmapDrawable) background).getBitmap ();

      //define path of image, and save image to storage.
      strPathBackground = Environment.getExternalStorageDirectory () + "/sample_background.png";
      File foStorePathImage = new File (strPathBackground);
      OutputStream fout = null;
      fout = new FileOutputStream (foStorePathImage);
      bg.compress (Bitmap.CompressFormat.PNG, 100, fout);
      fout.flush ();
      fout.close ();
    }
    catch (Exception e)
    {
      e.printStackTrace ();
      strPathBackground = null;
    }

    //return path of image.
    return strPathBackground;
  }

  /**
   * @param content String content
   * @param align   0=left, 1=center, 2=right
   * @return JSONObject
   */
  private JSONObject createTextContext (String content, int align, boolean isBold, boolean isUnderline, int fontSize,
                                        int delayPrint)
  {
    String[] strings = {"left", "center", "right", null};

    if (align > 2)
    {
      align = 2;
    }

    JSONObject object = new JSONObject ();
    try
    {
      object.put ("Attributes.contents", content);
      object.put ("Attributes.alignment", strings[align]);
      object.put ("Attributes.isBold", (isBold ? "YES" : "NO"));
      object.put ("Attributes.isUnderline", ((!isUnderline) ? "NO" : "YES"));
      object.put ("Attributes.fontSize", Integer.toString (fontSize));
      if (delayPrint >= 0)
      {
        object.put ("Attributes.delayPrint", Integer.toString (delayPrint));
      }
      else
      {
        object.put ("Attributes.delayPrint", "-" + Integer.toString (delayPrint));
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace ();
    }

    return object;
  }

}
