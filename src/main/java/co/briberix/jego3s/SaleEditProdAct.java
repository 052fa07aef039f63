package co.briberix.jego3s;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Expiration.Data.ProductSetChild;
import co.briberix.jego3s.Expiration.Data.expriation_stock;
import co.briberix.jego3s.Expiration.Data.sale_d_expriation;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.biz.BizAmtVatTot;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.tbl.TblSale;
import co.briberix.jego3s.wms.Data.Rack;
import co.briberix.jego3s.wms.Data.RackCase;
import co.briberix.pub.util.ViewUtil;
import java.util.ArrayList;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.WebUtil;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.preference.PreferenceManager;
import android.text.InputType;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import android.content.Intent;
import android.graphics.Color;
import co.briberix.pub.util.MathUtil;
import co.briberix.pub.util.UdiUtill;
import java.util.List;
import org.json.JSONArray;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import org.json.JSONException;
import org.json.JSONObject;
import co.briberix.jego3s.Dialog.SelectMultiPriceDialogActivity;
import co.briberix.jego3s.biz.BizPrice;

/*
 * Sale product edit activity. The listeners below recalculate quantities,
 * prices, discounts and totals, and open the lookup screens.
 */
public class SaleEditProdAct extends Jego3SAppCompatActivity
{

	/**
	 * Save mode read from the "saveMode" extra: 'A' adds a new line and 'E' edits an existing one.
	 * Any other value, including this blank default, makes initGetIntent show a toast and return
	 * false, and onCreate then finishes the activity.
	 */
	private char		mSaveMode = ' ';
	// common
	private MyApp		myapp;

	private Toolbar 	mTopToolbar;
	// layout values
	private TextView	mTxtPriceName;
	/**
	 * Product name field. Its tag holds the bound product code: DispProdInfo and LoadTask set the
	 * tag, txtPNameWatcher clears it when the user types over the name, and isValidate refuses to
	 * save while the tag is null.
	 */
	private EditText	mEdtPName;
	private EditText	mEdtPNorm;
	/**
	 * Piece quantity field. Together with the box and bowl fields it drives txtQntWatcher, which
	 * writes the resulting total quantity into mEdtQnt and then recalculates the amounts.
	 */
	private EditText	mEdtPiceQnt;
	private EditText	mEdtBoxQnt;
	/**
	 * Total quantity in base units. It is written by txtQntWatcher, autoCalcQnt, DispProdInfo and
	 * LoadTask rather than typed, and calcTotal prices it directly for products whose bmanage is
	 * not 2.
	 */
	private EditText	mEdtQnt;

	/**
	 * Current-stock row. It is shown only with the "sale_show_stock" preference and is filled from
	 * mTblProd.curQnt by DispProdInfo or LoadTask.
	 */
	private TableRow	mTableRowProdcurQnt;
	private EditText	mEditTextProdcurQnt;

	private TableRow	mTableRowStoHouse;
	/**
	 * Storehouse chooser shown as text. SaveTask turns the chosen label back into a storehouse
	 * code with ViewUtil.getEditTextCodeString when the "ChangeStoreHouseSetting" preference is
	 * on.
	 */
	private EditText	mEditStoHouse;

	// Layout Value
	private EditText	mEdtPrice;
	/**
	 * Box price title and field. They are visible only with the box-price add-on and a product
	 * pack quantity above 0. calcTotal then prices boxes by the box price and, unless the price
	 * field has focus, derives the unit price from it.
	 */
	private TextView	TextviewBoxPriceTitle;
	// 박스단가
	private EditText	EditTextBoxPrice;
	private EditText	mEdtAmt;
	private EditText	mEdtTax;
	/**
	 * Total field. It is read-only unless the "self_input_total_Price" preference lets the user
	 * type a total, from which txtToTWatcher derives the unit price, supply amount and VAT.
	 */
	private EditText	mEdtTot;

	private TextView	TextViewDCTitle;
	/**
	 * Discount amount field. calcTotal writes it with txtDcWatcher detached, so only typing by the
	 * user sets mDcChanged and triggers a recalculation from the discount.
	 */
	private EditText	mEdtDc;

	private TextView	TextViewProdBigo;
	private EditText	mEdtBigo;

	private TableRow	TableRowMdeqsuplyflagcode;
	/**
	 * Medical-device supply flag, shown as a label such as "[1]...". The character at index 1 is
	 * the code digit that txtQntWatcher checks for the quantity sign and that
	 * InsertProduct_Udi_Det stores.
	 */
	private EditText	mEdtMdeqsuplyflagcode;
	private TableRow	TableRowMdeqsuplytypecode;
    //교체중보자재 설정 필드
	private EditText	mEdtMdeqsuplytypecode;

	private TableRow TableRowMdeqisdiffdvyfg;
	private EditText mEdtMdeqisdiffdvyfg;
	private TableRow TableRowMdeqdvyfgplacebcnccode;
	private EditText mEdtMdeqdvyfgplacebcnccode;
	private TableRow TableRowMdequdi;
	/**
	 * UDI of a medical-device line. A non-empty value makes startActOnFindProd refuse to change
	 * the product of the line.
	 */
	private EditText txt_Mdequdi;
	private TableRow TableRowMdeqqnt;
	private EditText txt_Mdequdiqnt;

	private Button		ButtonExpriation_Sale;
	/**
	 * Expiration date of a purchase line, shown as yyyy-MM-dd. Its click handler parses the text
	 * by fixed positions, and SaveTask writes it into expiration_stock and buy_d.
	 */
	private TextView	TextViewDate_Buy;
	private TableRow	TableRowRack;

	/**
	 * Rack chooser shown as text. UpdateRackList fills mListRack and sets mRack; SaveTask sends
	 * mRack's rcode as values[27] and also writes it onto the detail row.
	 */
	private EditText	SpinnerRack;

	private TableRow	TableRowRackCase;

	private EditText	SpinnerRackCase;
	private TableRow	TableRowAddonExpriation_Sale;
	private TableRow	TableRowAddonExpriation_Buy;

	private TableRow	mSlipRow;
	/**
	 * Slip type spinner. initViews disables it and the code selects the entry from
	 * mTblSaleNew.slip_type, so it only displays the type of the line.
	 */
	private Spinner 	mSpinSlip;

	private TableRow	mTableRowBox;
	/**
	 * Category discount percentage loaded by setPclsDc from product_category_dc. calcTotal and the
	 * special-price helpers use it only when the customer's own discount rate is 0.
	 */
	private double mPclsdc = 0; //%가격조건

	/**
	 * Change code passed to SaveTask as params[0] and sent as values[19]. UpdateSpecialPrice adds
	 * 1 when the entered price is made a special price and specialDcNotice adds 2 for a special
	 * discount, so 3 means both; specialPriceNotice resets it to 0 at the start of each save.
	 */
	private int			mPDChangedType;


	/**
	 * Request codes for startActivityForResult. onActivityResult also handles
	 * SELECT_MULTI_PRICE_DIALOG (100) for the multi-price screen.
	 */
	private final int	ACT_FIND_PROD = 0;
	private final int	ACT_FIND_CUST = 1;

	private ProgressDialog mProgDiag;

	/**
	 * Working copy of the line. LoadTask fills it when editing, isValidate copies the form into
	 * it, and SaveTask sends it to the server and returns it to the caller.
	 */
	private TblSale		mTblSaleNew = new TblSale(); // new
	/**
	 * Snapshot cloned by LoadTask right after loading. isValidate rejects an edit whose new copy
	 * equals it, and CheckCurQty subtracts its quantity when the product has not changed.
	 */
	private TblSale		mTblSaleOld = new TblSale(); // old

	/**
	 * False until the form holds its initial values. The quantity, price, discount and name
	 * watchers return at once while it is false, so binding does not trigger recalculation.
	 * initGetIntent sets it at the end of the add branch, and LoadTask.onPostExecute sets it after
	 * all loaded values are written.
	 */
	private boolean		mIsLoaded = false;
	/**
	 * calcTotal clears this flag around its own write of a back-calculated unit price, so
	 * txtPriceWatcher ignores that write and mPriceChanged keeps its value.
	 */
	private boolean 	mIsPriceChange = true;
	/**
	 * Counter that decides whether calcTotal folds the customer discount into the unit price.
	 * While it is 0 in add mode the discount becomes a lower price. txtPriceWatcher raises it on
	 * the first user price change, and calcTotal raises it on its first pass in edit mode.
	 */
	private int			mIsPriceCont = 0;
	/**
	 * True from SaveTask.onPreExecute until its onPostExecute. saveDb refuses to start a second
	 * save while it is set.
	 */
	private boolean 	isSaveTaskRunning = false;

	/**
	 * 1 for sale lines and 0 for purchase lines. It is set from the "bizmode" extra and picks the
	 * tables, the price sources, the discount rates and the permissions checked.
	 */
	private int			mBizMode = 1;
	private String		mTblName_Mast = "sale_m";
	private String		mTblName_Det = "sale_d";
	private String		mTblName_Udi = "sale_d_udi";

	/**
	 * Price kind reported by BizPrice after the customer price lookup in PriceTask. 1 marks a
	 * special price, which changes how calcTotal applies the customer discount and keeps the
	 * multi-price screen closed.
	 */
	private int			mPriceKind = 0;


	/**
	 * Special discount loaded by setSpecialDc. It is an amount when myapp.isSpecialDcInputType()
	 * is true and a percentage otherwise, which is how calcTotal and SetChangeSpecialPrice read
	 * it.
	 */
	private double mSpecialdc = 0; //특별할인 (금액 또는 %)

	/**
	 * Passed in as "taxyn". When true, mOnClick refuses to delete the line.
	 */
	private boolean			m_TaxYn;	// 세금계산서 발행유무
	/**
	 * Passed in as "receiptyn". Deleting a sale line with this set needs an extra permission, and
	 * after a successful save SaveTask clears the slip's receipt flag on the server and this
	 * field.
	 */
	private boolean			m_ReceiptYn;	// 영수증 발행유무

	private int				mTaxType; // 세금계산서 발행 과세, 영세... 등

	/**
	 * Customer balance from the "balance" extra. LoadTask subtracts the loaded line's total, so
	 * ChecKLimitPrice, which adds the new total, does not count the edited line twice.
	 */
	private double mBalance = 0;

	/**
	 * -1 until LoadTask sets it from the loaded line.
	 */
	private int				mSeq;

	private TblCust mTblCust = null;
	/**
	 * Customer chosen in CustFindAct for the medical-device delivery place. Only its bcnccode is
	 * copied into the form.
	 */
	private TblCust			mTblCust_Mdeq;
	// Receiving values
	private TblProd mTblProd = null;

    //동일 품목이 전표에 있는지 여부 체크
	Boolean			mIsSameExisted = false;
	/**
	 * Values of a line for the same product already on the slip. When mIsSameExisted is true,
	 * SaveTask adds them to the new figures and edits that line instead of inserting another one.
	 */
	String			mSameExistedCode = null;
	int				mSameExistedSeq = 0;
	double			mSameExistedQnt = 0;
	double			mSameExistedBowl = 0;
	double			mSameExistedBox = 0;
	double			mSameExistedPice = 0;
	double			mSameExistedAmt = 0;
	double			mSameExistedTax = 0;
	double			mSameExistedDc = 0;
	double			mSameExistedTotal = 0;
	String			mSameExistedBigo = null;
	private String	mSameExistedCode2 = null;

	/**
	 * From the "passlimitYn" extra. When true, ChecKLimitPrice skips the credit-limit check.
	 */
	private boolean m_bPassLimitbaln = false;

	/**
	 * One-shot skip flag. DispProdInfo clears it after loading a full return, so the next
	 * calcTotal call returns without recomputing and sets it back to true; this keeps the negated
	 * original amounts on screen.
	 */
	private boolean mCaleYn = true;
	
	// 단가 확정 시 즉시 DB 저장 여부
	private boolean mIsAutoSaveMode = false;
	/**
	 * Guard against saving twice from the save button and the editor action. It is set before
	 * saveDb and cleared on each path that stops without finishing the activity.
	 */
	private boolean IsEnter = false;

	private String mScannerKind = "";

	private SharedPreferences mSharePref;


	/**
	 * Price found by PriceTask or LoadTask. The save notices compare the entered price with it,
	 * and 0 means no price was looked up, so the product's registered sale price is used as the
	 * reference instead.
	 */
	private double	mPrice = 0;
	/**
	 * Which of the total, box price and price fields has focus. The focus listeners attach and
	 * detach watchers to match, and calcTotal uses mIsFocusPrice to choose between keeping the
	 * typed price and deriving it from the box price.
	 */
	private boolean mIsFocusTot = false, mIsFocusBoxPrice = false, mIsFocusPrice;

	/**
	 * Discount input option read from the server in onCreate. The value 1 relabels the discount
	 * title as a percentage in initViews.
	 */
	private int		mDCType = 0;

	/**
	 * Set by txtPriceWatcher and txtDcWatcher when the user edits the price or the discount, and
	 * cleared after programmatic writes. They decide whether the special price and special
	 * discount prompts appear and whether SaveTask updates the base price.
	 */
	private boolean			mPriceChanged, mDcChanged; // 단가가 바뀌였는지.. 할인이 바귀였는지..

	private String mGetStoHouseName = "";

	/**
	 * Whether bowl quantities are managed. When true, initViews shows the bowl field and LoadTask
	 * reads the bowl columns.
	 */
	private boolean mUseBowlFlag;
	private TableRow mTrBowlQty, mTrBowlBcode;
	private TextView mTxtBowl, mTxtBox;
	private EditText mEdtBowlQty, mEdtBowlBcode, EditTextPackQnt;

	private final int SELECT_MULTI_PRICE_DIALOG = 100; // 복수단가 버튼 클릭

	/**
	 * Price rows, hidden in purchase mode when the user lacks the permission to see purchase
	 * prices.
	 */
	private TableRow TableRowPrice1, TableRowPrice2, TableRowPrice3;

	/**
	 * Racks offered for the chosen storehouse. Their order matches mListRackName, so a position
	 * checked in the dialog indexes both.
	 */
	private ArrayList< Rack > mListRack = new ArrayList<>();

	private Rack mRack;
	/**
	 * Rack code of the loaded line. In edit mode UpdateRackList preselects the rack with this
	 * rcode.
	 */
	private int rcode = 0;

	private String[] mListRackName;

	private ArrayList< RackCase > mListRackCase = new ArrayList<>();
	private RackCase mRackCase;
	/**
	 * Rack case code of the loaded line. UpdateRackCaseList uses it in edit mode to preselect the
	 * case.
	 */
	private int rccode = 0;

	private String[] mListRackCaseName;

    //전표 등록일
	private String slip_data_created = null;


	// 추가가격
	private String mPriceName = "";

	/**
	 * From the "mFindPType" extra. When true, saveDb and succedSave hide the soft keyboard.
	 */
	private boolean mFindPType = false;

	private int mPrevPosition;

    //유통기한상품
	private boolean mIsUseExpirationProduct = false;
	/**
	 * True when the edited purchase line's expiration lot has already been partly used, as
	 * reported by CheckExpriation. Quantities, rack, date and product are then locked, and
	 * deleting the line leaves the lot in place.
	 */
	private boolean mIsUseExpirationSale = false;

	private Spinner mSpinnerStoHouse;

	/**
	 * Expiration lots read by SaveTask for FIFO allocation. The in-memory c_qty of each lot is
	 * reduced as that lot is used.
	 */
	private ArrayList<expriation_stock> mArrayListExpriationStock = new ArrayList<>();

	/**
	 * Expiration allocations of the line being deleted. DelTask loads them and
	 * DelExpriation_stock_Sale gives them back after the server deletion succeeds.
	 */
	private ArrayList<sale_d_expriation> mList_sale_d_expriation = new ArrayList<>();

	/**
	 * Products whose expiration stock a line touches: the set's child products with their child
	 * quantities, or the product itself with quantity 1 when it has no set rows.
	 */
	private ArrayList<ProductSetChild> mListPcodeInExpriation = new ArrayList<>();

	/**
	 * Writes the picked date back into the purchase expiration-date view. DatePickerDialog counts
	 * months from 0, so month + 1 is shown.
	 */
	DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener( )
	{
		@Override
		public void onDateSet ( DatePicker view , int year , int month , int dayOfMonth )
		{
			// Zero padding keeps four, two and two digits, so substring(0,4), (5,7) and (8,10) in
			// the click handler still find the year, month and day.
			String yy = String.format( "%04d" , year );
			String mm = String.format( "%02d" , month + 1 );
			String dd = String.format( "%02d" , dayOfMonth );

			String date = yy + "-" + mm + "-" + dd;

			TextViewDate_Buy.setText( date );

		}
	};

	/**
	 * Acts only while mIsFocusTot is true, that is while the user types a total. The price is the
	 * total divided by the total quantity: a total of 11000 over quantity 10 gives 1100. With the
	 * box-price add-on the box price is that price times the pack quantity, 1100 × 12 = 13200.
	 */
	private TextWatcher txtToTWatcher = new TextWatcher( )
	{

		@Override
		public void onTextChanged ( CharSequence s , int start , int before , int count )
		{
			if ( mIsFocusTot )
			{
				double qnt = ViewUtil.parseDouble( mEdtQnt , myapp.getQntDecNum( ) );

				double tot = ViewUtil.parseDouble( mEdtTot , myapp.getWonDecNum( ) );

				double price = tot / qnt;
				if ( myapp.getAddonBoxPrice( ) && mTblProd.packqnt > 0 )
				{
					ViewUtil.parseDouble( mEdtBoxQnt , myapp.getQntDecNum( ) );

					double boxprice = price * mTblProd.packqnt;

					EditTextBoxPrice.setText( myapp.getWonFormat( boxprice ) );
				}


				// The typed total goes to BizAmtVatTot with the customer and product tax modes,
				// which returns the supply amount and VAT that make up that total.
				BizAmtVatTot tmp = new BizAmtVatTot( tot , mTblCust.taxmode , mTblProd.taxmode );

				double amt = tmp.getAmt( );
				double tax = tmp.getTax( );
				tmp.getTot( );

				mEdtTax.setText( myapp.getWonFormat( tax ) );
				mEdtAmt.setText( myapp.getWonFormat( amt ) );

				mEdtPrice.setText( myapp.getWonFormat( price ) );

				// txtDcWatcher is detached while 0 is written, so it does not recompute the
				// amounts from the new price and overwrite the total the user typed.
				mEdtDc.removeTextChangedListener( txtDcWatcher );
				mEdtDc.setText( "0" );
				mEdtDc.addTextChangedListener( txtDcWatcher );
			}
		}

		@Override
		public void beforeTextChanged ( CharSequence s , int start , int count , int after )
		{

		}

		@Override
		public void afterTextChanged ( Editable s )
		{

		}
	};


	//수량 하나 바뀌면 총 수량 바뀌게 하기
	private TextWatcher txtQntWatcher = new TextWatcher( )
	{
		@Override
		public void onTextChanged ( CharSequence s , int start , int before , int count )
		{
			if ( ! mIsLoaded ) return; // Binding 될때 호출 방지

			// For a medical-device line with a UDI, the quantity sign must match the supply flag.
			// With code 2 or 3 (return or discard) a positive piece quantity is replaced by -1;
			// otherwise a negative one is replaced by 1. The replacement fires this watcher again
			// with a valid value, so the early return skips the stale recalculation.
			if ( myapp.addonMdeq )
			{
				if ( ! mTblSaleNew.udi.equals( "" ) && ( mEdtMdeqsuplyflagcode.getText( ).toString( ).substring( 1 , 2 ).equals( "2" ) || mEdtMdeqsuplyflagcode.getText( ).toString( ).substring( 1 , 2 ).equals( "3" ) ) ) // 폐기반폼인경우 마이너스 수량인
				{
					if ( ViewUtil.parseDouble( mEdtPiceQnt , 0 ) > 0 )
					{
						MJToast.Show( getApplicationContext( ) , "의료기기 반품/폐기등록엔 양수를 입력할 수 없습니다." );
						mEdtPiceQnt.setText( "-1" );
						return;
					}
				}
				else if ( ! mTblSaleNew.udi.equals( "" ) && ViewUtil.parseDouble( mEdtPiceQnt , 0 ) < 0 )
				{
					MJToast.Show( getApplicationContext( ) , "의료기기 출고등록엔 음수를 입력할 수 없습니다." );
					mEdtPiceQnt.setText( "1" );
					return;
				}
			}

			// Box and bowl fields are parsed with 0 decimals and the piece field with the
			// configured quantity decimals. Example: 2 boxes of 12, 1 bowl of 6 and 3 pieces give
			// 2×12 + 1×6 + 3 = 33.
			double bowlqty = ViewUtil.parseDouble( mEdtBowlQty , 0 );
			double boxqty = ViewUtil.parseDouble( mEdtBoxQnt , 0 );
			double piceqty = ViewUtil.parseDouble( mEdtPiceQnt , myapp.getQntDecNum( ) );


			double qty = ( boxqty * mTblProd.packqnt ) + ( bowlqty * mTblProd.bowlQty ) + piceqty;


			// mEdtQnt has no quantity watcher, so this write does not fire this watcher again;
			// calcTotal then prices the new quantity.
			mEdtQnt.setText( myapp.getQntFormat( qty ) );

			calcTotal( );
		}

		@Override
		public void beforeTextChanged ( CharSequence s , int start , int count , int after )
		{
		}

		@Override
		public void afterTextChanged ( Editable s )
		{

		}
	};


	/**
	 * Attached while the box-price field has focus (and again on some other focus changes).
	 * calcTotal then derives the unit price and the amounts from the typed box price.
	 */
	private TextWatcher boxPriceWatcher = new TextWatcher( )
	{
		@Override
		public void onTextChanged ( CharSequence s , int start , int before , int count )
		{
			calcTotal( );
		}

		@Override
		public void beforeTextChanged ( CharSequence s , int start , int count , int after )
		{

		}

		@Override
		public void afterTextChanged ( Editable s )
		{

		}
	};

	private TextWatcher txtPriceWatcher = new TextWatcher( )
	{

		@Override
		public void onTextChanged ( CharSequence s , int start , int before , int count )
		{
			// Ignored while the form is being bound, so a loaded price is not taken as a user
			// change.
			if ( ! mIsLoaded )
			{
				return;
			}

			// calcTotal clears mIsPriceChange when it writes a back-calculated price, so that
			// write neither marks the price as changed nor triggers another recalculation.
			if ( ! mIsPriceChange )
			{
				return;
			}

			// Marks a user price change. Later it lets specialPriceNotice offer the price as a
			// special price and SaveTask update the product's base price.
			mPriceChanged = true;
			calcTotal( );


			// Raising the counter stops calcTotal from folding the customer discount into a price
			// the user has set.
			if ( mIsPriceCont == 0 )
			{
				mIsPriceCont++;

			}

			// Only a change typed into the price field itself records the price type as manual;
			// SaveTask stores mPriceName in the pricetype column.
			if ( mIsFocusPrice )
			{
				mPriceName = "수동단가";
			}

		}


		@Override
		public void beforeTextChanged ( CharSequence s , int start , int count , int after )
		{

		}

		@Override
		public void afterTextChanged ( Editable s )
		{

		}
	};

	/**
	 * Recomputes the amounts from a discount amount the user typed. Products with bmanage 2 are
	 * priced as box quantity × price + piece quantity × price, others as total quantity × price.
	 * Example: price 1000, quantity 10 and discount 500 give an amount of 9500 before the tax
	 * split.
	 */
	private TextWatcher txtDcWatcher = new TextWatcher( )
	{
		@Override
		public void onTextChanged ( CharSequence s , int start , int before , int count )
		{
			if ( ! mIsLoaded )
			{
				return;
			}

			mDcChanged = true;

			double price = ViewUtil.parseDouble( mEdtPrice , myapp.getPriDecNum( ) );
			double discount = ViewUtil.parseDouble( mEdtDc , myapp.getWonDecNum( ) );

			double qnt = ViewUtil.parseDouble( mEdtBoxQnt , myapp.getQntDecNum( ) );
			double totalqty = ViewUtil.parseDouble( mEdtQnt , myapp.getQntDecNum( ) );
			double piceqty = ViewUtil.parseDouble( mEdtPiceQnt , myapp.getQntDecNum( ) );

			BizAmtVatTot tmp;
			double amt, vat, tot;

			if ( mTblProd.bmanage == 2 )
			{
				amt = qnt * price + ( double ) piceqty * price;
			}
			else
			{
				amt = ( double ) totalqty * price;
			}

			// When the customer tax mode is 2 and the product tax mode is 1, the discount is taken
			// from the VAT-inclusive total further down. In every other combination it is taken
			// from the amount before BizAmtVatTot splits it.
			if ( mTblCust.taxmode != 2 || mTblProd.taxmode != 1 )
			{
				amt -= discount;
			}


			tmp = new BizAmtVatTot( amt , mTblCust.taxmode , mTblProd.taxmode );

			amt = tmp.getAmt( );
			vat = tmp.getTax( );
			tot = tmp.getTot( );

			// Discount taken from the VAT-inclusive total, then CalcSupply splits the rest at 10%.
			// Example: 11000 minus 550 is 10450, whose supply part is 9500 and VAT 950.
			if ( mTblCust.taxmode == 2 && mTblProd.taxmode == 1 )
			{
				tot = amt + vat;
				tot -= discount;

				amt = CalcSupply( tot );
				vat = tot - amt;
			}


			mEdtAmt.setText( myapp.getWonFormat( amt ) );
			mEdtTax.setText( myapp.getWonFormat( vat ) );
			mEdtTot.setText( myapp.getWonFormat( tot ) );

		}

		@Override
		public void beforeTextChanged ( CharSequence s , int start , int count , int after )
		{

		}

		@Override
		public void afterTextChanged ( Editable s )
		{

		}
	};

	/**
	 * Handles the keyboard action key. actionId must be above 0, and a hardware Enter reports 0,
	 * so it is ignored. Note and product name open their pickers, price, piece and box quantity
	 * start one save guarded by IsEnter, and the medical-device code fields open their choice
	 * dialogs.
	 */
	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener( )
	{
		public boolean onEditorAction ( TextView vue , int actionId , KeyEvent arg2 )
		{
			if ( actionId > 0 )
			{
				switch ( vue.getId( ) )
				{
					case R.id.txt_bigo:
						startActOnFindBigo( );
						break;

					case R.id.txt_prod_name:
						startActOnFindProd( );
						break;

					case R.id.txt_price:
					case R.id.txt_piceqnt:
					case R.id.txt_boxqnt:

						if ( ! IsEnter )
						{
							IsEnter = true;
							saveDb( );
						}

						break;

					case R.id.txt_Mdeqsuplytypecode:
						startActOnFindMdeqsuplytypecode( );
						break;

					case R.id.txt_Mdeqsuplyflagcode:
						startActOnFindMdeqsuplyflagcode( );
						break;

					default:
						break;

				}
			}

			// Returning false lets the IME carry on with its default action as well.
			return false;
		}
	};

	/**
	 * Drops the bound product code when the user edits the name: the first change after binding
	 * clears the tag and the spec field, so the line cannot be saved until a product is searched
	 * again. DispProdInfo writes the name while the tag is null, and LoadTask writes it before
	 * mIsLoaded is set, so their own writes clear nothing.
	 */
	private TextWatcher txtPNameWatcher = new TextWatcher( )
	{

		@Override
		public void onTextChanged ( CharSequence s , int start , int before , int count )
		{
			if ( ! mIsLoaded ) return;

			if ( mEdtPName.getTag( ) == null )
			{
				return;
			}
			else
			{
				mEdtPName.setTag( null );
			}

			mEdtPNorm.setText( null );
		}

		@Override
		public void beforeTextChanged ( CharSequence s , int start , int count , int after )
		{

		}

		@Override
		public void afterTextChanged ( Editable s )
		{

		}
	};

	/**
	 * When the box or piece field loses focus after loading, autoCalcQnt may regroup pieces into
	 * boxes and bowls.
	 */
	private View.OnFocusChangeListener txtQntFocusChangeListener = new View.OnFocusChangeListener( )
	{
		@Override
		public void onFocusChange ( View v , boolean h )
		{
			if ( ! h )
			{
				if ( ! mIsLoaded ) return;

				autoCalcQnt( );
			}
		}
	};

    /**
     * Reads the product's expiration flag on a background thread; InitExpirationUI waits for the
     * answer with get(). It returns true only when expriation_yn is 1.
     */
    private class GetCheckExpriation extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... execCodes) {
            String sqlstr = "SELECT expriation_yn FROM product_m WHERE code = " + execCodes[0];
            return (WebUtil.getSqlResultInt(sqlstr) == 1);
        }
    }

    // Reads the expiration date stored on the matching purchase line
    private class GetBuyExpriationDate extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            // IFNULL makes a line without a stored date return an empty string, which
            // InitExpirationUI replaces with today's date.
            String sqlstr = "SELECT IFNULL(s.expriation_date, '') AS expriation_date" +
                    " FROM buy_d AS s WHERE s.midx = " + mTblSaleNew.code;
            sqlstr += " AND";
            sqlstr += " s.seq = " + mTblSaleNew.seq;
            return WebUtil.getSqlResultString(sqlstr);
        }
    }

    /**
     * The order of steps matters. The layout must exist before initViews looks up views, and
     * mDCType must be read before initViews labels the discount title. initGetIntent needs the
     * views and preferences from initActivityCommon. If the extras are incomplete, the activity
     * finishes before any touch listener is attached.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (((MyApp) getApplication()).isUseNewLayOut) {
            setContentView(R.layout.sale_edit_prod_new);
        } else {
            setContentView(R.layout.sale_edit_prod);
        }
        // Discount input option, read synchronously; 1 switches the discount title to a
        // percentage.
        mDCType = WebUtil.getSqlResultInt("SELECT o.optvalue FROM options AS o WHERE o.optname = '전표DC입력방식'");
        initActivityCommon();
        if (!initGetIntent()) {
            finish();
            return;
        }
        // UpdateDefaultUI runs after initGetIntent because it reads mSaveMode, mBizMode and the
        // line's UDI, which are set there.
        UpdateDefaultUI();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Tapping the right-hand drawable of these fields opens the matching finder or choice
        // dialog.
        mEdtPName.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindProd();
                return true;
            }
        });

        mEdtBigo.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindBigo();
                return true;
            }
        });

        mEdtMdeqsuplyflagcode.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindMdeqsuplyflagcode();
                return true;
            }
        });

        mEdtMdeqisdiffdvyfg.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindMdeqisdiffdvyfg();
                return true;
            }
        });

        mEdtMdeqsuplytypecode.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindMdeqsuplytypecode();
                return true;
            }
        });

        mEdtMdeqdvyfgplacebcnccode.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindCust();
                return true;
            }
        });

        // With the "only_change_qnt" preference, an edited line keeps price, discount, box price,
        // rack, storehouse, product and note locked, so only the quantities remain editable.
        if (mSharePref.getBoolean("only_change_qnt", false) && mSaveMode == 'E') {
            mEdtPrice.setEnabled(false);
            mEdtDc.setEnabled(false);
            EditTextBoxPrice.setEnabled(false);
            SpinnerRack.setEnabled(false);
            mSpinnerStoHouse.setEnabled(false);
            mEdtPName.setEnabled(false);
            mEdtBigo.setEnabled(false);
        }
// Default medical-device labels. Slip type 10 becomes flag [2] and 11 becomes [3], and
// txtQntWatcher reads that digit to require negative quantities. A new line also gets the default
// supply type and the same-delivery-place value.
if (myapp.addonMdeq) {
        if (mSaveMode == 'A') {
            mEdtMdeqsuplyflagcode.setText("[1]출고");
            mEdtMdeqsuplytypecode.setText("[1]제조수입판매");
            mEdtMdeqisdiffdvyfg.setText("같음");

            if (mTblSaleNew.slip_type == 10)
                mEdtMdeqsuplyflagcode.setText("[2]반품");
            else if (mTblSaleNew.slip_type == 11)
                mEdtMdeqsuplyflagcode.setText("[3]폐기");
        } else {
            mEdtMdeqsuplyflagcode.setText("[1]출고");
            if (mTblSaleNew.slip_type == 10)
                mEdtMdeqsuplyflagcode.setText("[2]반품");
            else if (mTblSaleNew.slip_type == 11)
                mEdtMdeqsuplyflagcode.setText("[3]폐기");
        }
}
        // Runs last because it needs the save mode, the biz mode and the bound product.
        InitExpirationUI();
    }

    /**
     * Shows the purchase expiration-date row, defaulting to today, only for purchase lines when
     * the expiration add-on is on; the sale-side row and button stay hidden, and everything is
     * hidden without the add-on. It then checks on background threads whether the product uses
     * expiration dates and, for an edited line, whether its lot was used, locking quantity and
     * location fields if so. Any exception leaves the defaults in place.
     */
    private void InitExpirationUI() {
        if (!myapp.getAddonExpriation()) {
            TableRowAddonExpriation_Buy.setVisibility(View.GONE);
            TextViewDate_Buy.setVisibility(View.GONE);
            TableRowAddonExpriation_Sale.setVisibility(View.GONE);
            ButtonExpriation_Sale.setVisibility(View.GONE);
        } else {
            if (mBizMode == 0) {
                TableRowAddonExpriation_Buy.setVisibility(View.VISIBLE);
                TextViewDate_Buy.setVisibility(View.VISIBLE);
                TableRowAddonExpriation_Sale.setVisibility(View.GONE);
                ButtonExpriation_Sale.setVisibility(View.GONE);
                long nowt = System.currentTimeMillis();
                Date date = new Date(nowt);
                // yyyy-MM-dd is the format that the date view's click handler parses.
                SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
                String time = sdfNow.format(date);
                TextViewDate_Buy.setText(time);
            } else {
                TableRowAddonExpriation_Buy.setVisibility(View.GONE);
                TextViewDate_Buy.setVisibility(View.GONE);

                if (mSaveMode == 'A') {
                    TableRowAddonExpriation_Sale.setVisibility(View.GONE);
                    ButtonExpriation_Sale.setVisibility(View.GONE);
                } else {
                    TableRowAddonExpriation_Sale.setVisibility(View.GONE);
                    ButtonExpriation_Sale.setVisibility(View.GONE);
                }
            }

            try {
                // get() blocks until the task finishes, so these lookups complete before
                // InitExpirationUI returns.
                mIsUseExpirationProduct = new GetCheckExpriation().execute(mTblProd.code).get();
                if (mSaveMode == 'E') {
                    // An edited purchase line whose lot has a c_qty different from its f_qty has
                    // already been used, so its quantities, location, date and product are frozen.
                    mIsUseExpirationSale = new CheckExpriation().execute().get();
                    if (mIsUseExpirationSale) {
                        mEdtBoxQnt.setEnabled(false);
                        mEdtPiceQnt.setEnabled(false);
                        mEdtQnt.setEnabled(false);
                        SpinnerRack.setEnabled(false);
                        SpinnerRackCase.setEnabled(false);
                        TextViewDate_Buy.setEnabled(false);
                        mEdtPName.setEnabled(false);
                    }

                    // The stored expiration date of the buy_d line is shown; an empty result falls
                    // back to today's date.
                    String time = new GetBuyExpriationDate().execute().get();
                    if (TextUtils.isEmpty(time)) {
                        long nowt = System.currentTimeMillis();
                        Date date = new Date(nowt);
                        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd");
                        String todaytime = sdfNow.format(date);
                        TextViewDate_Buy.setText(todaytime);
                    } else {
                        TextViewDate_Buy.setText(time);
                    }
                }
            } catch (Exception e) {
            }


        }
    }

    /**
     * Sets up the focus-driven watcher swaps, the storehouse chooser, the rack rows and the
     * medical-device rows. The watchers are exchanged so that only the field being typed drives
     * the recalculation: a typed total is not overwritten by calcTotal, and a typed price is not
     * rederived from the box price.
     */
    private void UpdateDefaultUI() {
        // With "self_input_total_Price" the total can be typed. On focus only txtToTWatcher
        // listens, and leaving the field restores the price, discount and box-price watchers.
        // Without the preference the total is display-only.
        if (mSharePref.getBoolean("self_input_total_Price", false)) {
            mEdtTot.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        mIsFocusTot = true;
                        mEdtTot.addTextChangedListener(txtToTWatcher);
                        mEdtPrice.removeTextChangedListener(txtPriceWatcher);
                        mEdtDc.removeTextChangedListener(txtDcWatcher);
                        EditTextBoxPrice.removeTextChangedListener(boxPriceWatcher);
                        mEdtTot.requestFocus();
                        mEdtTot.selectAll();
                    } else {
                        mIsFocusTot = false;
                        mEdtTot.removeTextChangedListener(txtToTWatcher);
                        mEdtPrice.addTextChangedListener(txtPriceWatcher);
                        mEdtDc.addTextChangedListener(txtDcWatcher);
                        EditTextBoxPrice.addTextChangedListener(boxPriceWatcher);
                    }
                }

            });
        } else {
            mEdtTot.setEnabled(false);
            mEdtTot.setFocusable(false);
        }
        // While the price field has focus, txtPriceWatcher runs and calcTotal keeps the typed
        // price (mIsFocusPrice) instead of deriving it from the box price. Leaving the field
        // attaches the other watchers again and detaches the price watcher. txtToTWatcher acts
        // only while mIsFocusTot is true, so attaching it here does not recalculate anything.
        mEdtPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mIsFocusPrice = true;
                    mEdtTot.removeTextChangedListener(txtToTWatcher);
                    mEdtPrice.addTextChangedListener(txtPriceWatcher);
                    mEdtDc.removeTextChangedListener(txtDcWatcher);
                    EditTextBoxPrice.removeTextChangedListener(boxPriceWatcher);
                    if (myapp.getAddonBoxPrice() == true) {
                        EditTextBoxPrice.removeTextChangedListener(boxPriceWatcher);
                    }
                } else {
                    mIsFocusPrice = false;
                    mEdtTot.addTextChangedListener(txtToTWatcher);
                    mEdtPrice.removeTextChangedListener(txtPriceWatcher);
                    mEdtDc.addTextChangedListener(txtDcWatcher);
                    EditTextBoxPrice.addTextChangedListener(boxPriceWatcher);
                    if (myapp.getAddonBoxPrice() == true) {
                        EditTextBoxPrice.addTextChangedListener(boxPriceWatcher);
                    }
                }
            }

        });

        // The storehouse defaults to the first one, and non-admins with the fixed-default option
        // cannot change it. The dialog preselects the current label. With the WMS add-on, choosing
        // a storehouse rebuilds its rack list from the storehouse code.
        mEditStoHouse.setText(myapp.getFirstStoHouses());
        if (!myapp.isAdmin() && myapp.getUseFixDefaultSCode()) {
            mEditStoHouse.setEnabled(false);
        } else {
            mEditStoHouse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SaleEditProdAct.this, R.style.Theme_Holo_Dialog_Alert);
                    builder.setTitle(R.string.prompt_stohouse).setSingleChoiceItems(myapp.getStoHouses(), ViewUtil.getEditTextCodeIndex(myapp, mEditStoHouse, myapp.getStoHouses()), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            ListView lv = ((AlertDialog) dialog).getListView();
                            Object o = lv.getAdapter().getItem(lv.getCheckedItemPosition());
                            mEditStoHouse.setText(o.toString());
                            if (myapp.getAddonWMS()) {
                                UpdateRackList(ViewUtil.getEditTextCodeString(myapp, mEditStoHouse, myapp.getStoHouses()));
                            }
                            dialog.dismiss();
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();

                }

            });
        }
        // In edit mode the rack lists wait for LoadTask, which knows the saved rack and case
        // codes.
        if (!myapp.getAddonWMS()) {
            TableRowRack.setVisibility(View.GONE);
            TableRowRackCase.setVisibility(View.GONE);
        } else {
            if (mSaveMode == 'A') {
                UpdateRackList(Integer.toString(mTblSaleNew.scode));
                UpdateRackCaseList();
            }
        }
        // Medical-device rows: a sale line with a UDI shows all of them, a purchase line with a
        // UDI shows only the UDI row, and anything else hides them. The sale-mode check also
        // treats the text "null" as no UDI.
        if  (myapp.addonMdeq && mBizMode == 1 && (mTblSaleNew.udi != null && !mTblSaleNew.udi.equals("null") && !mTblSaleNew.udi.equals(""))) {
            TableRowMdequdi.setVisibility(View.VISIBLE);
            TableRowMdeqqnt.setVisibility(View.VISIBLE);
            TableRowMdeqsuplytypecode.setVisibility(View.VISIBLE);
            TableRowMdeqsuplyflagcode.setVisibility(View.VISIBLE);
            TableRowMdeqisdiffdvyfg.setVisibility(View.VISIBLE);
            TableRowMdeqdvyfgplacebcnccode.setVisibility(View.VISIBLE);
        } else if  (myapp.addonMdeq && mBizMode == 0 && (mTblSaleNew.udi != null && !mTblSaleNew.udi.equals(""))) {
            TableRowMdequdi.setVisibility(View.VISIBLE);

        } else {
            TableRowMdequdi.setVisibility(View.GONE);
            TableRowMdeqqnt.setVisibility(View.GONE);
            TableRowMdeqsuplytypecode.setVisibility(View.GONE);
            TableRowMdeqsuplyflagcode.setVisibility(View.GONE);
            TableRowMdeqisdiffdvyfg.setVisibility(View.GONE);
            TableRowMdeqdvyfgplacebcnccode.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the rack-case list for the current mRack and wires its dialog. Both modes offer the
     * cases of mRack plus shared cases with rcode 0. Edit mode preselects the case whose code
     * equals the saved rccode and checks every case for that code.
     */
    private void UpdateRackCaseList() {
        TableRowRackCase.setVisibility(View.VISIBLE);
        if (mSaveMode == 'A') {
            mListRackCase.clear();
            mRackCase = null;
            // Cases of the selected rack plus the shared ones (rcode 0); the first match is preselected
            for (RackCase rc : myapp.getRackCase()) {
                if(rc.rcode == mRack.rcode || rc.rcode == 0) {
                    mListRackCase.add(rc);
                    if(mRackCase == null) {
                        mRackCase = rc;
                    }
                }
            }
            // Names are copied in list order, so the position checked in the dialog also indexes
            // mListRackCase.
            mListRackCaseName = new String[mListRackCase.size()];
            for (int i = 0; i < mListRackCase.size(); i++) {
                mListRackCaseName[i] = (mListRackCase.get(i)).name;
            }
            SpinnerRackCase.setText(mRackCase.name);
            SpinnerRackCase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  AlertDialog.Builder builder = new AlertDialog.Builder(SaleEditProdAct.this, R.style.Theme_Holo_Dialog_Alert);
                    builder.setTitle(R.string.prompt_Rack).setSingleChoiceItems(mListRackCaseName, ViewUtil.getEditTextCodeIndex(myapp, SpinnerRackCase, mListRackCaseName), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            ListView lv = ((AlertDialog) dialog).getListView();
                           Object o = lv.getAdapter().getItem(lv.getCheckedItemPosition());
                          SpinnerRackCase.setText(o.toString());
                          mRackCase = mListRackCase.get(lv.getCheckedItemPosition());

                            dialog.dismiss();
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();

                }

            });
        } else {
            // Edit mode applies the same filter, but the preselection comes from the loaded line's
            // rccode rather than the first match.
            mListRackCase.clear();
            mRackCase = null;
            for (RackCase rc : myapp.getRackCase()) {
                if(mRack.rcode == rc.rcode ) {
                    mListRackCase.add(rc);
                } else if (rc.rcode == 0) {
                    mListRackCase.add(rc);
                }
                if (rccode == rc.code) {
                    mRackCase = rc;
                }
            }
            SpinnerRackCase.setText(mRackCase.name);
            mListRackCaseName = new String[mListRackCase.size()];
            for (int i = 0; i < mListRackCase.size(); i++) {
                mListRackCaseName[i] = (mListRackCase.get(i)).name;
            }
            SpinnerRackCase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SaleEditProdAct.this, R.style.Theme_Holo_Dialog_Alert);
                    builder.setTitle(R.string.prompt_Rack).setSingleChoiceItems(mListRackCaseName, ViewUtil.getEditTextCodeIndex(myapp, SpinnerRackCase, mListRackCaseName), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            ListView lv = ((AlertDialog) dialog).getListView();
                            Object o = lv.getAdapter().getItem(lv.getCheckedItemPosition());
                            SpinnerRackCase.setText(o.toString());
                            mRackCase = mListRackCase.get(lv.getCheckedItemPosition());
                            dialog.dismiss();
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();

                }

            });
        }

    }

	/**
	 * Initialises the barcode scanner only when the chosen scanner kind also appears in the device
	 * name; for example, kind "PM500" needs a device name containing "pm500". Without an employee
	 * code the activity closes.
	 */
	@Override
	public void onResume() {
		super.onResume();

		mScannerKind = mSharePref.getString("scaner_kind", "none");

		if (myapp.isUseScanner()) {
			if (mScannerKind.equals("XPDA")) {
				if (myapp.getDeviceName().toLowerCase().contains("xpda"))
					MyApp.mXPDAScanner.InitObject();
			} else if (mScannerKind.equals("PM500")) {
				if (myapp.getDeviceName().toLowerCase().contains("pm500"))
					PM500ScannerUtill.InitObject();
			} else if (mScannerKind.equals("PM90")) {
				if (myapp.getDeviceName().toLowerCase().contains("pm90"))
					PM90ScannerUtill.InitObject();
			}
		}

		if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
			finish();
		}
	}

	/**
	 * myapp and the preferences are needed by initViews, so they are set first.
	 */
	private void initActivityCommon() {
		myapp = (MyApp) getApplication();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mProgDiag = ViewUtil.getProgDialog(this);

		initViews();
	}

	/**
	 * Looks up every view and attaches the watchers, editor actions and focus listeners. Input
	 * types allow decimals only when the configured decimal places are above 0; the piece quantity
	 * and discount also allow a sign, since returns use negative values.
	 */
	private void initViews() {

		TextViewDCTitle = (TextView) findViewById(R.id.TextViewDCTitle);

		mSpinSlip = (Spinner) findViewById(R.id.spin_slip);

		// The slip-type spinner is filled but disabled; the type is selected by code from the
		// line.
		myapp.setAdaptSlipTypes(mSpinSlip, SaleEditProdAct.this);

		mEditTextProdcurQnt = (EditText) findViewById(R.id.txt_prod_curQnt);
		mTableRowProdcurQnt = (TableRow) findViewById(R.id.TableRowProdCurQnt);

		boolean isShowCurQnt = mSharePref.getBoolean("sale_show_stock", false);

		if (!isShowCurQnt) {
			mTableRowProdcurQnt.setVisibility(View.GONE);
		}

		mSpinSlip.setEnabled(false);

		mSlipRow = (TableRow) findViewById(R.id.Slip_Row);

		mEdtPName = (EditText) findViewById(R.id.txt_prod_name);

		mEdtPName.addTextChangedListener(txtPNameWatcher);
		mEdtPName.setOnEditorActionListener(mEditorActionListener);

		mEdtPNorm = (EditText) findViewById(R.id.txt_prod_norm);

		//mEdtBoxQnt
		mEdtBoxQnt = (EditText) findViewById(R.id.txt_boxqnt);
		mEdtBoxQnt.addTextChangedListener(txtQntWatcher);
		mEdtBoxQnt.setOnEditorActionListener(mEditorActionListener);
		mEdtBoxQnt.setOnFocusChangeListener(txtQntFocusChangeListener);

		//mEdtPiceQnt
		mEdtPiceQnt = (EditText) findViewById(R.id.txt_piceqnt);
		mEdtPiceQnt.addTextChangedListener(txtQntWatcher);
		mEdtPiceQnt.setOnEditorActionListener(mEditorActionListener);
		mEdtPiceQnt.setOnFocusChangeListener(txtQntFocusChangeListener);

		mEdtQnt = (EditText) findViewById(R.id.txt_qnt);

		mEdtPrice = (EditText) findViewById(R.id.txt_price);
		mEdtPrice.addTextChangedListener(txtPriceWatcher);
		mEdtPrice.setOnEditorActionListener(mEditorActionListener);

		// Without the price-modify permission the price field is read-only.
		boolean bChangeSaleGap = myapp.newAuthz.GetValue("(PDA)BuySalePriceModify", 0);

		if (!bChangeSaleGap) {
			mEdtPrice.setEnabled(false);
		}

		mTxtPriceName = (TextView) findViewById(R.id.txt_price_name);

		mEdtAmt = (EditText) findViewById(R.id.txt_amt);
		mEdtTax = (EditText) findViewById(R.id.txt_tax);

		mEdtDc = (EditText) findViewById(R.id.txt_dc);
		mEdtDc.addTextChangedListener(txtDcWatcher);
		mEdtDc.setOnEditorActionListener(mEditorActionListener);

		mEdtTot = (EditText) findViewById(R.id.txt_total);
		mEdtBigo = (EditText) findViewById(R.id.txt_bigo);
		mEdtBigo.setOnEditorActionListener(mEditorActionListener);

		if (myapp.getQntDecNum() > 0)
			mEdtPiceQnt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

		if (myapp.getPriDecNum() > 0)
			mEdtPrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

		if (myapp.getWonDecNum() > 0)
			mEdtDc.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

		// -1 marks sequence and tax type as not yet loaded; LoadTask replaces both.
		mSeq = -1;
		mTaxType = -1;

		// Piece quantity gets the first focus; DispProdInfo and LoadTask may move it to the box
		// field later.
		mEdtPiceQnt.requestFocus();
		mEdtBowlQty = (EditText) findViewById(R.id.txt_bowlqty);
		mTxtBowl = (TextView) findViewById(R.id.lbl_bowl);
		mTxtBox = (TextView) findViewById(R.id.lbl_box);

		mUseBowlFlag = myapp.getBowlMgtFlag();

		mEdtBowlQty.addTextChangedListener(txtQntWatcher);

		if (myapp.isUseNewLayOut) {

			mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
			mTableRowBox = (TableRow) findViewById(R.id.tblrow_box);

		}

		// Without bowl management the bowl label is reused as the box label, and the new layout
		// removes the separate box label and bowl field from its row.
		if (mUseBowlFlag) {
			mEdtBowlQty.setVisibility(View.VISIBLE);
			mTxtBowl.setVisibility(View.VISIBLE);
			mTxtBox.setVisibility(View.VISIBLE);

			mTxtBowl.setText("볼수:");

		} else {
			mEdtBowlQty.setVisibility(View.GONE);
			mTxtBox.setVisibility(View.GONE);

			mTxtBowl.setText("박스수:");

			if (myapp.isUseNewLayOut) {
				mTableRowBox.removeView(mTxtBox);
				mTableRowBox.removeView(mEdtBowlQty);
			}

		}

		if (mDCType == 1) {
			TextViewDCTitle.setText("할인(%)");
		}

		mEditStoHouse = (EditText) findViewById(R.id.spin_stohouses_new);
		mSpinnerStoHouse = (Spinner) findViewById(R.id.spin_stohouses);
		mTableRowStoHouse = (TableRow) findViewById(R.id.TableRowStoHouse);

		TableRowRack = (TableRow) findViewById(R.id.TableRowRack);
		SpinnerRack = (EditText) findViewById(R.id.SpinnerRack);

		TableRowRackCase = (TableRow) findViewById(R.id.TableRowRackCase);

		TableRowPrice1 = (TableRow) findViewById(R.id.TableRowPrice1);
		TableRowPrice2 = (TableRow) findViewById(R.id.TableRowPrice2);
		TableRowPrice3 = (TableRow) findViewById(R.id.TableRowPrice3);

		EditTextPackQnt = (EditText) findViewById(R.id.txt_prod_packqnt);
		TextviewBoxPriceTitle = (TextView) findViewById(R.id.TextViewBoxPriceTitle);
		EditTextBoxPrice = (EditText) findViewById(R.id.txt_boxPrice);

		EditTextBoxPrice.addTextChangedListener(boxPriceWatcher);
		EditTextBoxPrice.setOnEditorActionListener(mEditorActionListener);

		SpinnerRackCase = (EditText) findViewById(R.id.SpinnerRackCase);

		TableRowMdequdi = (TableRow) findViewById(R.id.TableRowMdequdi);
		TableRowMdeqqnt = (TableRow) findViewById(R.id.TableRowMdeqqnt);
		TableRowMdeqsuplyflagcode = (TableRow) findViewById(R.id.TableRowMdeqsuplyflagcode);
		TableRowMdeqsuplytypecode = (TableRow) findViewById(R.id.TableRowMdeqsuplytypecode);
		TableRowMdeqdvyfgplacebcnccode = (TableRow) findViewById(R.id.TableRowMdeqdvyfgplacebcnccode);
		TableRowMdeqisdiffdvyfg = (TableRow) findViewById(R.id.TableRowMdeqisdiffdvyfg);

		txt_Mdequdi = (EditText) findViewById(R.id.txt_Mdequdi);
		txt_Mdequdiqnt = (EditText) findViewById(R.id.txt_Mdequdiqnt);
		mEdtMdeqsuplyflagcode = (EditText) findViewById(R.id.txt_Mdeqsuplyflagcode);
		mEdtMdeqsuplytypecode = (EditText) findViewById(R.id.txt_Mdeqsuplytypecode);
		mEdtMdeqisdiffdvyfg = (EditText) findViewById(R.id.txt_Mdeqisdiffdvyfg);
		mEdtMdeqdvyfgplacebcnccode = (EditText) findViewById(R.id.txt_Mdeqdvyfgplacebcnccode);

		TableRowAddonExpriation_Buy = (TableRow) findViewById(R.id.TableRowAddonExpriation_Buy);

		TextViewDate_Buy = (TextView) findViewById(R.id.TextViewDate_Buy);

		TableRowAddonExpriation_Sale = (TableRow) findViewById(R.id.TableRowAddonExpriation_Sale);
		ButtonExpriation_Sale = (Button) findViewById(R.id.ButtonExpriation_Sale);
		TextViewProdBigo = (TextView) findViewById(R.id.TextViewProdBigo);
		// Opens a date picker at the date shown. The text must be yyyy-MM-dd: the year is
		// characters 0-4, the month is 5-7 minus 1 because the picker counts months from 0, and
		// the day is 8-10.
		TextViewDate_Buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 날짜 문자열 형식: yyyy-MM-dd
				String strDate = TextViewDate_Buy.getText().toString();

				int mYear = Integer.parseInt(strDate.substring(0, 4));
				int mMonth = Integer.parseInt(strDate.substring(5, 7)) - 1;
				int mDay = Integer.parseInt(strDate.substring(8, 10));

				new android.app.DatePickerDialog(SaleEditProdAct.this,
						mDateSetListener, mYear, mMonth, mDay).show();

			}
		});


	}

	/**
	 * Rebuilds the rack list for a storehouse code given as text, taking from myapp.getRack() the
	 * racks of that storehouse plus those with rcode 0. Edit mode preselects the rack whose rcode
	 * equals the loaded rcode. Choosing a rack in the dialog also rebuilds the rack cases, which
	 * depend on mRack.
	 */
	private void UpdateRackList(String StoHouse) {

		int i;
		TableRowRack.setVisibility(View.VISIBLE);

		if (mSaveMode == 'A') {

			mListRack.clear();
			mRack = null;

			for (Rack rack : myapp.getRack()) {
				String sSCode = Integer.toString(rack.scode);

				// StoHouse is compared as text with the rack's storehouse code, so "3" matches
				// scode 3.
				if (StoHouse.equals(sSCode)) // 현재 창고코드와 같으면 add
					mListRack.add(rack);
				else if (rack.rcode == 0) // 창고와 관계없이 0인것들 add
					mListRack.add(rack);

				if (mRack == null && StoHouse.equals(sSCode)) // 해당 창고의 rack 초기 셋팅
					mRack = rack;

			}

			// Without a rack of its own the storehouse falls back to the first listed rack.
			if (mRack == null && !mListRack.isEmpty())
				mRack = mListRack.get(0);
			SpinnerRack.setText(mRack.name);

			// Listview 초기화 후 초기 세팅
			mListRackName = new String[mListRack.size()];
			for (i = 0; i < mListRack.size(); i++) {
				mListRackName[i] = mListRack.get(i).name;
			}

			SpinnerRack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					AlertDialog.Builder bld = new AlertDialog.Builder(SaleEditProdAct.this, R.style.Theme_Holo_Dialog_Alert);

					bld.setTitle(R.string.prompt_Rack)
						.setSingleChoiceItems(
							mListRackName,
							ViewUtil.getEditTextCodeIndex(
									myapp, SpinnerRack,
									mListRackName),
							new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
											int which) {
								AlertDialog ad = (AlertDialog) dialog;
								ListView lv = ad.getListView();

								Object selectedItem = lv.getAdapter().getItem(
										lv.getCheckedItemPosition());

								SpinnerRack.setText(selectedItem.toString());
								// The checked position indexes mListRack because mListRackName was
								// built in the same order.
								mRack = mListRack.get(lv
										.getCheckedItemPosition());

								dialog.dismiss();

								UpdateRackCaseList();
							}
						});

					bld.create().show();

				}
			});

		} else {

			mListRack.clear();
			mRack = null;

			// Edit mode applies the same filter but preselects by the saved rcode instead of the
			// first rack of the storehouse.
			for (Rack rack : myapp.getRack()) {
				String sSCode = Integer.toString(rack.scode);

				if (StoHouse.equals(sSCode)) // 현재 창고코드와 같으면 add
					mListRack.add(rack);
				else if (rack.rcode == 0) // 창고와 관계없이 0인것들 add
					mListRack.add(rack);

				if (rcode == rack.rcode) // 저장된 rack 코드로 초기 셋팅
					mRack = rack;

			}

			SpinnerRack.setText(mRack.name);

			// Listview 초기화 후 초기 세팅
			mListRackName = new String[mListRack.size()];
			for (i = 0; i < mListRack.size(); i++) {
				mListRackName[i] = mListRack.get(i).name;
			}

			SpinnerRack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					AlertDialog.Builder bld = new AlertDialog.Builder(SaleEditProdAct.this, R.style.Theme_Holo_Dialog_Alert);

					bld.setTitle(R.string.prompt_Rack)
						.setSingleChoiceItems(
							mListRackName,
							ViewUtil.getEditTextCodeIndex(
									myapp, SpinnerRack,
									mListRackName),
							new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
											int which) {
								AlertDialog ad = (AlertDialog) dialog;
								ListView lv = ad.getListView();

								Object selectedItem = lv.getAdapter().getItem(
										lv.getCheckedItemPosition());

								SpinnerRack.setText(selectedItem.toString());
								mRack = mListRack.get(lv
										.getCheckedItemPosition());

								dialog.dismiss();

								UpdateRackCaseList();
							}
						});

					bld.create().show();

				}
			});

		}
	}

    /**
     * Reads the caller's extras into the fields and prepares the form for the save mode. It
     * returns false after a toast when a required value is missing, and onCreate then finishes.
     * Required are the deal date and the customer, plus the storehouse code (add) or the slip code
     * and a non-zero sequence (edit); return and discard lines also need their original slip line.
     */
    private boolean initGetIntent()
    {
        Intent intent = getIntent();

        mFindPType = getIntent().getBooleanExtra("mFindPType", false);
        m_ReceiptYn = getIntent().getBooleanExtra("receiptyn", false);

        m_ReceiptYn = intent.getBooleanExtra("receiptyn", false);

        // Same-product values start cleared; only the add branch may fill them.
        mIsSameExisted = false;
        mSameExistedCode = null;
        mSameExistedSeq = 0;
        mSameExistedQnt = 0;
        mSameExistedBowl = 0;
        mSameExistedBox = 0;
        mSameExistedPice = 0;
        mSameExistedAmt = 0;
        mSameExistedTax = 0;
        mSameExistedDc = 0;
        mSameExistedTotal = 0;
        mSameExistedBigo = null;
        mSameExistedCode2 = null;

        mIsAutoSaveMode = false;

        //bizmode 초기설정 (0: 매입)
        mBizMode = intent.getIntExtra("bizmode", 1);

        // Purchase mode reads and writes the buy tables and has no slip type row.
        if (mBizMode == 0) {
            mTblName_Mast = "buy_m";
            mTblName_Det = "buy_d";
            mSlipRow.setVisibility(View.GONE);
            mTblName_Udi = "udi_stock";
        }

        String dealdate = intent.getStringExtra("dealdate");
        // A missing deal date or the zero date "0000-00-00" stops the screen.
        if(dealdate==null||dealdate.equals("0000-00-00")) {
            MJToast.Show(getApplicationContext(),"거래일자 값이 넘어오지 않았습니다.");
            return false;
        }
        mTblSaleNew.dealdate = dealdate;

        Bundle extra = intent.getExtras();
        mTblCust = extra.getParcelable("tblcust");
        if(mTblCust==null) {
            MJToast.Show(getApplicationContext(),"거래처 정보가 넘어오지 않았습니다.");
            return false;
        }
        //단가 우선순위 설정
        if(intent.getBooleanExtra("IsSaleList",false)) {
            // From a sale list, the caller's price numbers replace the customer's, so the price
            // lookup uses them.
            mTblCust.salePriceNo = intent.getIntExtra("salepriceNo",0);
            mTblCust.buyPriceNo = intent.getIntExtra("buypriceNo",0);
        }

        mTblSaleNew.ccode = mTblCust.code;

        mBalance = intent.getDoubleExtra("balance", 0);

        m_TaxYn = intent.getBooleanExtra("taxyn", false);
        m_bPassLimitbaln = intent.getBooleanExtra("passlimitYn", false);

        // saveMode Check
        mSaveMode = intent.getCharExtra( "saveMode", ' ');

        if (myapp.isUseNewLayOut) {
            mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
            mTopToolbar.setTitleTextColor(Color.BLACK);
            mTopToolbar.setTitleMarginStart(50);
        }

        // The storehouse row is shown only with the "ChangeStoreHouseSetting" preference, which
        // also makes SaveTask take the storehouse from it.
        if(mSharePref.getBoolean("ChangeStoreHouseSetting",false)) {
            mTableRowStoHouse.setVisibility(View.VISIBLE);
        }else {
            mTableRowStoHouse.setVisibility(View.GONE);
        }

        // Purchase prices stay hidden without the purchase-price permission.
        if (mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {
            TableRowPrice1.setVisibility(View.GONE);
            TableRowPrice2.setVisibility(View.GONE);
            TableRowPrice3.setVisibility(View.GONE);
        }

        switch (mSaveMode) {
            case 'A' :
                if (mBizMode == 0) {
                    setTitle(this.getTitle() + " - 매입내역 등록");
                    if (myapp.isUseNewLayOut) {
                        mTopToolbar.setTitle(" - 매입내역 등록");
                    }
                } else {
                    setTitle(getTitle() + " - 매출내역 등록");
                    if (myapp.isUseNewLayOut) {
                        mTopToolbar.setTitle(" - 매출내역 등록");
                    }
                }

                String scode = intent.getStringExtra("scode");
                if(scode==null) {
                    MJToast.Show(getApplicationContext(),"창고 코드 값이 넘어오지 않았습니다.");
                    return false;
                }

                // The storehouse code must be numeric, and a missing slip id becomes "-1".
                mTblSaleNew.scode = Integer.parseInt(scode);
                mTblSaleNew.code = String.valueOf(intent.getIntExtra("midx", -1));

                mTblSaleNew.seq = intent.getIntExtra("seq", 0);

                // Autosave comes from the extra, or from the "sale_autosave" preference when the
                // extra is false.
                mIsAutoSaveMode = intent.getBooleanExtra("is_autosave", false);
                if (mIsAutoSaveMode == false) {
                    mIsAutoSaveMode = mSharePref.getBoolean("sale_autosave",  false);
                }

                if(intent.getStringExtra("slip_type")!=null) {
                    // The slip type defaults to 0 when it is not passed.
                    mTblSaleNew.slip_type = Integer.parseInt(intent.getStringExtra("slip_type"));//전표코드 설정
                }else {
                    mTblSaleNew.slip_type =0;//전표코드 설정
                }

                mTblSaleNew.slip_type_name = intent.getStringExtra("slip_type_name");
                mTblSaleNew.biz_type = mBizMode;

                ViewUtil.setSpinSelectByCode(mSpinSlip, String.valueOf(mTblSaleNew.slip_type));


                mTblProd = extra.getParcelable("tblprod");
                if(mTblProd!=null) {
                    // 10: 반품, 11: 폐기
                    if(mTblSaleNew.slip_type== 10 || mTblSaleNew.slip_type== 11)
                    {
                        // Returns (10) and discards (11) take the original sale line, tax type and
                        // storehouse from the product's sale_* fields. Empty strings become 0, and
                        // a zero original id or sequence stops the screen.
                        if(!"".equals(mTblProd.sale_midx))
                            mTblSaleNew.origin_midx = Integer.parseInt(mTblProd.sale_midx);
                        else
                            mTblSaleNew.origin_midx=0;

                        if(!"".equals(mTblProd.sale_seq))
                            mTblSaleNew.origin_seq = Integer.parseInt(mTblProd.sale_seq);
                        else
                            mTblSaleNew.origin_seq=0;

                        mTblSaleNew.tax_type = mTblProd.sale_taxtype;
                        mTblSaleNew.scode = mTblProd.sale_scode;

                        if(mTblSaleNew.origin_midx==0 || mTblSaleNew.origin_seq==0)
                        {
                            MJToast.Show(getApplicationContext(),"반품/폐기시 원전표번호가 넘어오지 않았습니다.");
                            return false;
                        }
                    }else {
                        mTblSaleNew.tax_type = mTblProd.taxmode; //기본적으로 상품의 세금설정 값
                    }
                    //품명(존재하면) 필드 비활성화 초기 설정
                    ViewUtil.setEnabled(mEdtPName, false);


                    //udi값 설정
                    if(myapp.addonMdeq)
                    {
                        // Medical-device lines carry the product's UDI. For returns and discards
                        // the supply flag is fixed by the slip type and cannot be changed.
                        mTblSaleNew.udi = mTblProd.udi;

                        if(mTblSaleNew.slip_type== 10
                                || mTblSaleNew.slip_type== 11
                        )
                        {
                            mEdtMdeqsuplyflagcode.setEnabled(false);
                        }
                    }
                    else
                    {
                        mTblSaleNew.udi ="";
                    }

                    // The barcode type from the scan decides whether DispProdInfo starts with a
                    // box or a piece. true makes it write the total quantity itself, because the
                    // watchers are still inactive here.
                    int barcodetype =  intent.getIntExtra("barcodetype", 0);
                    DispProdInfo(barcodetype, true);

                    // 동일품목이 전표에 있는지 여부
                    mIsSameExisted = intent.getBooleanExtra("is_same_existed",false);
                    // When the slip already holds this product, its figures are kept for SaveTask
                    // to merge into, and price and discount are locked.
                    if(mIsSameExisted==true) {

                        mSameExistedCode = intent.getStringExtra("existed_code");
                        mSameExistedSeq = intent.getIntExtra("existed_seq",0);
                        mSameExistedQnt = intent.getDoubleExtra("existed_qnt",0);
                        mSameExistedBowl = intent.getDoubleExtra("existed_bowl",0);
                        mSameExistedBox = intent.getDoubleExtra("existed_box",0);
                        mSameExistedPice = intent.getDoubleExtra("existed_pice",0);
                        mSameExistedAmt = intent.getDoubleExtra("existed_amt",0);
                        mSameExistedTax = intent.getDoubleExtra("existed_tax",0);
                        mSameExistedDc = intent.getDoubleExtra("existed_dc",0);
                        mSameExistedTotal = intent.getDoubleExtra("existed_total",0);
                        mSameExistedCode2 =  intent.getStringExtra("existed_code2");
                        mSameExistedBigo = intent.getStringExtra("existed_bigo");

                        ViewUtil.setEnabled(mEdtPrice, false);
                        ViewUtil.setEnabled(mEdtDc, false);
                    }
                }
                else
                {
                    // A return or discard without a product cannot name its original line, so the
                    // screen stops.
                    if(mTblSaleNew.slip_type== 10 || mTblSaleNew.slip_type== 11
                    )
                    {
                        MJToast.Show(getApplicationContext(),"반품/폐기시 원전표번호가 넘어오지 않았습니다.");
                        return false;
                    }
                }

                // 박스단가 입력 중에는 단가/할인/합계 감시를 끄고 박스단가 감시만 켠다
                if ( myapp.getAddonBoxPrice() && mTblProd != null && mTblProd.packqnt > 0.0 ) {
                    // The box-price focus listener is set only when a box price is shown, that is
                    // with the add-on on and a product pack quantity above 0.
                    EditTextBoxPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if ( hasFocus ) {
                                mIsFocusBoxPrice = true;
                                mEdtTot.removeTextChangedListener(txtToTWatcher);
                                mEdtPrice.removeTextChangedListener(txtPriceWatcher);
                                mEdtDc.removeTextChangedListener(txtDcWatcher);
                                EditTextBoxPrice.addTextChangedListener(boxPriceWatcher);
                            } else {
                                mIsFocusBoxPrice = false;
                                mEdtTot.addTextChangedListener(txtToTWatcher);
                                mEdtPrice.addTextChangedListener(txtPriceWatcher);
                                mEdtDc.addTextChangedListener(txtDcWatcher);
                                EditTextBoxPrice.removeTextChangedListener(boxPriceWatcher);
                            }
                        }
                    });
                }

                if ( myapp.getAddonBoxPrice() ) {
                    if ( mTblProd != null && mTblProd.packqnt > 0.0 ) {
                        TextviewBoxPriceTitle.setVisibility(View.VISIBLE);
                        EditTextBoxPrice.setVisibility(View.VISIBLE);
                    } else {
                        TextviewBoxPriceTitle.setVisibility(View.GONE);
                        EditTextBoxPrice.setVisibility(View.GONE);
                    }
                } else {
                    TextviewBoxPriceTitle.setVisibility(View.GONE);
                    EditTextBoxPrice.setVisibility(View.GONE);
                }

                // Set after DispProdInfo, so its writes did not trigger recalculation. PriceTask
                // finishes later, and its price write then runs txtPriceWatcher and calcTotal.
                mIsLoaded = true;
                // A new line has no tax invoice number yet.
                mTblSaleNew.taxlistno="";
                break;

            case 'E' :

                if (mBizMode == 0) {
                    setTitle(this.getTitle() + " - 매입내역 수정");
                    if (myapp.isUseNewLayOut) {
                        mTopToolbar.setTitle(" - 매입내역 수정");
                    }
                } else {
                    setTitle(this.getTitle() + " - 매출내역 수정");
                    if (myapp.isUseNewLayOut) {
                        mTopToolbar.setTitle(" - 매출내역 수정");
                    }
                }

                // Edit mode shows the delete button; the new layout pads both buttons.
                Button btn = (Button) findViewById(R.id.btn_del);
                btn.setVisibility(View.VISIBLE);
                if (myapp.isUseNewLayOut) {
                    btn.setPadding(110, 0, 110, 0);
                    btn = (Button) findViewById(R.id.btn_save);
                    btn.setPadding(110, 0, 110, 0);
                }
                // The slip code and a non-zero sequence identify the line that LoadTask reads.
                String saleCode = intent.getStringExtra("salecode");
                if(saleCode==null) {
                    MJToast.Show(getApplicationContext(),"전표코드 값이 넘어오지 않았습니다.");
                    return false;
                }
                mTblSaleNew.code = saleCode;
                mTblSaleNew.seq = intent.getIntExtra("seq", 0);

                if(mTblSaleNew.seq == 0) {
                    MJToast.Show(getApplicationContext(),"전표코드(시퀀스) 값이 넘어오지 않았습니다.");
                    return false;
                }

                if(myapp.addonMdeq)
                {
                    // A UDI sent as the text "null" is treated as empty.
                    mTblSaleNew.udi = intent.getStringExtra("udi");
                    if(mTblSaleNew.udi.equals("null"))
                    {
                        mTblSaleNew.udi = "";
                    }
                    mTblSaleNew.suplytypecode = intent.getStringExtra("suplytypecode");
                    mTblSaleNew.isdiffdvyfg = intent.getStringExtra("isdiffdvyfg");
                    mTblSaleNew.dvyfgplacebcnccode = intent.getStringExtra("dvyfgplacebcnccode");


                    if(mTblSaleNew.slip_type== 10 || mTblSaleNew.slip_type== 11)
                    {
                        mEdtMdeqsuplyflagcode.setEnabled(false);
                    }

                    if(myapp.addonMdeq)
                    {
                        // Stored codes 1-4 and 0/1 are turned back into the labels that the choice
                        // dialogs use, so a later save reads the same code digit from the label.
                        txt_Mdequdi.setText(mTblSaleNew.udi);
                        switch(mTblSaleNew.suplytypecode) {
                            case "1" :
                                mEdtMdeqsuplytypecode.setText("[1]제조수입판매");
                                break;
                            case "2" :
                                mEdtMdeqsuplytypecode.setText("[2]의료기관");
                                break;
                            case "3" :
                                mEdtMdeqsuplytypecode.setText("[3]약국개설자또는의약품도매상");
                                break;
                            case "4" :
                                mEdtMdeqsuplytypecode.setText("[4]견본품,기부용,군납용");
                                break;
                        }

                        switch(mTblSaleNew.isdiffdvyfg) {
                            case "0" :
                                mEdtMdeqisdiffdvyfg.setText("같음");
                                break;
                            case "1" :
                                mEdtMdeqisdiffdvyfg.setText("다름");
                                break;
                        }
                        mEdtMdeqdvyfgplacebcnccode.setText(mTblSaleNew.dvyfgplacebcnccode);
                    }
                }
                else
                {
                    mTblSaleNew.udi ="";
                }


                // LoadTask reads the line on a background thread and fills the form in its
                // onPostExecute.
                new LoadTask().execute();
                break;

            default :
                MJToast.Show(getApplicationContext(), "저장구분 값이 넘어오지 않았습니다.");
                return false;
        }

        // Slip types 20, 21 and 22 lock price and discount; calcTotal also shows every amount of
        // these types as 0.
        if(mTblSaleNew.slip_type == 20 || mTblSaleNew.slip_type == 21 || mTblSaleNew.slip_type== 22) {
            ViewUtil.setEnabled(mEdtPrice, false);
            ViewUtil.setEnabled(mEdtDc, false);
        }
        return true;    // 정상
    }

    /**
     * Splits a VAT-inclusive amount into its supply value at a 10% rate. Example: 11000 / 1.1
     * gives 10000. The configured rounding type is then applied to the quotient (kept to five
     * places, as BizAmtVatTot does, so 3300 / 1.1 floors to 3000, not 2999).
     */
    private double CalcSupply(double ain_amt) {
        double lvl_amt = MathUtil.roundDouble(ain_amt / 1.1, 5);
        int type = BizAmtVatTot.getTaxRoundType();
        switch (type) {
            case 0: //절삭
                lvl_amt = MathUtil.floorDouble(lvl_amt, 0);
                break;

            case 1: //반올림
                lvl_amt = MathUtil.roundDouble(lvl_amt, 0);
                break;

            case 2: //절상
                lvl_amt = MathUtil.ceilDouble(lvl_amt, 0);
                break;

            default:
                // An unknown rounding type gives a supply of 0, so callers that take VAT as total
                // minus supply then treat the whole total as VAT.
                lvl_amt = 0.0;
                break;
        }
        return lvl_amt;
    }

    /**
     * With the "auto_calc_qnt" preference, regroups pieces into whole boxes and then bowls, writes
     * them back and recomputes the total. Example: pack quantity 12, bowl quantity 5, 1 box and 30
     * pieces. 30 ÷ 12 adds 2 boxes (3) and leaves 6 pieces, then 6 ÷ 5 gives 1 bowl and 1 piece,
     * so the total is 3×12 + 1×5 + 1 = 42.
     */
    private void autoCalcQnt() {
        if (mSharePref.getBoolean("auto_calc_qnt", false) == false) return;

        double bowl_qnt = ViewUtil.parseDouble(mEdtBowlQty, 0);
        double box_qnt = ViewUtil.parseDouble(mEdtBoxQnt, 0);
        double qnt = ViewUtil.parseDouble(mEdtPiceQnt, myapp.getQntDecNum());

        if ( mTblProd.packqnt > 0 && qnt >= mTblProd.packqnt ) {
            // The int cast truncates, so only whole boxes move; % keeps the remainder as pieces.
            double calc0 = (double)((int)(qnt / mTblProd.packqnt));
            box_qnt += calc0;
            qnt = qnt % mTblProd.packqnt;
            mEdtPiceQnt.setText(myapp.getQntFormat(qnt));
            mEdtBoxQnt.setText(myapp.getQntFormat(box_qnt));
       }

        // Bowls are taken only from what is left after the boxes.
        if ( mTblProd.bowlQty > 0 && qnt >= mTblProd.bowlQty ) {
            double calc1 = (double)((int)(qnt / mTblProd.bowlQty));
            bowl_qnt += calc1;
            qnt = qnt % mTblProd.bowlQty;
            mEdtPiceQnt.setText(myapp.getQntFormat(qnt));
            mEdtBowlQty.setText(myapp.getQntFormat(bowl_qnt));
       }

        // The total is written again because box, bowl and piece fields may all have changed; the
        // writes above also fire txtQntWatcher.
        qnt = box_qnt * mTblProd.packqnt + bowl_qnt * mTblProd.bowlQty + qnt;
        mEdtQnt.setText(myapp.getQntFormat(qnt));

        calcTotal();
    }

    /**
     * Decides whether a returned sale line may be deleted. It reads the expiration lot this line
     * created (link keys are the slip code and sequence) and returns true when its remaining c_qty
     * differs from f_qty, meaning returned goods have gone out again. No lot, an empty result or
     * an error gives false.
     */
    private class CheckExpriationReturn extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean reVal = false;

            try {
                String sql = "SELECT * FROM expriation_stock AS s WHERE s.link_key_mast = " + mTblSaleNew.code + " AND";
                sql += " s.link_key_det = " + mTblSaleNew.seq;
                JSONArray jrs = WebUtil.getJSArraySQL(sql);
                if(jrs != null) {
                    // Only the first matching lot is compared.
                    double expriationQty = jrs.getJSONObject(0).getDouble("c_qty");
                    double expriationStock = jrs.getJSONObject(0).getDouble("f_qty");
                    if(expriationStock != expriationQty)   {
                        reVal = true;
                    }
                }
            } catch (Exception e){

            }

            return reVal;
        }
    }

    /**
     * Handles the product finder, the multi-price screen and the customer finder. A found product
     * is shown by DispProdInfo without writing the total quantity, since the active quantity
     * watcher computes it from the fields.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case ACT_FIND_PROD:
                if (resultCode == RESULT_OK) {
                    mTblProd = data.getExtras().getParcelable("tblprod");

                    DispProdInfo(data.getIntExtra("barcodetype", 0), false);
                }
                break;
            case SELECT_MULTI_PRICE_DIALOG:
                if (resultCode == RESULT_OK) {
                    // This local price shadows the field, so mPrice keeps the value PriceTask
                    // looked up for the later price notices.
                    double mPrice = data.getDoubleExtra("price", 0);
                    // 가격이름
                    mPriceName = data.getStringExtra("priceName");
                    // The price watcher is detached during the write, so the chosen price is not
                    // counted as a manual change; calcTotal is then called directly.
                    mEdtPrice.removeTextChangedListener(txtPriceWatcher);
                    mEdtPrice.setText(myapp.getWonFormat(mPrice));
                    mEdtPrice.addTextChangedListener(txtPriceWatcher);
                    // 가격조회가 끝나면 무조건 계산한다.
                    calcTotal();
                    if (mIsAutoSaveMode) {
                        saveDb();
                    }
                } else {
                    // Autosave also runs when the multi-price screen is cancelled, keeping the
                    // looked-up price.
                    if (mIsAutoSaveMode) {
                        saveDb();
                    }
                }
                break;
            case ACT_FIND_CUST:
                if (resultCode == RESULT_OK) {
                    mTblCust_Mdeq = data.getExtras().getParcelable("tblcust");
                    // Only the business code of the chosen customer is used as the delivery place
                    // code.
                    mEdtMdeqdvyfgplacebcnccode.setText(mTblCust_Mdeq.bcnccode);
                }
                break;
        }
    }

    /**
     * Fills the form from mTblProd for a new line. Return and discard slips (10, 11) prefill
     * negative quantities from the original sale; other slips pick the starting box and piece
     * quantities from barcode type and preferences. pF_CalcQnt asks for the total quantity to be
     * written here, which initGetIntent needs because the watchers are still inactive. Both paths
     * start PriceTask.
     */
    private void DispProdInfo(int pF_BarcodeType, Boolean pF_CalcQnt) {
        mTblSaleNew.set_type = mTblProd.bmanage;
        mEdtPName.setTag(null);     // 바코드 스캔. 정보 list set -> 처리 버퍼 prod_code 빈값 넣어서 재수정 처리
        mEdtPName.setText(mTblProd.name);
        //현재고수량표시
        if (mSharePref.getBoolean("sale_show_stock", false)) {
            String curQntStr = myapp.getQntFormat(mTblProd.curQnt);
            mEditTextProdcurQnt.setText(curQntStr);
        }
        // The tag is set after the name, so txtPNameWatcher, which returns while the tag is null,
        // does not clear the spec field.
        mEdtPName.setTag(mTblProd.code);
        mEdtPNorm.setText(mTblProd.norm);
        TextViewProdBigo.setText(mTblProd.remarks);
        // For returns and discards, sale_qty is the original quantity and sale_rqty what was
        // already returned, so sale_renewQty is what can still be returned; 10 sold with 4
        // returned leaves 6.
        if (mTblSaleNew.slip_type == 10 || mTblSaleNew.slip_type == 11) {
            double sale_qnt = mTblProd.sale_qty;
            double sale_cashQty = mTblProd.sale_rqty;
            double sale_bowlQty = mTblProd.bowlQty;
            double sale_boxQty = mTblProd.sale_bqty;
            double sale_piceQty = mTblProd.sale_pqty;
            // 반품수량을 표시해 주려면 cashQty 를 뺀수치가 sale_qty 에 표시된다.
            double sale_renewQty = sale_qnt - sale_cashQty;

            double sale_price = mTblProd.sale_price;
            double sale_supamt = mTblProd.sale_supamt;
            double sale_vat = mTblProd.sale_vat;
            double sale_dc = mTblProd.sale_dc;
            double sale_tot = mTblProd.sale_tot;

            //전량반품
            if (sale_qnt == sale_renewQty) {
                // Full return, with nothing returned yet: every quantity and amount of the
                // original line is shown negated and the price stays positive. mCaleYn makes the
                // next calcTotal call return early; in the initial add flow that is the one
                // triggered by PriceTask's price write, so these amounts stay.
                exePriceTask();
                mCaleYn = false;
                sale_qnt = sale_qnt == 0 ? 0 : sale_qnt * -1;
                sale_bowlQty = sale_bowlQty == 0 ? 0 : sale_bowlQty * -1;
                sale_boxQty = sale_boxQty == 0 ? 0 : sale_boxQty * -1;
                sale_piceQty = sale_piceQty == 0 ? 0 : sale_piceQty * -1;
                sale_price = sale_price == 0 ? 0 : sale_price;
                sale_supamt = sale_supamt == 0 ? 0 : sale_supamt * -1;
                sale_vat = sale_vat == 0 ? 0 : sale_vat * -1;
                sale_dc = sale_dc == 0 ? 0 : sale_dc * -1;
                sale_tot = sale_tot == 0 ? 0 : sale_tot * -1;
                mEdtQnt.setText(myapp.getQntFormat(sale_qnt));
                mEdtBowlQty.setText(myapp.getQntFormat(sale_bowlQty));
                mEdtBoxQnt.setText(myapp.getQntFormat(sale_boxQty));
                mEdtPiceQnt.setText(myapp.getQntFormat(sale_piceQty));
                mEdtPrice.setText(myapp.getWonFormat(sale_price));
                mEdtAmt.setText(myapp.getWonFormat(sale_supamt));
                mEdtTax.setText(myapp.getWonFormat(sale_vat));
                mEdtDc.setText(myapp.getWonFormat(sale_dc));
                mEdtTot.setText(myapp.getWonFormat(sale_tot));
                // A pack quantity of 1 or more keeps boxes editable; otherwise the box and bowl
                // fields are disabled and everything is entered as pieces.
                if (mTblProd.packqnt >= 1) {
                    mEdtPiceQnt.selectAll();
                    mEdtPiceQnt.requestFocus();
                } else {
                    ViewUtil.setEnabled(mEdtBoxQnt, false);
                    ViewUtil.setEnabled(mEdtBowlQty, false);
                    mEdtPiceQnt.selectAll();
                    mEdtPiceQnt.requestFocus();
                }
            } else {
                //일부반품
                exePriceTask();
                // Partial return: only the remaining quantity is shown, negated (for example -6),
                // and calcTotal later prices it with the original sale price.
                sale_renewQty = sale_renewQty == 0 ? 0 : sale_renewQty * -1;
                sale_price = sale_price == 0 ? 0 : sale_price;
                mEdtQnt.setText(myapp.getQntFormat(sale_renewQty));
                mEdtPiceQnt.setText(myapp.getQntFormat(sale_renewQty));
                mEdtPrice.setText(myapp.getWonFormat(sale_price));

                if (mTblProd.packqnt >= 1) {
                    mEdtPiceQnt.selectAll();
                    mEdtPiceQnt.requestFocus();
                } else {
                    ViewUtil.setEnabled(mEdtBoxQnt, false);
                    ViewUtil.setEnabled(mEdtBowlQty, false);
                    mEdtPiceQnt.selectAll();
                    mEdtPiceQnt.requestFocus();
                }
            }
        } else {
            // Normal line: the start is 1 piece, 0 with the "sale_qnt_empty" preference, or the
            // scanned amount with "sale_multiprod_input".
            double boxQnt = 0;
            boolean focus2BoxQty = false;
            double picAmt = 1;
            if (mSharePref.getBoolean("sale_qnt_empty", false)) {
                picAmt = 0;
            }
            if (mSharePref.getBoolean("sale_multiprod_input", false)) {
                picAmt = mTblProd.amount;
            }
            if (mTblProd.packqnt >= 1) {                                          // 1박스가 1이보다 작을때는 낱개에 포커스
                // Barcode type 1 forces one piece and type 2 one box. Otherwise, unless
                // "sale_pice_focus" is set, the start amount moves to boxes: amount 3 with pack 12
                // and no piece focus gives 3 boxes, 0 pieces and a total of 36.
                if (pF_BarcodeType == 1) {
                    picAmt = 1;
                } else if (pF_BarcodeType == 2) {
                    // 박스 바코드: 박스 1개
                    boxQnt = 1;
                    picAmt = 0;
                    focus2BoxQty = true;
                } else if (!mSharePref.getBoolean("sale_pice_focus", false)) {
                    boxQnt = picAmt;
                    picAmt = 0;
                    focus2BoxQty = true;
                }
                EditTextPackQnt.setText(myapp.getQntFormat(mTblProd.packqnt));
            } else {
                ViewUtil.setEnabled(mEdtBoxQnt, false);
                ViewUtil.setEnabled(mEdtBowlQty, false);
            }
            // Zero quantities are shown as empty fields, which parse as 0.
            if (boxQnt == 0) {
                mEdtBoxQnt.setText("");
                mEdtBowlQty.setText("");
            } else {
                mEdtBoxQnt.setText(myapp.getQntFormat(boxQnt));
                mEdtBowlQty.setText(myapp.getQntFormat(0));
            }
            if (picAmt == 0) {
                mEdtPiceQnt.setText("");
            } else {
                mEdtPiceQnt.setText(myapp.getQntFormat(picAmt));
                // For set products (bmanage 1) in purchase mode or with set type 0, and for
                // new-style multi sets (bmanage 2), a non-zero product amount replaces the piece
                // count.
                if ((mTblProd.bmanage == 1 && mBizMode == 0)
                        || (mTblProd.bmanage == 1 && mBizMode == 1 && myapp.getProdSetType() == 0)) {
                    if (mTblProd.amount != 0)
                        mEdtPiceQnt.setText(myapp.getQntFormat(mTblProd.amount));
                } else if (mTblProd.bmanage == 2 && myapp.getUseNewProdSetMulti() == true && myapp.getUseNewProdSetType() == false) {
                    // 신규 세트상품..
                    if (mTblProd.amount != 0)
                        mEdtPiceQnt.setText(myapp.getQntFormat(mTblProd.amount));
                }
            }

            if (pF_CalcQnt) {
                // 총수량
                double sale_total_qty = boxQnt * mTblProd.packqnt + picAmt;
                // Total = boxes × pack quantity + pieces, for example 3 × 12 + 0 = 36. Set
                // products replace it with their amount under the same conditions as the piece
                // count.
                mEdtQnt.setText(myapp.getQntFormat(sale_total_qty));

                if ((mTblProd.bmanage == 1 && mBizMode == 0)
                        || (mTblProd.bmanage == 1 && mBizMode == 1 && myapp.getProdSetType() == 0)) {
                    if (mTblProd.amount != 0)
                        mEdtQnt.setText(myapp.getQntFormat(mTblProd.amount));
                } else if (mTblProd.bmanage == 2 && myapp.getUseNewProdSetMulti() == true && myapp.getUseNewProdSetType() == false) {
                    if (mTblProd.amount != 0)
                        mEdtQnt.setText(myapp.getQntFormat(mTblProd.amount));
                }
            }
            // Focus and selection go to the field holding the starting quantity, so the user can
            // overtype it.
            if (focus2BoxQty) {
                mEdtBoxQnt.selectAll();
                mEdtBoxQnt.requestFocus();
            } else {
                mEdtPiceQnt.selectAll();
                mEdtPiceQnt.requestFocus();
            }

            exePriceTask();

            // Medical-device lines show the product's UDI and its quantity.
            if (myapp.addonMdeq) {
                txt_Mdequdi.setText(mTblProd.udi);
                txt_Mdequdiqnt.setText(myapp.getQntFormat(mTblProd.udiqty));
            }
        }
    }

    /**
     * Click handler for the buttons. Save runs saveDb once per IsEnter. Delete checks, in order,
     * the delete permission for the mode, an issued tax invoice, the receipt permission for sale
     * lines, the expiration rules and the medical-device stock, then asks for confirmation and
     * starts DelTask with "code,seq".
     */
    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                if (!IsEnter) {
                    IsEnter = true;
                    saveDb();
                }
                break;
            case R.id.btn_del:
                boolean write_ableYn = false;
                boolean receiptAuth = false;
                if (mBizMode == 0) {
                    write_ableYn = myapp.newAuthz.GetValue("SaleSaveUC_BUY", 3);
                } else {
                    write_ableYn = myapp.newAuthz.GetValue("SaleSaveUC_SALE", 3);
                    // Only sale lines need the closed-edit permission when a statement was issued.
                    receiptAuth = myapp.newAuthz.GetValue("SaleSaveUC_CLOSED_EDIT", 0);
                }
                if (!write_ableYn) {
                    ViewUtil.msgBox(SaleEditProdAct.this, "전표 삭제 권한이 없습니다.");
                    return;
                }

                // 전표삭제 전 체크
                if (m_TaxYn) {
                    ViewUtil.msgBox(SaleEditProdAct.this, "(세금)계산서가 발행된 전표는 삭제를 할 수 없습니다.");
                    return;
                }
                if (mBizMode == 1) {
                    if (m_ReceiptYn && !receiptAuth) {
                        ViewUtil.msgBox(SaleEditProdAct.this, "명세서 발행 된 자료를 삭제할 권한이 없습니다.");
                        return;
                    }
                }
                // Purchase lines whose lot was used, and returned sale lines whose returned stock
                // went out again, cannot be deleted. Errors from these checks are ignored, and
                // deletion continues.
                if(myapp.getAddonExpriation()) {
                    int curBizMode = mBizMode;
                    try {
                        if(curBizMode == 0) {
                            CheckExpriation k = new CheckExpriation();
                            Boolean check = k.execute().get();
                            if(check) {
                                ViewUtil.msgBox(SaleEditProdAct.this, "소비기한 출고내역이 있는 상품은 삭제에서 제외됩니다.");
                                return;
                            }
                        }else if(curBizMode == 1) {
                            if(mTblSaleNew.slip_type == 10) {
                                CheckExpriationReturn k = new CheckExpriationReturn();
                                Boolean check = k.execute().get();
                                if(check){
                                    ViewUtil.msgBox(SaleEditProdAct.this, "[반품매출]내역 중 반품된 [소비기한]상품이 다시 출고된 내역이 있는 상품은 삭제에서 제외됩니다.");
                                    return;
                                }
                            }
                        }
                    }catch (Exception e){

                    }
                }
                // A purchase line whose UDI stock was already used cannot be deleted.
                if(myapp.addonMdeq && mBizMode == 0) {
                    if(!UdiUtill.CheckUdiStock(mTblSaleNew.code, String.valueOf(mTblSaleNew.seq))) {
                        ViewUtil.msgBox(SaleEditProdAct.this, "의료기기 재고가 사용된 내역은 수정/삭제할 수 없습니다");
                        return;
                    }
                }

                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
                alert_confirm.setTitle("삭제");
                alert_confirm.setMessage("정말 삭제하시겠습니까?").setPositiveButton("예", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DelTask delTask = new DelTask();
                        delTask.execute(mTblSaleNew.code + "," + mTblSaleNew.seq);
                    }
                }).setNegativeButton("아니오", null).show();
                break;
            case R.id.btn_find_prod:
                startActOnFindProd();
                break;
        }
    }

    /**
     * Opens the product finder, which returns the full product record. Typed text is passed only
     * when no product code is bound. In medical-device mode the customer's business code is passed
     * (empty when null), and a line that already has a UDI cannot change its product.
     */
    private void startActOnFindProd() {
        Intent in = new Intent(this, ProdFindAct.class);
        // 상품코드 넘어온 데이터인지 체크.
        if (mEdtPName.getTag() == null) {
            // 스캔이나 직접입력했을때는 다 들어 있다.
            in.putExtra("input_str", mEdtPName.getText().toString());
        }
        in.putExtra("get_fulldata", true);
        in.putExtra("bizmode", mBizMode);
        // 의료기기 수입(bcnccode 전달)
        if (myapp.addonMdeq) {
            if (mTblCust.bcnccode == null) {
                String value = "";
                in.putExtra("bcnccode", value);
            } else {
                String value = mTblCust.bcnccode;
                in.putExtra("bcnccode", value);
            }

            String txtUdi = txt_Mdequdi.getText().toString();
            if (!txtUdi.equals("")) {
                ViewUtil.msgBox(SaleEditProdAct.this, "UDI 등록내역이 있는 전표는 상품을 수정할 수 없습니다. PC에서 수정해주세요");
                return;
            }
        }
        in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(in, ACT_FIND_PROD);
    }

    /**
     * Offers the three notes saved in the preferences "receiptset_note1" to "receiptset_note3".
     * Empty ones appear as the placeholder "empty", and picking one shows a toast instead of
     * filling the note. SelectedItems starts with 0 to match the preselected first item and then
     * holds the last clicked index.
     */
    private void startActOnFindBigo() {
        //alert dialog
        List ListItems = new ArrayList<String>();
        int idx = 1;
        String strContent = "";
        for (int k = 0; k < 3; k++) {
            strContent = mSharePref.getString("receiptset_note" + idx, "");
            if (!strContent.isEmpty()) {
                ListItems.add(mSharePref.getString("receiptset_note" + idx, ""));
            } else {
                ListItems.add("empty");
            }
            idx++;
        }
        final CharSequence[] items = (CharSequence[]) ListItems.toArray(new String[ListItems.size()]);
        final List SelectedItems = new ArrayList<String>();
        SelectedItems.add(0);//처음값
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("비고선택");
        builder.setSingleChoiceItems(items, 0,//디폴트값이 될 첫번째 선택할 요소의 인덱스
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SelectedItems.clear();
                        SelectedItems.add(which);
                    }
                }
        );
        builder.setPositiveButton("선택",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!SelectedItems.isEmpty()) {
                            int index = (int) SelectedItems.get(0);
                            String result = (String) ListItems.get(index);

                            if (!((String) ListItems.get(index)).equals("empty")) {
                                mEdtBigo.setText((String) ListItems.get(index));
                            } else {
                                MJToast.Show(getApplicationContext(), "등록된 값이 없습니다.");
                            }
                        }
                    }
                });
        builder.setNegativeButton("취소",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }


    /**
     * Opens the customer finder for the medical-device delivery place, passing the typed code as
     * search text; the result arrives in onActivityResult as ACT_FIND_CUST.
     */
    private void startActOnFindCust() {
        Intent intent = new Intent(this, CustFindAct.class);
        intent.putExtra("bizmode", mBizMode);
        intent.putExtra("input_str", mEdtMdeqdvyfgplacebcnccode.getText().toString());
        intent.putExtra("get_fulldata", true);
        intent.putExtra("IsMdeq", true);
        startActivityForResult(intent, ACT_FIND_CUST);
    }

    /**
     * Lets the user pick the supply flag. Only [1] and [4] can be set here: [2] and [3] come from
     * slip types 10 and 11, and picking them or [5] shows a toast. The digit at index 1 of the
     * label is what InsertProduct_Udi_Det stores.
     */
    private void startActOnFindMdeqsuplyflagcode() {

        final List ListItems = new ArrayList();
        ListItems.add("[1]출고");
        ListItems.add("[2]반품");
        ListItems.add("[3]폐기");
        ListItems.add("[4]임대");
        ListItems.add("[5]회수");

        CharSequence[] cs = (CharSequence[]) ListItems.toArray(new String[ListItems.size()]);

        final List SelectedItems = new ArrayList();
        SelectedItems.add(0);
        int defaultItem = 0;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("공급 구분 선택");
        builder.setSingleChoiceItems(cs, defaultItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                SelectedItems.clear();
                SelectedItems.add(index);
            }
        });
        builder.setPositiveButton("선택",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (!SelectedItems.isEmpty()) {
                            int index = (int) SelectedItems.get(0);
                            String SelectVal = (String) ListItems.get(index);
                            if (SelectVal.substring(1, 2).equals("2") ||
                                    SelectVal.substring(1, 2).equals("3")
                                    ) {
                                MJToast.Show(getApplicationContext(),"반품과 폐기는 선택할 수 없습니다.");
                                return;
                            }
                            if (SelectVal.substring(1, 2).equals("5")) {
                                MJToast.Show(getApplicationContext(),"회수로 신고하는 기능은 지원예정입니다.");
                                return;
                            }
                            if (!((String) ListItems.get(index)).equals("empty")) {
                                mEdtMdeqsuplyflagcode.setText((String) ListItems.get(index));

                            } else {
                                MJToast.Show(getApplicationContext(), "등록된 값이 없습니다.");
                            }
                        }
                    }
                });

        builder.setNegativeButton("취소",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();

    }

    /**
     * Supply type picker. The digit at index 1 of the chosen label becomes suplytypecode in
     * InsertProduct_Udi_Det and in SaveTask.onPostExecute.
     */
    private void startActOnFindMdeqsuplytypecode() {

        final List ListItems = new ArrayList();
        ListItems.add("[1]제조수입판매");
        ListItems.add("[2]의료기관");
        ListItems.add("[3]약국개설자또는의약품도매상");
        ListItems.add("[4]견본품, 기부용, 군납용");

        CharSequence[] cs = (CharSequence[]) ListItems.toArray(new String[ListItems.size()]);


        final List SelectedItems = new ArrayList();
        SelectedItems.add(0);
        int defaultItem = 0;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("공급 형태 선택");
        builder.setSingleChoiceItems(cs, defaultItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                SelectedItems.clear();
                SelectedItems.add(index);
            }
        });
        builder.setPositiveButton("선택",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (!SelectedItems.isEmpty()) {
                            int index = (int) SelectedItems.get(0);
                            String SelectVal = (String) ListItems.get(index);

                            if (!((String) ListItems.get(index)).equals("empty")) {
                                mEdtMdeqsuplytypecode.setText((String) ListItems.get(index));

                            } else {
                                MJToast.Show(getApplicationContext(), "등록된 값이 없습니다.");
                            }
                        }
                    }
                });

        builder.setNegativeButton("취소",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();

    }

    /**
     * Picks whether the delivery place differs from the customer. The first label is stored as '0'
     * and the second as '1' by InsertProduct_Udi_Det and SaveTask.onPostExecute.
     */
    private void startActOnFindMdeqisdiffdvyfg() {

        final List ListItems = new ArrayList();
        ListItems.add("같음");
        ListItems.add("다름");

        CharSequence[] cs = (CharSequence[]) ListItems.toArray(new String[ListItems.size()]);

        final List SelectedItems = new ArrayList();
        SelectedItems.add(0);
        int defaultItem = 0;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("납품업체 다름 여부");
        builder.setSingleChoiceItems(cs, defaultItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int index) {
                SelectedItems.clear();
                SelectedItems.add(index);
            }
        });
        builder.setPositiveButton("선택",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (!SelectedItems.isEmpty()) {
                            int index = (int) SelectedItems.get(0);
                            String SelectVal = (String) ListItems.get(index);

                            if (!((String) ListItems.get(index)).equals("empty")) {
                                mEdtMdeqisdiffdvyfg.setText((String) ListItems.get(index));

                            } else {
                                MJToast.Show(getApplicationContext(), "등록된 값이 없습니다.");
                            }
                        }
                    }
                });

        builder.setNegativeButton("취소",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        builder.show();

    }

    /**
     * Recomputes supply amount, VAT, discount and total from quantities, price and the active
     * discounts, and writes them to the fields. It is called from the quantity, price and
     * box-price watchers, autoCalcQnt and the multi-price result. A special discount comes first;
     * otherwise the customer's rate applies, then the category rate, and for a special price only
     * when that option allows.
     */
    private void calcTotal() {
        // Slip types 20-22 carry no money, so every amount is shown as 0.
        if (mTblSaleNew.slip_type == 20 || mTblSaleNew.slip_type == 21 || mTblSaleNew.slip_type == 22) {
            mEdtAmt.setText(myapp.getWonFormat(0));
            mEdtTax.setText(myapp.getWonFormat(0));
            mEdtDc.setText(myapp.getWonFormat(0));
            mDcChanged = false;
            mEdtTot.setText(myapp.getWonFormat(0));
            return;
        }

        // One-shot skip set by DispProdInfo for a full return.
        if (!mCaleYn) {
            mCaleYn = true;
            return;
        }

        // Qnt: 박스 수량, Pqnt: 낱개(또는 일반) 수량
        double Qnt = 0;
        double Pqnt = 0;

        // bmanage 2 prices box quantity and piece quantity each at the unit price: 2 boxes + 3
        // pieces at 500 give 2500. Other products price the total quantity: 27 × 500 = 13500.
        if (mTblProd.bmanage == 2) { //박스 관리일 때
            if (!myapp.getUseNewProdSetType()) { //구성정보가 구형식 일 때
                Qnt = mTblProd.packqnt > 0 ? ViewUtil.parseDouble(mEdtBoxQnt, myapp.getQntDecNum())
                        : 0;
                Pqnt = ViewUtil.parseDouble(mEdtPiceQnt, myapp.getQntDecNum());
            } else { //구성정보가 신형식 일 때
                Pqnt = ViewUtil.parseDouble(mEdtPiceQnt, myapp.getQntDecNum());

                if (mTblProd.packqnt > 0) {
                    if (mTblProd.bmanage == 2) //박스 관리일 때
                    {
                        Qnt = ViewUtil.parseDouble(mEdtBoxQnt, myapp.getQntDecNum());
                    } else {
                        Qnt = ViewUtil.parseDouble(mEdtBoxQnt, myapp.getQntDecNum());
                    }
                } else {
                    Qnt = 0;
                }
            }
        } else {
            Pqnt = ViewUtil.parseDouble(mEdtQnt, myapp.getQntDecNum());
            Qnt = 0;
        }

        double price = ViewUtil.parseDouble(mEdtPrice, myapp.getPriDecNum());

        //1.수량 * 단가 합계 금액 구하기
        double totamt;
        // Without the box-price add-on or a pack quantity, the amount is quantity × price. With
        // them, pieces are priced by the unit price and boxes by the box price: 3 pieces at 1000
        // plus 2 boxes at 12000 give 27000.
        if (!myapp.getAddonBoxPrice() || !(mTblProd.packqnt > 0))//박스당가 추가 옵션이 설정되지 않았을 경우
            totamt = (Qnt + Pqnt) * price;
        else {//박스단가 사용 옵션이 설정되었을 경우
            double price_pce;
            double price_box;
            // While the price is being typed, the typed price stays and only the box part is read.
            if (mIsFocusPrice) {
                price_pce = ViewUtil.parseDouble(mEdtPrice, myapp.getWonDecNum()) * ViewUtil.parseDouble(mEdtPiceQnt, myapp.getQntDecNum());
                double packqnt = mTblProd.packqnt;

                EditTextBoxPrice.removeTextChangedListener(boxPriceWatcher);
                EditTextBoxPrice.addTextChangedListener(boxPriceWatcher);
                price_box = ViewUtil.parseDouble(mEdtBoxQnt, myapp.getQntDecNum()) * ViewUtil.parseDouble(EditTextBoxPrice, myapp.getWonDecNum());
            } else {
                // Otherwise the unit price is derived from the box price: for bmanage 2 it is the
                // box price itself (0 without boxes), else box price ÷ pack quantity, 12000 ÷ 12 =
                // 1000. It is written with the price watcher detached, so it is not taken as a
                // manual change.
                double pceQnt = ViewUtil.parseDouble(mEdtPiceQnt, myapp.getQntDecNum());
                double boxQnt = ViewUtil.parseDouble(mEdtBoxQnt, myapp.getQntDecNum());

                price_pce = ViewUtil.parseDouble(mEdtPrice, myapp.getWonDecNum()) * pceQnt;

                price_box = ViewUtil.parseDouble(EditTextBoxPrice, myapp.getWonDecNum()) * boxQnt;


                //기본 단가 설정. (박스당가가 설정되었으므로 지우고 다시 설정해야 한다.)

                double price_ = 0;

                if (myapp.getAddonBoxPrice()) {
                    price_ = mTblProd.bmanage == 2 ? ViewUtil.parseDouble(EditTextBoxPrice, myapp.getWonDecNum()) : (ViewUtil.parseDouble(EditTextBoxPrice, myapp.getWonDecNum()) / mTblProd.packqnt);
                    if (mTblProd.bmanage == 2) if (boxQnt == 0) price_ = 0;
                } else {
                    price_ = mTblProd.bmanage == 2 ? ViewUtil.parseDouble(EditTextBoxPrice, myapp.getWonDecNum()) / boxQnt : (ViewUtil.parseDouble(EditTextBoxPrice, myapp.getWonDecNum()) / mTblProd.packqnt);
                    if (mTblProd.bmanage == 2) if (boxQnt == 0) price_ = 0;
                }

                mEdtPrice.removeTextChangedListener(txtPriceWatcher);
                mEdtPrice.setText(myapp.getWonFormat(price_));
                mEdtPrice.addTextChangedListener(txtPriceWatcher);
            }
            totamt = price_pce + price_box;
        }

        //2.처리 DC 구분
        double dcper = 0;
        // Customer discount rate: the purchase rate in purchase mode, the sale rate in sale mode.
        if (mBizMode == 0) //매입모드
            dcper = mTblCust.buyDcrate;
        else
            dcper = mTblCust.saleDcrate;

        // 특별할인이 % 입력이면 금액으로 환산
        double specialdc = mSpecialdc;
        // Example: a percentage of 5 on an amount of 20000 becomes 1000.
        if (!myapp.isSpecialDcInputType())
            specialdc = MathUtil.roundDouble(specialdc / 100.0 * totamt, 0);

        // VAT-inclusive total, used as the base of dcamt; dcamt2 is taken from the amount before
        // tax.
        double tot = new BizAmtVatTot(totamt, mTblCust.taxmode, mTblProd.taxmode).getTot();

        double dcamt = 0;
        double dcamt2 = 0;
        double amt = 0;
        double tax = 0;
        // With no special discount, dcamt (from the VAT-inclusive total) is the value shown as
        // discount, and dcamt2 (from the pre-tax amount) is what reduces the amounts. Example: an
        // amount of 10000 at a 10% rate gives a dcamt2 of 1000.
        if (specialdc == 0) {
            if (mPriceKind == 1)// 특별단가
            {    //2.거래처 특별단가 DC %
                if (myapp.isUseSpecialPriceCustDc()) {
                    if (dcper != 0) {
                        dcamt = MathUtil.roundDouble(tot * dcper / 100.0, 0);
                        dcamt2 = MathUtil.roundDouble(dcper * totamt / 100.0, 0);
                    } else if (mPclsdc != 0) {
                        dcamt = MathUtil.roundDouble(tot * mPclsdc / 100.0, 0);
                        dcamt2 = MathUtil.roundDouble(mPclsdc * totamt / 100.0, 0);
                    }
                }
            } else if (dcper != 0) {    //2.거래처 DC %
                dcamt = MathUtil.roundDouble(tot * dcper / 100.0, 0);
                dcamt2 = MathUtil.roundDouble(dcper * totamt / 100.0, 0);
            } else if (mPclsdc != 0) //3.할인요율
            {
                dcamt = MathUtil.roundDouble(tot * mPclsdc / 100.0, 0);
                dcamt2 = MathUtil.roundDouble(mPclsdc * totamt / 100.0, 0);
            }


            // With the customer-discount-to-price option, the discount is taken off the amount and
            // rounded to the configured decimal places: 10000 - 1000 = 9000 before BizAmtVatTot
            // splits it.
            if (dcamt2 != 0) {
                if (myapp.isUseCustDcToPrice()) {
                    double mDecNumPowVal = Math.pow(10, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                    BizAmtVatTot data = new BizAmtVatTot(Math.round((totamt - dcamt2) * mDecNumPowVal) / mDecNumPowVal, mTblCust.taxmode, mTblProd.taxmode);
                    amt = data.getAmt();
                    tax = data.getTax();
                    totamt = data.getTot();
                } else {
                    // Otherwise, while mIsPriceCont is 0, edit mode raises the counter and leaves
                    // the amounts undiscounted. Add mode folds the discount into the unit price, p
                    // = price - dcamt2 ÷ quantity, so 1000 - 1000 ÷ 10 = 900. The amount becomes
                    // 10 × 900 = 9000, and the price field shows 900.
                    if (mIsPriceCont == 0) {
                        if (mSaveMode == 'E') {
                            mIsPriceCont++;
                            BizAmtVatTot data = new BizAmtVatTot(totamt, mTblCust.taxmode, mTblProd.taxmode);
                            amt = data.getAmt();
                            tax = data.getTax();
                            totamt = data.getTot();
                        } else {
                            double p = price
                                    - (Pqnt > 1 ? dcamt2 / Pqnt : dcamt2); //할인 금액을 단가로 역산
                            double dcprice = mTblProd.packqnt > 0 ? (Pqnt + Qnt) * p
                                    : p * Pqnt; //역산 단가를 금액으로 환산
                            double mDecNumPowVal = Math.pow(10, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                            // Math.round(x × 10^d) ÷ 10^d keeps d decimals; with d = 0, 9000.4
                            // becomes 9000.
                            dcprice = Math.round(dcprice * mDecNumPowVal) / mDecNumPowVal;   //금액소수점까지 만 반영되면 됨.
                            BizAmtVatTot data = new BizAmtVatTot(dcprice, mTblCust.taxmode, mTblProd.taxmode);
                            amt = data.getAmt();
                            tax = data.getTax();
                            totamt = data.getTot();
                            // mIsPriceChange is cleared around the write, so txtPriceWatcher
                            // neither marks a manual change nor recalculates.
                            mIsPriceChange = false;
                            mEdtPrice.setText(myapp.getWonFormat(p));
                            mIsPriceChange = true;
                        }
                    } else {
                        BizAmtVatTot data = new BizAmtVatTot(totamt, mTblCust.taxmode, mTblProd.taxmode);
                        amt = data.getAmt();
                        tax = data.getTax();
                        totamt = data.getTot();
                    }
                }
            } else {
                // No discount: a zero amount gives zero supply and VAT; otherwise the rounded
                // amount is split by BizAmtVatTot.
                if (totamt == 0) {
                    amt = 0;
                    tax = 0;
                } else {
                    double mDecNumPowVal = Math.pow(10, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));

                    BizAmtVatTot data = new BizAmtVatTot(Math.round(totamt * mDecNumPowVal) / mDecNumPowVal, mTblCust.taxmode, mTblProd.taxmode);
                    amt = data.getAmt();
                    tax = data.getTax();
                    totamt = data.getTot();
                }
            }
        } else {
            // The special discount is per unit times the quantity, for example 100 × 10 = 1000. It
            // is taken off the pre-tax amount, except for customer tax mode 2 with product tax
            // mode 1, where it is taken off the VAT-inclusive total and CalcSupply splits the
            // rest.
            dcamt = specialdc * Pqnt;
            if (dcamt != 0) {
                if (mTblCust.taxmode != 2 || mTblProd.taxmode != 1)
                    totamt -= dcamt;

                double mDecNumPowVal = Math.pow(10, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));

                BizAmtVatTot data = new BizAmtVatTot(Math.round(totamt * mDecNumPowVal) / mDecNumPowVal, mTblCust.taxmode, mTblProd.taxmode);
                amt = data.getAmt();
                tax = data.getTax();
                totamt = data.getTot();
                if (mTblCust.taxmode == 2 && mTblProd.taxmode == 1) {
                    totamt = amt + tax - dcamt;
                    amt = CalcSupply(totamt);
                    tax = totamt - amt;
                }
            } else {
                if (totamt == 0) {
                    amt = 0;
                    tax = 0;
                } else {
                    double mDecNumPowVal = Math.pow(10, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));

                    BizAmtVatTot data = new BizAmtVatTot(Math.round(totamt * mDecNumPowVal) / mDecNumPowVal, mTblCust.taxmode, mTblProd.taxmode);
                    amt = data.getAmt();
                    tax = data.getTax();
                    totamt = data.getTot();
                }
            }
        }

        mEdtAmt.setText(myapp.getWonFormat(amt));
        mEdtTax.setText(myapp.getWonFormat(tax));
        // txtDcWatcher is detached, so writing the computed discount does not recompute the
        // amounts from it.
        mEdtDc.removeTextChangedListener(txtDcWatcher);
        mEdtDc.setText(myapp.getWonFormat(dcamt));
        mEdtDc.addTextChangedListener(txtDcWatcher);
        mDcChanged = false; // 계산으로 바뀐 DC 금액은 사용자 수정으로 보지 않음
        // While the user types a total, its watcher is detached and the cursor is put at the end,
        // so typing continues after the rewrite.
        if (mIsFocusTot) {
            mEdtTot.removeTextChangedListener(txtToTWatcher);
            mEdtTot.setText(myapp.getWonFormat(totamt));
            mEdtTot.setSelection(mEdtTot.getText().length());
            mEdtTot.addTextChangedListener(txtToTWatcher);
        } else {
            mEdtTot.setText(myapp.getWonFormat(totamt));
        }

        // Without a special discount and without the discount-to-price option, the discount field
        // shows 0, since any customer discount was either folded into the price or left out of the
        // amounts.
        if (specialdc == 0 && !myapp.isUseCustDcToPrice()) {
            mEdtDc.removeTextChangedListener(txtDcWatcher);
            mEdtDc.setText("0");
            mEdtDc.addTextChangedListener(txtDcWatcher);
        }
    }

	/**
	 * Loads the special discount for this customer, product and mode into mSpecialdc. It stays 0
	 * when the server option is "0", when no row exists, or when the deal date is outside the
	 * newest row's period. It runs on the background threads of PriceTask and LoadTask.
	 */
	private void setSpecialDc() {
		String ccode = mTblCust.code;
		String pcode = mTblProd.code;
		String dealdate = mTblSaleNew.dealdate;

		mSpecialdc = 0;
		if (myapp.getSvrOptions("\ud2b9\ubcc4DC\uc0ac\uc6a9", "1").equals("0"))
			return;

		// Only the row with the latest start date is checked, so an older row that covers the deal
		// date is not used.
		String query = "SELECT dc, start_date, end_date FROM special_dc WHERE ccode = " + ccode;
		query += " AND pcode = " + pcode;
		query += " AND biztype = " + mBizMode;
		query += " ORDER BY start_date desc";
		JSONArray arry = WebUtil.getJSArraySQL(query);

		if( arry == null )
			return;

		try {
			String sDate = arry.getJSONObject(0).getString("start_date");
			String eDate = arry.getJSONObject(0).getString("end_date");

			// A "null" date means the period is open-ended.
			if (sDate.equals("null"))
				sDate = "00010101";
			if (eDate.equals("null"))
				eDate = "99991231";

			// Dashes are removed so that the dates compare as eight-digit yyyyMMdd numbers.
			sDate = sDate.replaceAll("-", "");
			eDate = eDate.replaceAll("-", "");
			dealdate = dealdate.replaceAll("-", "");

			if (Integer.parseInt(dealdate) >= Integer.parseInt(sDate) && Integer.parseInt(dealdate) <= Integer.parseInt(eDate))
				mSpecialdc = arry.getJSONObject(0).getDouble("dc");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads into mTblProd.sale_qty the original line's quantity, and into sale_rqty the quantity
	 * already returned or discarded by other lines; this line is excluded so that an edit does not
	 * count itself. Example: original 10 and other returns of -3 and -2 give qty 10 and rqty 5.
	 * isReturnValidate uses both values.
	 */
	private boolean GetReturnData()
	{
		String query = "select sum(a.qty) as qty, sum(a.rqty) as rqty from ( ";
		// Returns are stored as negative quantities, so qty × -1 turns them into positive returned
		// quantities.
		query += " select 0 as  qty,  qty * -1 as  rqty from sale_d ";
		query += " where " ;
		query += " origin_midx = " + mTblSaleNew.origin_midx;
		query += " and origin_seq = " + mTblSaleNew.origin_seq;
		query += " and not (midx = " + mTblSaleNew.code;
		query += " and seq = " + mTblSaleNew.seq + ")";
		query += " union all ";   // other returns/discards of the original line plus the original quantity
		query += " select qty, 0 as rqty from sale_d ";
		query += " where " ;
		query += " midx = " + mTblSaleNew.origin_midx;
		query += " and seq = " + mTblSaleNew.origin_seq;
		query += " ) as a ";

		JSONArray arry = WebUtil.getJSArraySQL(query);

		if (arry == null){
			MJToast.Show(getApplicationContext(), "\ubc18\ud488/\ud3d0\uae30 \uc218\uc815\uc2dc \ud544\uc694\ud55c \uc815\ubcf4\ub97c \uac00\uc838\uc624\uc9c0 \ubabb\ud558\uc600\uc2b5\ub2c8\ub2e4.");
			return false;
		}
		else{
			try {
				mTblProd.sale_qty = arry.getJSONObject(0).getDouble("qty");
				mTblProd.sale_rqty = arry.getJSONObject(0).getDouble("rqty");

				return true;
			} catch (JSONException e) {
				e.printStackTrace();
				MJToast.Show(getApplicationContext() ,"\ud1b5\uc2e0\uc624\ub958!\n" + e.getMessage());
				return false;
			}
		}
	}

	/**
	 * Starts PriceTask unless there is no product or the product code is "1".
	 */
	private void exePriceTask() {
		if (mTblProd == null)
			return;
		else if (mTblProd.code.equals("1"))
			return;

		new PriceTask().execute();
	}

	/**
	 * Checks the required fields and copies the form into mTblSaleNew. It returns false after a
	 * message when a field is empty or invalid, when an edit changes nothing, or when the
	 * expiration rules forbid the change. saveDb calls it after autoCalcQnt, so it reads the
	 * regrouped quantities.
	 */
	private boolean isValidate() {
		if (ViewUtil.isEditEmpty("\uc0c1\ud488\uba85", mEdtPName, this)) {
			return false;
		}

		if (ViewUtil.isEditEmpty("\uc218\ub7c9", mEdtQnt, this)) {
			return false;
		}

		if (ViewUtil.isEditEmpty("\ub2e8\uac00", mEdtPrice, this)) {
			return false;
		}

		// A name without a bound code was typed but not searched, so the product is unknown.
		if (mEdtPName.getTag() == null) {
			ViewUtil.msgBox(this, "\uc0c1\ud488\ucf54\ub4dc\ub97c \uc54c \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\n\uc0c1\ud488\uba85 \uc785\ub825 \ud6c4 [\uac80\uc0c9]\uc744 \ud074\ub9ad\ud574\uc57c \ud569\ub2c8\ub2e4.");
			return false;
		}

		double boxqnt = ViewUtil.parseDouble(mEdtBoxQnt, this, "\uc218\ub7c9(\ubc15\uc2a4)", 0);
		double bowlQty = ViewUtil.parseDouble(mEdtBowlQty, this, "\uc218\ub7c9(\ubcfc)", 0);
		double piceqnt = ViewUtil.parseDouble(mEdtPiceQnt, this, "\uc218\ub7c9(\ub0b1\uac1c)", myapp.getQntDecNum());
		double qnt;

		// Box-converted products: the quantity is the sum of box, bowl and piece quantities.
		if (mTblProd.bmanage == 2) {
			qnt = boxqnt + bowlQty + piceqnt;
		} else
			qnt = ViewUtil.parseDouble(mEdtQnt, this, "\uc218\ub7c9", myapp.getQntDecNum());

		mTblSaleNew.price = ViewUtil.parseDouble(mEdtPrice, this, "\ub2e8\uac00", myapp.getPriDecNum());
		mTblSaleNew.bowlQty = bowlQty;
		mTblSaleNew.boxqnt = boxqnt;
		mTblSaleNew.piceqnt = piceqnt;
		mTblSaleNew.qnt = qnt;
		mTblSaleNew.amount = ViewUtil.parseDouble(mEdtAmt, this, "\uacf5\uae09\uac00", myapp.getWonDecNum());
		mTblSaleNew.tax = ViewUtil.parseDouble(mEdtTax, this, "\ubd80\uac00\uc138", myapp.getWonDecNum());
		mTblSaleNew.dc = ViewUtil.parseDouble(mEdtDc, this, "\ud560\uc778\uc561", myapp.getWonDecNum());
		mTblSaleNew.total = ViewUtil.parseDouble(mEdtTot, this, "\ud569\uacc4\uae08\uc561", myapp.getWonDecNum());
		mTblSaleNew.pcode = mEdtPName.getTag().toString();
		mTblSaleNew.pname = mEdtPName.getText().toString();
		mTblSaleNew.pnorm = mEdtPNorm.getText().toString();
		mTblSaleNew.bigo = mEdtBigo.getText().toString();
		mTblSaleNew.code2 = mTblProd.code2;
		mTblSaleNew.unit = mTblProd.unit;

		// Unchanged edits are detected by comparing with the snapshot taken by LoadTask.
		if (mSaveMode == 'E' && mTblSaleNew.equals(mTblSaleOld)) {
			ViewUtil.msgBox(this, "\uc218\uc815\ub41c \ub0b4\uc6a9\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.");
			return false;
		}

		// Products with an expiration date may not be edited or deleted in some cases.
		if (myapp.getAddonExpriation()) {
			if (mBizMode == 0) {
				// Purchases that were already shipped out cannot be edited or deleted.
				try {
					// A purchase line whose lot has been used cannot be edited; errors in the
					// check are ignored.
					if ((boolean) new SaleEditProdAct.CheckExpriation().execute().get()) {
						ViewUtil.msgBox(this, "\ud574\ub2f9 \uc0c1\ud488\uc740 \uc774\ubbf8 \ucd9c\uace0\ub41c \ub0b4\uc5ed\uc774 \uc788\uae30 \ub54c\ubb38\uc5d0 [\uc218\uc815/\uc0ad\uc81c]\uac00 \ubd88\uac00\ud569\ub2c8\ub2e4.");
						return false;
					}
				} catch (Exception e) {
				}
			} else {
				// Returned sales cannot be edited.
				if (mTblSaleNew.slip_type == 10 && mSaveMode == 'E') {
					ViewUtil.msgBox(this, "[\uc18c\ube44\uae30\ud55c\uc81c\ud488] \ubc18\ud488\uc785\uace0 \uc790\ub8cc\ub294 \uc218\uc815\uc774 \ubd88\uac00\ud569\ub2c8\ub2e4.");
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Start of the save chain. It refuses while a save is running, blocks medical-device purchase
	 * lines whose stock was used, regroups quantities, validates, checks return limits and, for
	 * sale lines without the permission, checks current stock. The prompts that follow are
	 * asynchronous, so each step calls the next one from its dialog button.
	 */
	private void saveDb() {
		if (mFindPType) {
			// Hide the soft keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEdtPName.getWindowToken(), 0);
		}

		if (isSaveTaskRunning) {
			String bizname = mBizMode == 1 ? "\ub9e4\ucd9c" : "\ub9e4\uc785";
			MJToast.Show(getApplicationContext(), bizname + "\ucc98\ub9ac \uc2dc \uc911\ubcf5 \uc2dc\ub3c4\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.\n" + bizname + "\ub0b4\uc5ed\uc744 \ud655\uc778\ud574\uc8fc\uc2ed\uc2dc\uc624.");
			IsEnter = false;
			return;
		}

		// Medical device module: purchase lines whose stock was already used cannot be edited or deleted.
		if (myapp.addonMdeq) {
			if (mBizMode == 0) {
				if (!UdiUtill.CheckUdiStock(mTblSaleNew.code, String.valueOf(mTblSaleNew.seq))) {
					ViewUtil.msgBox(this, "\uc758\ub8cc\uae30\uae30 \uc7ac\uace0\uac00 \uc0ac\uc6a9\ub41c \ub0b4\uc5ed\uc740 \uc218\uc815/\uc0ad\uc81c\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4");
					IsEnter = false;
					return;
				}
			}
		}

		// Regrouping first keeps the quantity fields consistent before isValidate reads them.
		autoCalcQnt();
		if (!isValidate()) {
			IsEnter = false;
			return;
		}

		if (!isReturnValidate()) {
			IsEnter = false;
			return;
		}

		// Sales are not registered without enough stock, unless the user is allowed to.
		if (!myapp.newAuthz.GetValue("SaleSaveNotRegisterForNoStock", 0)
					&& !myapp.isAdmin()
					&& mBizMode == 1) {
			try {
				// CheckCurQty runs on a background thread, but get() waits for its answer before
				// the chain goes on.
				if (!(boolean) new CheckCurQty().execute().get()) {
					AlertDialog.Builder ad = new AlertDialog.Builder(this);
					ad.setTitle("\uc7ac\uace0\ubd80\uc871");

					if (mTblProd.bmanage == 1) // product made of components
						ad.setMessage(mTblProd.name + "\uc758 \uad6c\uc131\ud488 \uc7ac\uace0\uac00 \ubd80\uc871\ud558\uc5ec \ub4f1\ub85d\ud558\uc2e4 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
					else
						ad.setMessage(mTblProd.name + "\uc758 \uc7ac\uace0\uac00 \ubd80\uc871\ud558\uc5ec \ub4f1\ub85d\ud558\uc2e4 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");

					ad.setNegativeButton("\ud655\uc778", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							IsEnter = false;
						}
					});

					ad.show();
				} else {
					ChecKLimitPrice();
				}
			} catch (Exception e) {
			}
		} else {
			ChecKLimitPrice();
		}
	}

	/**
	 * Credit-limit check. It applies when the customer's salestop is not 2, a limit is set, the
	 * balance plus this total exceeds the limit, and the caller did not pass it; for example,
	 * 900000 + 150000 = 1050000 is over a 1000000 limit. Users without admin rights or the
	 * over-limit permission are stopped; others are asked and may continue to stockZeroNotice.
	 */
	private void ChecKLimitPrice() {
		// When the customer has a credit limit and this sale exceeds it, decide whether it may be registered.
		if( mTblCust.salestop != 2 && mTblCust.limitbaln != 0 && (mBalance + mTblSaleNew.total) > mTblCust.limitbaln && m_bPassLimitbaln == false ) {
			// Only admins or users with the permission may exceed the limit.
			if (!myapp.isAdminOrOfficeAdmin() && !myapp.newAuthz.GetValue("OverCreditLimitSaleInput", 0, false)) {
				ViewUtil.msgBox(this, mTblCust.compname +
						"\uc758 \ud55c\ub3c4(" + mTblCust.limitbaln + ")\uac00 \ucd08\uacfc\ub418\uc5b4 \ub354 \uc774\uc0c1 \uc790\ub8cc\ub97c \uc785\ub825\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
				IsEnter = false;
				return;

			}

			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle("\ud55c\ub3c4\ucd08\uacfc");
			ad.setMessage(mTblCust.compname+"\uc758 \ud55c\ub3c4("+mTblCust.limitbaln+")\uac00 \ucd08\uacfc\ub418\uc5c8\uc2b5\ub2c8\ub2e4. \uadf8\ub798\ub3c4, \ucc98\ub9ac\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?\n(\uad00\ub9ac\uc790\ub9cc \ucc98\ub9ac\uac00\ub2a5)");

			ad.setNegativeButton("\uc544\ub2c8\uc624", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					IsEnter = false;
				}
			});

			ad.setPositiveButton("\uc608", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					stockZeroNotice();
				}
			});

			ad.show();
		}
		else{
			stockZeroNotice();
		}
	}

	// Checks the quantity of a return/discard line against the original sale.
	private boolean isReturnValidate(){
		// Return and discard lines must name their original line and have a negative quantity no
		// larger than what remains: 10 sold with 4 already returned leaves 6, so -7 is refused and
		// -6 accepted. Zero or positive quantities are refused.
		if (mTblSaleNew.slip_type == 10 || mTblSaleNew.slip_type == 11) {
			if (mTblSaleNew.origin_midx == 0 && mTblSaleNew.origin_seq == 0) {
				MJToast.Show(getApplicationContext(), "\ubc18\ud488/\ud3d0\uae30\uc2dc \uc6d0\uc804\ud45c\ubc88\ud638\uac00 \ub118\uc5b4\uc624\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.");
				return false;
			}
			else if(mTblSaleNew.qnt < 0) {     // returned quantities are entered as negative values
				double nRetQty = mTblSaleNew.qnt * -1;
				double nRetTotalQty;    // quantity still available for return
				double nSaleQty;       // original sale quantity
				double nSaleRQty;      // quantity already returned/discarded
				String msg;

				nSaleQty = mTblProd.sale_qty;
				nSaleRQty = mTblProd.sale_rqty;

				msg = "\ubc18\ud488/\ud3d0\uae30 \uc218\ub7c9\uc774 \uc6d0\ub9e4\ucd9c\uac74\uc758 \ub9e4\ucd9c\uc218\ub7c9\uc744 \ucd08\uacfc\ud558\uc600\uc2b5\ub2c8\ub2e4.\n\n";
				msg += "\uc6d0\ub9e4\ucd9c \uc218\ub7c9 : " + nSaleQty + "\n";
				msg += "\ubc18\ud488/\ud3d0\uae30 \ucd1d\uc218\ub7c9 : " + nRetQty + "\n";

				nRetTotalQty = ( nSaleQty - nSaleRQty );
				if( nRetTotalQty < nRetQty ) {
					MJToast.Show(getApplicationContext(), msg);
					return false;
				}
			}
			else {
				MJToast.Show(getApplicationContext(), "\ubc18\ud488/\ud3d0\uae30 \uc218\ub7c9\uc744 \uc798\ubabb \uc785\ub825\ud558\uc600\uc2b5\ub2c8\ub2e4.");
				return false;
			}
		}

		return true;
	}


	// Warns when a sale exceeds the current stock, if that option is enabled.
	private void stockZeroNotice() {
		// IsEnter is released here, before the optional prompts; overlapping saves are then held
		// off by isSaveTaskRunning in saveDb.
		IsEnter = false;

		// Only single products (set_type 0) in sale mode with the "stock_zero_notice" preference
		// warn when stock is below the quantity. Answering no closes the screen without saving.
		if (mTblSaleNew.set_type == 0) {
			if (mBizMode == 1 &&
					mSharePref.getBoolean("stock_zero_notice", false) &&
					mTblProd.curQnt < mTblSaleNew.qnt) {

				AlertDialog.Builder ad = new AlertDialog.Builder(this);
				ad.setTitle("\uc54c\ub9bc");
				ad.setMessage("[" + mTblProd.name + "]\uc758 \uc7ac\uace0\uac00 \ubd80\uc871\ud569\ub2c8\ub2e4.\n" +
						"\ud604\uc7ac \uc7ac\uace0\ub7c9 : " + mTblProd.curQnt + "\n\n" +
						"\uacc4\uc18d \ub4f1\ub85d \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?");

				ad.setPositiveButton("\uc608", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						priceCompareSaleNotice();
					}
				});

				ad.setNegativeButton("\uc544\ub2c8\uc624", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});

				ad.show();
			} else {
				priceCompareSaleNotice();
			}
		}
		else{
			priceCompareSaleNotice();
		}
	}


	// Warns when the entered price is below the registered sale price.
	private void priceCompareSaleNotice() {
		// With the "sale_price_low_notice" preference, a price below the registered sale price
		// warns unless it equals a looked-up price. Example: registered 1000 and looked-up 900;
		// entering 900 passes, entering 850 warns. Answering no keeps the form open.
		if (mBizMode == 1 && mSharePref.getBoolean("sale_price_low_notice", false)
				&& mTblProd.saleprice > mTblSaleNew.price) {
			// No warning when the price equals the one that was looked up.
			if( mPrice == 0 ){
				ShowMissSalePrice();
			}
			else if( mPrice != mTblSaleNew.price ){
				ShowMissSalePrice();
			}
			else {
				priceCompareBuyNotice();
			}
		} else {
			priceCompareBuyNotice();
		}
	}

	private void ShowMissSalePrice(){
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("\uc54c\ub9bc");
		ad.setMessage("\uc785\ub825\ud558\uc2e0 \uc0c1\ud488\uc758 \ub2e8\uac00\ub294 \ub4f1\ub85d\ub41c \ub9e4\ucd9c\uac00\ubcf4\ub2e4 \ub0ae\uc2b5\ub2c8\ub2e4.\n\n" +
				"\uacc4\uc18d \ub4f1\ub85d \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?");
		ad.setPositiveButton("\uc608", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				priceCompareBuyNotice();
			}
		});

		ad.setNegativeButton("\uc544\ub2c8\uc624", null);

		ad.show();
	}

	// Warns when the entered price is below the registered purchase price.
	private void priceCompareBuyNotice() {
		// Warns about a price below the purchase price only for sale lines, with the preference on
		// and the permission to see purchase prices.
		if (mBizMode == 1
				&& mSharePref.getBoolean("sale_purchase_low_notice", false)
				&& mTblProd.buyprice > mTblSaleNew.price &&
				myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {

			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle("\uc54c\ub9bc");
			ad.setMessage("\uc785\ub825\ud558\uc2e0 \uc0c1\ud488\uc758 \ub2e8\uac00\ub294 \ub4f1\ub85d\ub41c \ub9e4\uc785\uac00\ubcf4\ub2e4 \ub0ae\uc2b5\ub2c8\ub2e4.\n\n" +
					"\uacc4\uc18d \ub4f1\ub85d \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?");
			ad.setPositiveButton("\uc608", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					specialPriceNotice();
				}
			});

			ad.setNegativeButton("\uc544\ub2c8\uc624", null);

			ad.show();
		} else {
			specialPriceNotice();
		}
	}

    /**
     * Decides whether to offer the entered price as a special price. This happens only when the
     * user changed it, the special-price option is on, and it differs from the reference: the
     * looked-up mPrice or, when none was found, the product's sale price. Slip types 20-22 go
     * straight to the discount prompt.
     */
    private void specialPriceNotice(){
        mPDChangedType = 0;
        if (mPrice == 0) {
            if (mTblSaleNew.slip_type == 20 || mTblSaleNew.slip_type == 21 || mTblSaleNew.slip_type == 22) {
                specialDcNotice();
            }
            else{
                if (mTblProd.saleprice != mTblSaleNew.price) {
                    if (mPriceChanged && myapp.getSvrOptions("특별단가사용", "1").equals("1")) {
                        UpdateSpecialPrice();
                    }
                    else {
                        specialDcNotice();
                    }
                }
                else {
                    specialDcNotice();
                }
            }
        }
        else{
            if (mTblSaleNew.slip_type == 20 || mTblSaleNew.slip_type == 21 || mTblSaleNew.slip_type == 22) {
                specialDcNotice();
            }
            else {
                if (mPrice != mTblSaleNew.price) {
                    if (mPriceChanged && myapp.getSvrOptions("특별단가사용", "1").equals("1")) {
                        UpdateSpecialPrice();
                    }
                    else {
                        specialDcNotice();
                    }
                }
                else {
                    specialDcNotice();
                }
            }
        }
    }
    /**
     * Asks whether to save the price as a special price when the restriction option is "0" or the
     * employee ID is admin. Yes adds 1 to mPDChangedType and recomputes the saved amounts. No, or
     * not being asked, recomputes with the customer rate only when the current price is a special
     * price. Both go on to specialDcNotice.
     */
    private void UpdateSpecialPrice(){

        if (myapp.getSvrOptions("기능제한_특별단가지정", "0").equals("0") || myapp.getEmpID().toLowerCase().equals("admin"))
        {
            if (myapp.getSvrOptions("특별단가사용", "1").equals("1")) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("특별단가");
                builder.setMessage("입력한 단가를 특별단가로 지정하시겠습니까?\n\n(일괄DC표기법이 DC란 적용일 경우\n설정에 따라 할인값이 변경 될 수\n있습니다.)");

                builder.setPositiveButton("예",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPDChangedType= mPDChangedType + 1;
                        SetChangeSpecialPrice();
                        specialDcNotice();
                    }
                });
                builder.setNegativeButton("아니오",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mPriceKind == 1) SetChangeNoPrice();
                        specialDcNotice();
                    } });

                builder.show();
            }
            else {
                if (mPriceKind == 1) SetChangeNoPrice();
                specialDcNotice();
            }
        }
        else{
            if (mPriceKind == 1) SetChangeNoPrice();
            specialDcNotice();
        }
    }
    /**
     * Recomputes the amounts saved for a price that becomes special: amount = price × total
     * quantity minus the discount. The special discount comes first; without it, the customer rate
     * and then the category rate apply only with the special-price-discount option. mTblSaleNew is
     * overwritten only with the discount-to-price option: 900 × 10 = 9000 at 10% gives discount
     * 900 and 8100 to split.
     */
    private void SetChangeSpecialPrice(){
        double qnt = ViewUtil.parseDouble(mEdtQnt, myapp.getQntDecNum());
        double amt = ViewUtil.parseDouble(mEdtPrice, myapp.getPriDecNum()) *  qnt;
        double custdc = 0, dc = 0;
        if (mBizMode == 0)
            custdc = mTblCust.buyDcrate;
        else
            custdc = mTblCust.saleDcrate;

        if (myapp.isSpecialDcInputType()) {
            dc = mSpecialdc;
        }
        else {
            if (mSpecialdc != 0) {
                // A percentage special discount: 5 on an amount of 9000 gives 450.
                dc = MathUtil.roundDouble(mSpecialdc / 100 * amt, 0);
            }
        }
        if (dc == 0) {
            if (myapp.isUseSpecialPriceCustDc()){
                if (custdc != 0) {
                    dc = MathUtil.roundDouble(custdc * amt / 100, 0);
                }
                else {
                    if (mPclsdc != 0) {
                        dc = MathUtil.roundDouble(mPclsdc * amt / 100, 0);
                    }
                }
            }

            if (myapp.isUseCustDcToPrice()) {
                int pointnumber = Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0"));
                double mPow = Math.pow(10, pointnumber);
                double m = (amt - dc);
                // Rounded to the configured amount decimals before BizAmtVatTot splits it into
                // supply amount, VAT and total.
                m = Math.round(m * mPow) / mPow;
                BizAmtVatTot tot = new BizAmtVatTot(m, mTblCust.taxmode, mTblProd.taxmode);
                double newAmt = tot.getAmt();
                double newTax = tot.getTax();
                double newTot = tot.getTot();

                mTblSaleNew.amount = newAmt;
                mTblSaleNew.tax = newTax;
                mTblSaleNew.dc = dc;
                mTblSaleNew.total = newTot;
                mDcChanged = false;
            }
        }
    }
    /**
     * Works like SetChangeSpecialPrice, but the customer and category rates apply without the
     * special-price-discount option, so the normal discount is restored when the user declines a
     * special price.
     */
    private void SetChangeNoPrice(){
        double qnt = ViewUtil.parseDouble(mEdtQnt, myapp.getQntDecNum());
        double amt = ViewUtil.parseDouble(mEdtPrice, myapp.getPriDecNum()) *  qnt;
        double custdc = 0, dc = 0;
        if (mBizMode == 0)
            custdc = mTblCust.buyDcrate;
        else
            custdc = mTblCust.saleDcrate;

        if (myapp.isSpecialDcInputType()) {
            dc = mSpecialdc;
        }
        else {
            if (mSpecialdc != 0) {
                dc = MathUtil.roundDouble(mSpecialdc / 100 * amt, 0);
            }
        }
        if (dc == 0) {
            if (custdc != 0) {
                dc = MathUtil.roundDouble(custdc * amt / 100, 0);
            }
            else {
                if (mPclsdc != 0) {
                    dc = MathUtil.roundDouble(mPclsdc * amt / 100, 0);
                }
            }
            if (myapp.isUseCustDcToPrice()) {
                int pointnumber = Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0"));
                double mPow = Math.pow(10, pointnumber);
                double m = (amt - dc);
                m = Math.round(m * mPow) / mPow;
                BizAmtVatTot tot = new BizAmtVatTot(m, mTblCust.taxmode, mTblProd.taxmode);
                double newAmt = tot.getAmt();
                double newTax = tot.getTax();
                double newTot = tot.getTot();

                mTblSaleNew.amount = newAmt;
                mTblSaleNew.tax = newTax;
                mTblSaleNew.dc = dc;
                mTblSaleNew.total = newTot;
                mDcChanged = false;
            }
        }
    }
    /**
     * With amount-type special discounts, a discount changed by the user is offered as a special
     * discount when the option is on, and yes adds 2 to mPDChangedType. Every path ends by
     * starting SaveTask with the change code.
     */
    private void specialDcNotice(){

        if (myapp.isSpecialDcInputType()) {
            if (mDcChanged && myapp.getSvrOptions("특별DC사용", "1").equals("1")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("특별할인");
                builder.setMessage("입력한 할인을 특별할인으로 지정하시겠습니까?");

                builder.setPositiveButton("예",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPDChangedType = mPDChangedType + 2;

                        new SaveTask().execute(String.valueOf(mPDChangedType));
                    }
                });
                builder.setNegativeButton("아니오",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new SaveTask().execute(String.valueOf(mPDChangedType));
                    } });

                builder.show();
            }
            else {
                new SaveTask().execute(String.valueOf(mPDChangedType));
            }
        }
        else {
            new SaveTask().execute(String.valueOf(mPDChangedType));
        }
    }
    /**
     * Returns the saved line to the caller with RESULT_OK: the line itself, whether it was merged
     * into an existing line, the barcode, the receipt flag, the storehouse and the slip creation
     * time. The success toast is skipped in autosave mode.
     */
    private void succedSave(){
        if (mFindPType) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEdtPName.getWindowToken(), 0);
        }
        if (!mIsAutoSaveMode) MJToast.Show(getApplicationContext(), getString(R.string.succ_save));
        Intent intent = new Intent();
        intent.putExtra("tblsale", mTblSaleNew);
        intent.putExtra("is_same_existed", mIsSameExisted);
        intent.putExtra("barcode", mTblProd.bcode);
        intent.putExtra("receiptyn", m_ReceiptYn);
        intent.putExtra("scode", mTblSaleNew.scode);
        intent.putExtra("slip_data_created", slip_data_created);

        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * Deletion result: RESULT_FIRST_USER with the storehouse and the slip's creation time.
     */
    private void succedDel(){
        Intent intent = new Intent();
        intent.putExtra("scode", mTblSaleNew.scode);
        intent.putExtra("slip_data_created", slip_data_created);
        setResult(RESULT_FIRST_USER, intent);
        finish();
    }
    /**
     * Looks up the category discount for this customer, using the product's category code when it
     * is above 0 and otherwise the category stored on product_m.
     */
    private void setPclsDc()
    {
        String ccode = mTblCust.code, pcode = mTblProd.code;
        int pclass = 0;
        if (mTblProd.pclass != null)
            pclass = Integer.parseInt(mTblProd.pclass);

        mPclsdc = 0;
        double r = 0;
        String sql = "";
        if (pclass > 0)
            sql = "SELECT dc FROM product_category_dc WHERE ccode = " + ccode + " AND prod_cate_code = " + pclass;
        else
            sql = "SELECT dc from product_category_dc WHERE ccode = " + ccode + " AND prod_cate_code = (SELECT prod_cate_code FROM product_m WHERE code = " + pcode + ")";

        r = WebUtil.getSqlResultDouble(sql);

        mPclsdc = r;
    }
    /**
     * Takes nQty from the remaining quantity of one udi_stock row; a negative nQty puts it back,
     * which SaveTask uses to undo a take when the detail insert fails. It returns true when the
     * server answers "[ok]".
     */
    private boolean DBUpdateUDIJego(String midx, double nQty)
    {
        String sql = "UPDATE udi_stock AS a SET a.c_qty = a.c_qty - " + nQty;
        sql += " WHERE";
        sql += " a.midx = " + midx;
        return WebUtil.getSqlExec(sql).startsWith("[ok]");
    }
    /**
     * Creates a purchase UDI stock row for this line with received and remaining quantity nQty and
     * in_type 1. UdiUtill.ReadUdi parses the UDI into the lot, manufacture, expiry and item fields
     * copied into the row; when it returns false, nothing is inserted.
     */
    private boolean DBInsertUDIJego(String midx, String seq, double nQty)
    {
        try{
            if (!UdiUtill.ReadUdi(mTblSaleNew.udi)) return false;
        }catch(JSONException e){
            e.printStackTrace();
        }

        String sql = "INSERT INTO udi_stock ";
        sql += " (dealdate, pcode, ocode, scode, udi, f_qty, c_qty, in_type, link_key_mast, link_key_det, lotno, manufym, timelimit, itemseq";
        sql += " ) VALUES (";
        sql += "'" + mTblSaleNew.dealdate + "'";
        sql += ", " + mTblProd.code;
        sql += ", " + myapp.getOfcCode();
        sql += ", " + mTblSaleNew.scode;
        sql += ", '" + mTblSaleNew.udi + "'";
        sql += ", " + nQty;
        sql += ", " + nQty;
        sql += ", " + 1 + " ";
        sql += ", '" + midx + "'";
        sql += ", '" + seq + "'";
        sql += ", '" + UdiUtill.m_lotno + "'";
        sql += ", '" + UdiUtill.m_manufym + "'";
        sql += ", '" + UdiUtill.m_timelimit + "'";
        sql += ", '" + UdiUtill.m_itemseq + "'";
        sql += ")";

        return WebUtil.getSqlExec(sql).startsWith("[ok]");
    }
    /**
     * Sets both the received and the remaining quantity of a UDI stock row to nQty; SaveTask uses
     * it when an edited purchase line already has its row.
     */
    private boolean DBEditUDIJego(String midx, double nQty)
    {
        String sql = "UPDATE udi_stock AS a SET a.c_qty = " + nQty;
        sql += ", a.f_qty = " + nQty;
        sql += " WHERE";
        sql += " a.midx = " + midx;
        return WebUtil.getSqlExec(sql).startsWith("[ok]");
    }
    /**
     * Adds one medical-device supply detail for the line: the next udi_seq after the current
     * maximum, the deal date as month and as day, the flag and type digits from the labels, the
     * customer's business code, '0' for the same delivery place, quantity, price and amount =
     * quantity × price (3 × 1500 = 4500). A null udi_midx is written as the SQL word null.
     */
    private boolean InsertProduct_Udi_Det(String midx, String seq, double orgQnt, String udi_midx, String udi)
    {
        String sql = "";
        int udi_seq = WebUtil.getSqlResultInt("SELECT MAX(udi_seq) FROM sale_d_udi WHERE midx = " + midx + " AND seq = " + seq);
        udi_seq += 1;

        sql = "INSERT INTO sale_d_udi (";
        sql += "midx,seq, pcode, udi_seq, qty, udi, udi_midx, suplycontstdmt, suplyflagcode, suplytypecode, bcnccode, isdiffdvyfg, dvyfgplacebcnccode, suplydate, suplyqty, indvdlzsuplyqty, suplyuntpc, suplyamt, remark, suplycontseq, data_created";
        sql += ") VALUE (";
        sql += midx;
        sql += ", " + seq;
        sql += ", " + mTblProd.code;
        sql += ", " + udi_seq;
        sql += ", " + orgQnt;
        sql += ", '" + udi + "'";
        sql += ", " + udi_midx;
        sql += ", DATE_FORMAT('" + mTblSaleNew.dealdate + "', '%Y%m')";
        sql += ", '" + mEdtMdeqsuplyflagcode.getText().toString().substring(1, 2) + "'";
        sql += ", '" + mEdtMdeqsuplytypecode.getText().toString().substring(1, 2) + "'";

        if (mTblCust.bcnccode.equals(""))
            sql += ", ''";
        else
            sql += ", '" + mTblCust.bcnccode + "'";

        if (mEdtMdeqisdiffdvyfg.getText().toString().equals("같음"))
            sql += ", '0'";
        else
            sql += ", '1'";

        sql += ", '" + sqlEscape(mEdtMdeqdvyfgplacebcnccode.getText().toString()) + "'";
        sql += ", DATE_FORMAT('" + mTblSaleNew.dealdate + "', '%Y%m%d')";
        sql += ", " + orgQnt;
        sql += ", 0";
        sql += ", " + mTblSaleNew.price;
        sql += ", " + (orgQnt * mTblSaleNew.price);
        sql += ", " + "''";
        sql += ", " + 0;
        sql += ", " + "NOW()";
        sql += ")";

        return WebUtil.getSqlExec(sql).startsWith("[ok]");
    }
    /**
     * Undoes a sale line's UDI allocations before they are rebuilt. Each linked quantity goes back
     * to its udi_stock row (rows with udi_midx 0 have no link and are skipped), then all
     * sale_d_udi rows of the line are deleted.
     */
    private void DeleteProduct_Udi(String midx, String seq)
    {
        String sql = "SELECT IFNULL(a.udi_midx, 0) AS udi_midx, a.qty FROM sale_d_udi AS a WHERE a.midx = " + midx;
        sql += " AND a.seq = " + seq;
        sql += " ORDER BY udi_seq";
        JSONArray jarr = WebUtil.getJSArraySQL(sql);

        if (jarr == null) return;
        if (jarr.length() == 0) return;

        JSONObject jObj;
        for (int i = 0; i < jarr.length(); i++)
        {
            try {
                jObj = jarr.getJSONObject(i);
                if (jObj.getString("udi_midx").equals("0")) continue;
                UpdateUdiStock(jObj.getString("udi_midx"), jObj.getDouble("qty"));
            }catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        sql = "DELETE FROM sale_d_udi WHERE";
        sql += " midx = " + midx;
        sql += " AND seq = " + seq;
        WebUtil.getSqlExec(sql);
    }
    /**
     * Puts orgQnt back on a UDI stock row; only sale mode builds the update statement.
     */
    private void UpdateUdiStock(String udi_midx, double orgQnt)
    {
        String sql = "";
        if (mBizMode == 1)
        {
            sql = "UPDATE udi_stock SET c_qty = c_qty + " + orgQnt;
            sql += " WHERE midx = " + udi_midx;
        }

        WebUtil.getSqlExec(sql);
    }
    /**
     * Deletes the purchase UDI stock row linked to the slip and sequence; DelTask passes the slip
     * code as the first argument. Only purchase mode builds the delete statement.
     */
    private void DeleteUdiStock(int scode, int seq)
    {
        String sql = "SELECT midx FROM udi_stock WHERE link_key_mast = " + scode + " AND link_key_det = " + seq;
        String midx = WebUtil.getSqlResultString(sql);
        if (midx == null) return;

        if (mBizMode == 0)
            sql = "DELETE FROM udi_stock WHERE midx = " + midx;

        WebUtil.getSqlExec(sql);
    }

	/**
	 * Escapes text for a quoted SQL literal by doubling backslashes and single quotes, so a'b
	 * becomes a''b.
	 */
	private static String quoteSqlText(Object value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}


	/**
	 * Looks up the unit price for a new line on a background thread and shows it. An active event
	 * price for the customer and product takes precedence, and several event prices open a choice
	 * dialog. Otherwise BizPrice supplies the customer price, kind and name, and the category and
	 * special discounts are loaded. onPostExecute writes the price, which runs txtPriceWatcher and
	 * calcTotal, may open the multi-price screen, and may autosave.
	 */
	private class PriceTask extends AsyncTask<Void, Void, Boolean> {
		JSONArray jArray;
		List<String> ListItems = new ArrayList<String>();
		String priceName;
		CharSequence [] items;
		int multiPriceCount = 0;
		int cnt = 1;

		@Override
		protected void onPreExecute () {
			// loading screen
			mProgDiag.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			// Price number for the mode, taken from the customer record or from the extras that
			// replaced it.
			int mPriceCustCode = mBizMode == 0 ? mTblCust.buyPriceNo : mTblCust.salePriceNo;	// 거래처 단가번호
			
			mPrice = 0;
			// Starting price: returns and discards use the original sale price, other lines the
			// product's purchase or sale price.
			if (mTblSaleNew.slip_type == 10 || mTblSaleNew.slip_type == 11) {
				// 전표유형 10, 11 은 제품의 sale_price 사용
				mPrice = mTblProd.sale_price;
			}
			else {
				if (mBizMode == 0)	//0 = 매입, 1 = 매출
					mPrice = mTblProd.buyprice;
				else
					mPrice = mTblProd.saleprice;
			}

			// 행사단가 조회
			try {
				// Event prices are visible events linked to this customer and product in this
				// office whose period contains the deal date, newest first.
				String sql = "SELECT a.name, a.start_date, a.end_date, c.price ";
				sql += " FROM event_price AS a ";
				sql += " INNER JOIN event_x_customer AS b ON a.nidx = b.nidx ";
				sql += " INNER JOIN event_x_product AS c ON a.nidx = c.nidx ";
				sql += " WHERE ";
				sql += " a.hidden = 0 ";
				sql += " AND b.ccode = " + mTblCust.code;
				sql += " AND c.pcode = " + mTblProd.code;
				sql += " AND a.ocode = " + myapp.getOfcCode();
				String dealDate = quoteSqlText(mTblSaleNew.dealdate);
				sql += " AND start_date <= DATE_FORMAT('" + dealDate + "', '%Y-%m-%d')";
				sql += " AND end_date >= DATE_FORMAT('" + dealDate +"', '%Y-%m-%d')";
				sql += " ORDER BY a.nidx DESC";

				jArray = WebUtil.getJSArraySQL(sql);

				if (jArray != null){
					// A single event price is used directly; several become a numbered list like
					// "1. name: [price]" for the dialog. Either way the task returns here and
					// skips the customer price lookup and the discount loads.
					if (jArray.length()==1)
						mPrice = jArray.getJSONObject(0).getDouble("price");
					else {
						// 행사단가가 여러 개면 선택 목록을 만든다
						for (int i = 0; i < jArray.length(); i++) {
							ListItems.add(cnt + ". " + jArray.getJSONObject(i).getString("name")+": ["+myapp.getWonFormat(jArray.getJSONObject(i).getDouble("price")) + "]");
							cnt++;
						}
				        items = ListItems.toArray(new String[ListItems.size()]);
					}
					priceName = "행사";
					mPriceName = "행사단가";
					return true;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			
			// Unless the multi-select price-change flag is set, BizPrice decides the customer
			// price from the price number and the purchase, current and base prices.
			if(!myapp.mIsMultiSelectProdChangePrice){
				mPrice = BizPrice.getCustPrice(mTblProd.code, mTblCust.code, mBizMode, myapp.getOfcCode(), mTblSaleNew.dealdate, mPriceCustCode, mTblProd.buyprice, mPrice, mTblProd.baseprice, myapp);
				priceName = "(" + BizPrice.getPriceName() + ")";
				mPriceName = BizPrice.getPriceName() + "단가";
				mPriceKind = BizPrice.getPriceKind();

				// The result is only compared with 0 below, to decide whether the multi-price
				// screen opens.
				if (myapp.ShowMultiPriceWindow()) {
					// 다중단가 개수 조회
					String sql = "SELECT a.nidx FROM multi_price AS a";
					sql += " LEFT JOIN multi_price_name AS b ON (a.biztype = b.biztype AND a.seq = b.seq)";
					sql += " WHERE a.pcode = " + mTblProd.code + " AND a.biztype = " + mBizMode + " AND a.ocode = " + myapp.getOfcCode();
					sql += " ORDER BY a.seq";
					multiPriceCount = WebUtil.getSqlResultInt(sql);
				}
				
				// The price is also stored on the line, so onPostExecute can derive the box price
				// from it.
				mTblSaleNew.price = mPrice;
				
				setPclsDc();			// 중복 할인 적용
				setSpecialDc();			// 특수 할인 적용
				
			} else { // 다중선택 단가변경 시 제품단가 사용
				
				if(mBizMode == 0)	//0 = 매입,
					mTblSaleNew.price = mTblProd.buyprice;
				else
					mTblSaleNew.price = mTblProd.saleprice;
			}

			return true;
			
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgDiag != null && mProgDiag.isShowing())
				mProgDiag.dismiss();

			if (result == false) {
				finish();
				return ;
			}


			// 박스 단가 표시: 거래단가에 입수를 곱한 가격
			try {
				// Box price = unit price × pack quantity, so 1000 × 12 gives 12000; bmanage 2
				// shows the unit price unchanged.
				if (myapp.getAddonBoxPrice() && mTblProd.packqnt > 0) {
					// 벌크관리제품(bmanage 2)은 거래단가를 그대로 표시
					if (mTblProd.bmanage == 2)
						EditTextBoxPrice.setText(myapp.getWonFormat(mTblSaleNew.price));
					else
						EditTextBoxPrice.setText(myapp.getWonFormat(mTblSaleNew.price * mTblProd.packqnt));
				}
			} catch (Exception ex) {
				ex.getMessage().toString();
			}
			
			// Several event prices on an ordinary slip (type 0) are offered in a dialog. The
			// chosen one is written to the price field, and mPriceChanged is cleared so it counts
			// as looked up.
			if (jArray != null && jArray.length() > 1 && mTblSaleNew.slip_type == 0) {
				CharSequence [] items2 = items;
				AlertDialog.Builder builder = new AlertDialog.Builder(SaleEditProdAct.this);
				builder.setTitle("행사단가를 선택하세요");
				builder.setItems(items2, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
						try {
							mPrice = jArray.getJSONObject(item).getDouble("price");

							mEdtPrice.setText(myapp.getPriFormat(mPrice));
							mPriceChanged = false;
							if(priceName != null){
								mTxtPriceName.setVisibility(View.VISIBLE);
								mTxtPriceName.setText(priceName);
							}

							if (mIsAutoSaveMode)
								saveDb();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						MJToast.Show(getApplicationContext(), items[item] + " 선택했습니다.");
				        dialog.dismiss();
				    }
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
			else {
				// The multi-price screen opens only with the option on, at least one multi price,
				// a non-special price, and a slip type other than 10, 11 and 20-22; its answer
				// returns as SELECT_MULTI_PRICE_DIALOG.
				if(myapp.ShowMultiPriceWindow() && multiPriceCount > 0 && mPriceKind != 1 && mTblSaleNew.slip_type != 20 && mTblSaleNew.slip_type != 21 && mTblSaleNew.slip_type != 22 && mTblSaleNew.slip_type != 10 && mTblSaleNew.slip_type != 11){
					Intent intent = new Intent(SaleEditProdAct.this, SelectMultiPriceDialogActivity.class);
					intent.putExtra("mTblProd", mTblProd);
					intent.putExtra("mBizMode", mBizMode);
					startActivityForResult(intent, SELECT_MULTI_PRICE_DIALOG);
				}

				// 전표유형 20~22 는 단가를 0 으로 표시
				if (mTblSaleNew.slip_type == 20 || mTblSaleNew.slip_type == 21 || mTblSaleNew.slip_type == 22) {
					mEdtPrice.setText(myapp.getPriFormat(0.0));
					mPriceChanged = false;
				}
				else {
					// Writing the price runs txtPriceWatcher and calcTotal; clearing mPriceChanged
					// afterwards keeps the looked-up price from counting as a manual one.
					mEdtPrice.setText(myapp.getPriFormat(mPrice));
					mPriceChanged = false;
					if(priceName != null){
						mTxtPriceName.setVisibility(View.VISIBLE);
						mTxtPriceName.setText(priceName);
					}
				}

				// Autosave runs here when there is no multi-price list, the price is special, or
				// the product has a pack quantity; otherwise it does not run here, and the
				// multi-price result may save instead.
				if ((!myapp.ShowMultiPriceWindow() || multiPriceCount <= 0) || (mPriceKind == 1 || mTblProd.packqnt != 0)) {
					if (mIsAutoSaveMode)
						saveDb();
				}
			}
		}
	}

    /**
     * Loads the edited line, its product, current stock and slip type in one query. It fills
     * mTblSaleNew and a new mTblProd, snapshots the line into mTblSaleOld, and then shows the
     * values with mIsLoaded still false so no watcher recalculates. A failed load closes the
     * screen with a message.
     */
    private class LoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            String sql = "SELECT s.midx, b.pcode, b.pname, b.pnorm, b.price, b.qty, b.sup_amt, b.vat, b.dc, b.tot_amt,";
            sql += " b.box_qty, b.pce_qty, b.remarks, b.seq, b.scode, s.dealnum,";
            sql += " b.tax_type, p.code1, p.code2,";
            sql += " p.pce_bcode1, p.tax_yn, p.packqty, p.prod_cate_code, d.buyprice,";
            sql += " d.saleprice, d.baseprice, b.taxno, ifnull(i.qty,0) AS cur_qty, p.tax_yn,";
            sql += " b.slip_type, b.origin_midx, b.origin_seq, c.name as slip_type_name, p.set_yn ";
            // Bowl, box-price and rack columns are selected only when the matching feature is on,
            // and are read below under the same conditions.
            sql += mUseBowlFlag ? ",b.bowl_qty, p.bowlpackqty" : ",0 as bowl_qty, 0 as bowlpackqty";
            sql += ", s.dealnum";
            sql += ", d.pointrate";
            if (myapp.getAddonBoxPrice()) {
                sql += ", b.box_price";
            }
            if (myapp.getAddonWMS()) {
                sql += ", b.rcode, b.rccode";
            }
            sql += ", p.remarks As ProdRemarks";

            sql += " FROM " + mTblName_Mast + " as s";
            sql += " INNER JOIN " + mTblName_Det + " as b on s.midx = b.midx";
            sql += " INNER JOIN product_m as p ON b.pcode=p.code";
            sql += " INNER JOIN product_d as d ON (p.code=d.pcode AND s.ocode=d.ocode)";
            sql += " LEFT JOIN stock_current AS i ON (p.code = i.pcode AND i.ocode = s.ocode AND i.scode = b.scode)";
            sql += " INNER JOIN code_dictionary as c on b.slip_type = c.code and c.cate_code = 23 ";
            sql += " WHERE";
            sql += " s.midx = "+ mTblSaleNew.code;
            sql += " and b.seq = "+ mTblSaleNew.seq;
            JSONObject jObj = WebUtil.getJSObjectSQL(sql);
            if (jObj == null) {
                return false;
            } else {
                try {
                    mTblSaleNew.scode = jObj.getInt("scode");
                    mTblSaleNew.pcode = jObj.getString("pcode");
                    mTblSaleNew.pname = jObj.getString("pname");
                    mTblSaleNew.pnorm = jObj.getString("pnorm");
                    mTblSaleNew.price = jObj.getDouble("price");
                    mTblSaleNew.qnt = jObj.getDouble("qty");
                    mTblSaleNew.amount = jObj.getDouble("sup_amt");
                    mTblSaleNew.tax = jObj.getDouble("vat");
                    mTblSaleNew.dc = jObj.getDouble("dc");
                    mTblSaleNew.total = jObj.getDouble("tot_amt");
                    // The stored total is taken out of the balance, so the credit-limit check adds
                    // only the new total.
                    mBalance -= mTblSaleNew.total;
                    mTblSaleNew.bowlQty = jObj.getDouble("bowl_qty");
                    mTblSaleNew.boxqnt = jObj.getDouble("box_qty");
                    mTblSaleNew.piceqnt = jObj.getDouble("pce_qty");
                    mTblSaleNew.bigo = jObj.getString("remarks");
                    mTblSaleNew.tax_type = jObj.getInt("tax_type");
                    mTblSaleNew.taxlistno = jObj.getString("taxno");
                    mTblSaleNew.slip_type = jObj.getInt("slip_type");
                    mTblSaleNew.slip_type_name = jObj.getString("slip_type_name");
                    mTblSaleNew.origin_midx = jObj.getInt("origin_midx");
                    mTblSaleNew.origin_seq = jObj.getInt("origin_seq");
                    mTblSaleNew.biz_type = mBizMode;
                    mTblSaleNew.set_type = jObj.getInt("set_yn");

                    mTblSaleNew.deallistno = jObj.getString("dealnum");

                    if (myapp.getAddonBoxPrice()) {
                        mTblSaleNew.box_price = jObj.getDouble("box_price");
                    }
                    if (myapp.getAddonWMS()) {
                        rcode = jObj.getInt("rcode");
                        rccode = jObj.getInt("rccode");
                    }
                    // Cloned before any later change; isValidate and CheckCurQty compare against
                    // this copy.
                    mTblSaleOld = (co.briberix.jego3s.tbl.TblSale) mTblSaleNew.clone();
                    mTblProd = new TblProd();
                    mTblProd.code = jObj.getString("pcode");
                    mTblProd.code1 = jObj.getString("code1");
                    mTblProd.code2 = jObj.getString("code2");
                    mTblProd.bcode = jObj.getString("pce_bcode1");
                    mTblProd.name = jObj.getString("pname");
                    mTblProd.norm = jObj.getString("pnorm");
                    mTblProd.taxmode = jObj.getInt("tax_yn");
                    mTblProd.bowlQty = jObj.getDouble("bowlpackqty");
                    mTblProd.packqnt = jObj.getDouble("packqty");
                    mTblProd.buyprice = jObj.getDouble("buyprice");
                    mTblProd.saleprice = jObj.getDouble("saleprice");
                    mTblProd.baseprice = jObj.getDouble("baseprice");
                    mTblProd.pclass = String.valueOf(jObj.getInt("prod_cate_code"));
                    mTblProd.remarks = jObj.getString("ProdRemarks");
                    mTblProd.curQnt = jObj.getDouble("cur_qty");
                    mTblProd.bmanage = jObj.getInt("set_yn");
                    mTblProd.pointrate = jObj.getDouble("pointrate");

                    // The storehouse name is matched against the chooser labels in onPostExecute.
                    mGetStoHouseName = WebUtil.getSqlResultString("SELECT s.name AS name FROM storehouses AS s WHERE s.code = " + mTblSaleNew.scode);

                    // 세트 상품일때 하위 상품수량
                    if(mTblSaleNew.set_type == 2) {
                        // Set type 2 takes its child quantity as the pack quantity and locks the
                        // piece field.
                        try {
                            String sql2 = "Select p.child_qty from product_set AS p WHERE p.parent_pcode = " + mTblSaleNew.pcode;
                            mTblProd.packqnt = WebUtil.getSqlResultDouble(sql2);
                            ViewUtil.setEnabled(mEdtPiceQnt,false);
                        } catch (Exception e) {
                        }
                    }

                    setPclsDc();
                    // 특판 할인율
                    setSpecialDc();

                    // Returns and discards need the original and already-returned quantities for
                    // isReturnValidate.
                    if (mBizMode == 1 && (mTblSaleNew.slip_type == 10 || mTblSaleNew.slip_type == 11)) {
                        if (GetReturnData() == false) {
                            return false;
                        }
                    }
                    // mPrice gets the customer price for the later price notices, while the line
                    // keeps its stored price.
                    int priceNo = (mBizMode == 0) ? mTblCust.buyPriceNo : mTblCust.salePriceNo;
                    mPrice = BizPrice.getCustPrice(mTblProd.code, mTblCust.code, mBizMode, myapp.getOfcCode()
                            ,mTblSaleNew.dealdate,priceNo, mTblProd.buyprice, mPrice, mTblProd.baseprice,myapp);
                } catch (JSONException e) {
                    e.printStackTrace();
                    MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
                    return false;
                }
                return true;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgDiag != null) {
                if (mProgDiag.isShowing()) {
                    mProgDiag.dismiss();
                }
            }

            if (result == false) {
                MJToast.Show(getApplicationContext(), "전표자료를 찾을 수 없습니다.");
                finish();
                return;
            }

            // Rack lists are built now that rcode and rccode are known.
            if (myapp.getAddonWMS()) {
                UpdateRackList(Integer.toString(mTblSaleNew.scode));
                UpdateRackCaseList();
            }

            ViewUtil.setSpinSelectByCode(mSpinSlip, String.valueOf(mTblSaleNew.slip_type));

            mEdtPName.setText(mTblSaleNew.pname);
            // 재고 표시
            if (mSharePref.getBoolean("sale_show_stock", false)) {
                String sCurQnt = myapp.getQntFormat(mTblProd.curQnt);
                mEditTextProdcurQnt.setText(sCurQnt);
            }
            mEdtPName.setTag(mTblSaleNew.pcode);
            mEdtPNorm.setText(mTblSaleNew.pnorm);
            // The storehouse label containing the loaded name replaces it, so the chooser shows
            // the same label format as its list.
            for (int i = 0; i < myapp.getStoHouses().length; i++) {
                if (myapp.getStoHouses()[i].contains(mGetStoHouseName)) {
                    mGetStoHouseName = myapp.getStoHouses()[i];
                }
            }
            mEditStoHouse.setText(mGetStoHouseName);

            // mIsLoaded is still false, so this price write does not recalculate.
            mEdtPrice.setText(myapp.getPriFormat(mTblSaleNew.price));


            mPriceChanged = false;
            TextViewProdBigo.setText(mTblProd.remarks);


            if (myapp.getAddonBoxPrice() && mTblProd.packqnt>0) {
                EditTextBoxPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            mIsFocusBoxPrice = true;
                            mEdtTot.removeTextChangedListener(txtToTWatcher);
                            mEdtPrice.removeTextChangedListener(txtPriceWatcher);
                            mEdtDc.removeTextChangedListener(txtDcWatcher);
                            EditTextBoxPrice.addTextChangedListener(boxPriceWatcher);

                        } else {
                            mIsFocusBoxPrice = false;
                            mEdtTot.addTextChangedListener(txtToTWatcher);
                            mEdtPrice.addTextChangedListener(txtPriceWatcher);
                            mEdtDc.addTextChangedListener(txtDcWatcher);
                            EditTextBoxPrice.removeTextChangedListener(boxPriceWatcher);
                        }
                    }
                });
            }

            if (myapp.getAddonBoxPrice()) {
                if(mTblProd.packqnt>0){
                    TextviewBoxPriceTitle.setVisibility(View.VISIBLE);
                    EditTextBoxPrice.setVisibility(View.VISIBLE);
                    EditTextBoxPrice.setText(myapp.getWonFormat(mTblSaleNew.box_price));
                }else{
                    TextviewBoxPriceTitle.setVisibility(View.GONE);
                    EditTextBoxPrice.setVisibility(View.GONE);
                }
            }else{
                TextviewBoxPriceTitle.setVisibility(View.GONE);
                EditTextBoxPrice.setVisibility(View.GONE);
            }


            double boxQnt = 0, bowlQty = 0, piceqnt = 0;
            // With a pack or bowl quantity, the stored box, bowl and piece counts are shown and
            // units with quantity 0 are disabled. Without either, the whole quantity is shown as
            // pieces.
            if (mTblProd.packqnt >= 1 || mTblProd.bowlQty >= 1) {
                if (mTblSaleNew.qnt == mTblSaleNew.boxqnt * mTblProd.packqnt +
                        mTblSaleNew.bowlQty * mTblProd.bowlQty +
                        mTblSaleNew.piceqnt) {
                    boxQnt = mTblSaleNew.boxqnt;
                    bowlQty = mTblSaleNew.bowlQty;
                    piceqnt = mTblSaleNew.piceqnt;
                } else {
                    boxQnt = mTblSaleNew.boxqnt;
                    bowlQty = mTblSaleNew.bowlQty;
                    piceqnt = mTblSaleNew.piceqnt;
                }
                if (mTblProd.packqnt == 0) {
                    ViewUtil.setEnabled(mEdtBoxQnt, false);
                    mEdtBoxQnt.setText("");
                }
                if (mTblProd.bowlQty == 0) {
                    ViewUtil.setEnabled(mEdtBowlQty, false);
                    mEdtBowlQty.setText("");
                }
                mEdtBoxQnt.setText(myapp.getDecFormat(boxQnt));
                mEdtBowlQty.setText(myapp.getDecFormat(bowlQty));
                mEdtPiceQnt.setText(myapp.getQntFormat(piceqnt));
                EditTextPackQnt.setText(myapp.getQntFormat(mTblProd.packqnt));

            } else {
                // 포장 단위가 없으면 전체 수량을 낱개 수량으로 표시
                ViewUtil.setEnabled(mEdtBoxQnt, false);
                mEdtBoxQnt.setText("");
                ViewUtil.setEnabled(mEdtBowlQty, false);
                mEdtBowlQty.setText("");
                mEdtPiceQnt.setText(myapp.getQntFormat(mTblSaleNew.qnt));
            }
            mEdtQnt.setText(myapp.getQntFormat(mTblSaleNew.qnt));

            if (boxQnt != 0) {
                mEdtBoxQnt.selectAll();
                mEdtBoxQnt.requestFocus();
            } else {
                mEdtPiceQnt.selectAll();
                mEdtPiceQnt.requestFocus();
            }
            // Stored amounts are shown as saved. mIsLoaded turns true only after all writes, so
            // the next user change is the first to recalculate.
            mEdtAmt.setText(myapp.getWonFormat(mTblSaleNew.amount));
            mEdtTax.setText(myapp.getWonFormat(mTblSaleNew.tax));
            mEdtDc.setText(myapp.getWonFormat(mTblSaleNew.dc));
            mDcChanged = false;
            mEdtTot.setText(myapp.getWonFormat(mTblSaleNew.total));
            mEdtBigo.setText(mTblSaleNew.bigo);
            mTaxType = mTblSaleNew.tax_type;
            mSeq = mTblSaleNew.seq;
            mIsLoaded = true;
            // Without WMS the rack row is hidden; with it, the rack list is rebuilt from the
            // loaded storehouse.
            if(myapp.getAddonWMS() == false) {
                TableRowRack.setVisibility(View.GONE);
            } else {
                UpdateRackList(Integer.toString(mTblSaleNew.scode));
            }
        }
    }

    /**
     * Runs after a line deletion: counts the remaining lines of the slip and deletes the slip
     * master when none is left. Failures show mErrMsg as a toast.
     */
    private class DelTask_Mask extends AsyncTask<Void ,Void ,Boolean >
    {
        String mErrMsg ;
        int mDetCount ;

        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // 디테일의 삭제여부 판별
            if(!SearchDet()) return false ;
            // 디테일이 없다면 마스터 삭제
            if(mDetCount == 0)
            {
                if(!DeleteMast()) return false ;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if(mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
            if(!result)
            {
                MJToast.Show(getApplicationContext(),mErrMsg );

                return ;
            }
        }

        private boolean SearchDet()
        {
            String sSql = "select count(*) as cnt from "+mTblName_Det+" as a where a.midx = "  + mTblSaleNew.code ;
            JSONArray jaaol = WebUtil.getJSArraySQL(sSql);
            if(jaaol == null ) {
                mErrMsg = "오류! 디테일 정보 여부 확인이 실패하였습니다.";
                return false;
            }
            try {
                mDetCount = jaaol.getJSONObject(0).getInt("cnt");
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                mErrMsg = "오류! 디테일 정보 여부 확인이 실패하였습니다.";
                return false;
            }
        }

        private boolean DeleteMast()
        {
            String sSql = "DELETE FROM  "+mTblName_Mast+ " where midx = " + mTblSaleNew.code;
            String sResult = WebUtil.getSqlExec(sSql);
            if(sResult.startsWith("[ok]")==false ) return false;

            return true;
        }
    }

    private class DelExpriation_stock_Sale extends AsyncTask<String, Void, String>
    {
        // 제거시에는 c_qty 에서 해당 서브테이블의 qty 만큼 더하는 방식 ( 수량이 0이되면 자릿은 유지되고 수량만 플러스 )
        @Override
        protected String doInBackground(String... params) {
            // Example: an allocation of 4 given back to a lot now holding 6 brings it to 10;
            // allocations without a lot id are skipped.
            for(int i = 0; i<mList_sale_d_expriation.size(); i++)
            {
                sale_d_expriation item = mList_sale_d_expriation.get(i);
                if(!TextUtils.isEmpty(item.expriation_midx) )
                {
                    String sql = "UPDATE expriation_stock AS s SET s.c_qty = s.c_qty + "+item.qty;
                    sql += " WHERE";
                    sql += " s.midx = " +item.expriation_midx;
                    String result = WebUtil.getSqlExec(sql);
                }
            }

            return "";
        }
    }

    /**
     * Deletes the lots created by this line, found by slip code and sequence in the link keys. It
     * is used for purchase lines and for returned sales, which create their own lot.
     */
    private class DelExpriation_stock_Buy extends  AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... params) {
            String sql = "DELETE FROM expriation_stock WHERE link_key_mast = " + mTblSaleNew.code;
            sql += " AND";
            sql += " link_key_det = " + mTblSaleNew.seq;
            return WebUtil.getSqlExec(sql);
        }
    }

    /**
     * Deletes the line through the server script in the background. First it reads the slip
     * creation time, releases medical-device stock (sale lines give their allocations back;
     * purchase lines whose stock was used stop with a message, others delete their stock row) and
     * loads the line's expiration allocations. After a successful deletion, onPostExecute adjusts
     * expiration stock and succedDel returns to the caller.
     */
    private class DelTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String add_param = "";
            // Sale deletions also send the set type (-1 when sets are off) and the auto-make flag,
            // for example "pset_type=-1;use_automake=0".
            if(mBizMode==1) {    // 매출 - 추가 파라메터
                add_param += "pset_type=" + (myapp.getUseProdSet()==true ? myapp.getProdSetType() : -1);
                add_param += ";use_automake="+( (myapp.getUseSaleAutoMake()) ? "1":"0");
            }
            String[] param = {
                    String.valueOf(mBizMode), params[0], add_param
                    ,String.valueOf(mTblSaleNew.slip_type)
                    ,String.valueOf(mTblSaleNew.set_type)
            };
            //등록일 조회
            String sQry = "";
            if(mBizMode==1){
                sQry = "SELECT data_created FROM sale_m WHERE midx = "+mTblSaleNew.code;
            } else {
                sQry = "SELECT data_created FROM buy_m WHERE midx = "+mTblSaleNew.code;
            }
            slip_data_created = WebUtil.getSqlResultString(sQry);

            //UDI 재고 처리
            try {
                if(myapp.addonMdeq) {
                    if (mBizMode == 1) {
                        String sSql = "SELECT * FROM sale_d_udi WHERE midx = " + mTblSaleNew.code + " AND seq = " + mTblSaleNew.seq;
                        JSONArray jaUdi = WebUtil.getJSArraySQL(sSql);
                        if(jaUdi != null){
                            for (int j = 0; j < jaUdi.length(); j++) {
                                try{
                                    JSONObject jo = jaUdi.getJSONObject(j);
                                    String sUdimidx = jo.getString("udi_midx");
                                    double dQty = jo.getDouble("qty");
                                    UpdateUdiStock(sUdimidx, dQty);
                                }catch (JSONException e) {e.printStackTrace();}
                            }
                        }
                    } else {
                        //입고건에 대해서는 UDI재고가 출고되지 않은 시트일 경우에만 수정 및 삭제를 진행할 수 있다.
                        if (!UdiUtill.CheckUdiStock(mTblSaleNew.code, String.valueOf(mTblSaleNew.seq))) {
                            // This message is returned in place of a server answer, so
                            // onPostExecute shows it as the failure.
                            return "해당 입고건에 대해 UDI재고가 출고되서 수정 또는 삭제를 진행할 수 없습니다.";
                        }
                        DeleteUdiStock(Integer.parseInt(mTblSaleNew.code), mTblSaleNew.seq);
                    }
                }
            }catch (Exception e){e.printStackTrace();}

            //유통기한상품
            if(myapp.getAddonExpriation()) {
                try {
                    // The lot products are the set's children, or the product itself with quantity
                    // 1.
                    mListPcodeInExpriation.clear();

                    //세트구성상품이 있는경우 상품추가가 아닌 세트구성상품을 추가되도록 한다.
                    String sSql_base = "SELECT s.child_pcode, s.child_qty FROM product_set AS s WHERE s.parent_pcode = " + mTblProd.code;
                    JSONArray jsPrSet = WebUtil.getJSArraySQL(sSql_base);
                    if(jsPrSet != null)
                    {
                        for(int nsetidx = 0; nsetidx<jsPrSet.length(); nsetidx++)
                        {
                            ProductSetChild item = new ProductSetChild();
                            String pcode = jsPrSet.getJSONObject(nsetidx).getString("child_pcode");
                            double child_qty = jsPrSet.getJSONObject(nsetidx).getDouble("child_qty");

                            item.pcode = pcode;
                            item.qty = child_qty;

                            mListPcodeInExpriation.add(item);
                        }
                    }

                    if(mListPcodeInExpriation.size() == 0)
                    {
                        //세트가 없다면 전표의 아이템이 한 아이템으로만 처리한다.
                        ProductSetChild item = new ProductSetChild();
                        item.pcode = mTblProd.code;
                        item.qty = 1;

                        mListPcodeInExpriation.add(item);
                    }

                    //상품에 대한 전체 세트구성아이템을 확인한다.
                    for(int setidx = 0; setidx<mListPcodeInExpriation.size(); setidx++)
                    {
                        // For sale lines, the allocations of each product are read newest first
                        // into mList_sale_d_expriation, and the list is cleared for each product.
                        if(mBizMode == 1)
                        {
                            {
                                //이전 기록 리스트 불러옴
                                String sSql = "SELECT * FROM sale_d_expriation AS s";
                                sSql += " WHERE s.midx = " + mTblSaleNew.code;
                                sSql += " AND";
                                sSql += " s.seq = " + mTblSaleNew.seq;
                                sSql += " AND";
                                sSql += " s.pcode = " + mListPcodeInExpriation.get(setidx).pcode;
                                sSql += " ORDER BY s.expriation_seq DESC";
                                JSONArray jExpriationArr = WebUtil.getJSArraySQL(sSql);
                                mList_sale_d_expriation.clear();
                                if (jExpriationArr != null) {
                                    for (int j = 0; j < jExpriationArr.length(); j++) {
                                        sale_d_expriation item = new sale_d_expriation();
                                        JSONObject jSub = jExpriationArr.getJSONObject(j);
                                        item.midx = jSub.getInt("midx");
                                        item.seq = jSub.getString("seq");
                                        item.pcode = jSub.getInt("pcode");
                                        item.expriation_seq = jSub.getInt("expriation_seq");
                                        item.expriation_date = jSub.getString("expriation_date");
                                        item.qty = jSub.getDouble("qty");
                                        item.expriation_midx = jSub.getString("expriation_midx");
                                        item.data_created = jSub.getString("data_created");
                                        mList_sale_d_expriation.add(item);
                                    }
                                }
                            }
                        }
                    }
                }
                catch (Exception e){}
            }

            return WebUtil.getSqlFunc("sql_sale_d_del.php",param);
        }

        @Override
        protected void onPostExecute(String result) {
            try
            {
                // Any answer that does not start with "[ok]" is shown as the failure message.
                if(result.startsWith("[ok]")==false)
                {
                    AlertDialog.Builder bld = new AlertDialog.Builder(SaleEditProdAct.this );
                    bld.setTitle("처리실패");
                    bld.setMessage(result);
                    bld.setPositiveButton("확인",null);
                    bld.show();
                    return;
                }

                //유통기한상품 _ expriation_stock 의 자료 처리
                {
                    // After deletion, sale lines give their allocations back, and a returned sale
                    // also deletes the lot it created. A purchase line deletes its lot only when
                    // the product uses expiration dates and the lot was unused.
                    if(myapp.getAddonExpriation()) {
                        if (mBizMode == 1) {
                            try
                            {
                                DelExpriation_stock_Sale task = new DelExpriation_stock_Sale();
                                String result2 = task.execute().get();

                                if(mTblSaleNew.slip_type == 10)
                                {
                                    DelExpriation_stock_Buy task2 = new DelExpriation_stock_Buy();
                                    String result22 = task2.execute().get();
                                }
                            }catch (Exception e)
                            {}
                        } else if (mBizMode == 0) {
                            if(mIsUseExpirationProduct)
                            {
                                if(!mIsUseExpirationSale)
                                {
                                    try
                                    {
                                        DelExpriation_stock_Buy task = new DelExpriation_stock_Buy();
                                        String result2 = task.execute().get();
                                    }catch (Exception e){}
                                }
                            }
                        }
                    }
                }

                succedDel();
            }
            finally
            {
                // The finally block dismisses the progress dialog and starts DelTask_Mask after
                // either outcome.
                if(mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();

                DelTask_Mask task = new DelTask_Mask();
                task.execute();
            }

            return;
        }
    }

    /**
     * Saves the line through the server script, then applies follow-up updates for charge code,
     * expiration lots, rack, points, receipt flag, base price, box price, price type and
     * medical-device UDI rows. For a new line, the ids come from the ";midx=" and ";seq=" fields
     * of the answer.
     */
    private class SaveTask extends AsyncTask<String, Void, String>
    {
        Boolean isOverJego = false;
        String sLastUdi = "";
        String sUdimidx = "";
        /**
         * Captured when the task is created, before doInBackground merges an existing line, so the
         * UDI allocation covers only this entry's quantity.
         */
        double dLeftQty = mTblSaleNew.qnt;
        double dQnt = dLeftQty;
        double dDestQty=0;
        String sMdeqidx = "";
        String sMdeqseq = "";

        @Override
        protected void onPreExecute() {
            isSaveTaskRunning = true;
            mProgDiag.show();
        }
		@Override
		protected String doInBackground(String... params) {
			// Adding a product already on the slip edits that line with the summed quantities and
			// amounts. Its note is kept when none was typed, and its second code is used.
			if(mSaveMode=='A' && mIsSameExisted){
				// merge with the existing same line
				mTblSaleNew.code = mSameExistedCode;
				mTblSaleNew.seq  = mSameExistedSeq;
				mTblSaleNew.qnt += mSameExistedQnt;
				mTblSaleNew.bowlQty += mSameExistedBowl;
				mTblSaleNew.boxqnt += mSameExistedBox;
				mTblSaleNew.piceqnt+= mSameExistedPice;
				mTblSaleNew.amount += mSameExistedAmt;
				mTblSaleNew.tax    += mSameExistedTax;
				mTblSaleNew.dc     += mSameExistedDc;
				mTblSaleNew.total  += mSameExistedTotal;
				if (TextUtils.isEmpty(mTblSaleNew.bigo) && mSameExistedBigo != null) mTblSaleNew.bigo = mSameExistedBigo;
				mTblSaleNew.code2   = mSameExistedCode2;
			}

			String[] values = new String[28];
			values[0] = String.valueOf(mBizMode);
			values[0+1] = mTblSaleNew.dealdate;
			values[0+2] = mTblSaleNew.ccode;
			// Storehouse: with the auto-discard option, a negative sale goes to the discard
			// storehouse; otherwise the storehouse from the chooser when its row is enabled (also
			// stored on the line), else the line's own.
			if(mTblSaleNew.qnt<0 && myapp.isAutoDiscardStorehouse() && mBizMode==1) values[3] = String.valueOf(myapp.getDiscardStorehouseCode());
			else if(mSharePref.getBoolean("ChangeStoreHouseSetting",false)) {
				values[3] = ViewUtil.getEditTextCodeString(myapp, mEditStoHouse, myapp.getStoHouses());
				mTblSaleNew.scode = Integer.parseInt(values[3]);
			}
			else values[3] = String.valueOf(mTblSaleNew.scode);
			values[0+4] = myapp.getOfcCodeStr();
			values[0+6] = mTblSaleNew.pcode;
			values[0+7] = mTblSaleNew.pname;
			values[0+8] = mTblSaleNew.pnorm;
			values[0+9] = String.valueOf(mTblSaleNew.qnt);
			values[0+10]= String.valueOf(mTblSaleNew.price);
			values[0+11]= String.valueOf(mTblSaleNew.amount);
			values[0+12]= String.valueOf(mTblSaleNew.tax);
			values[0+13]= String.valueOf(mTblSaleNew.dc);
			values[0+14]= String.valueOf(mTblSaleNew.total);
			values[0+15]= myapp.getEmpCode();
			values[0+16]= String.valueOf(mTblSaleNew.boxqnt);
			values[0+17]= String.valueOf(mTblSaleNew.piceqnt);
			values[0+18]= mTblSaleNew.bigo;
			values[0+19]= params[0];
			// Extra parameters for sales, such as "pset_type=2;use_automake=1"; purchases send an
			// empty string.
			if(mBizMode==1) values[20] = "pset_type="+(myapp.getUseProdSet()?String.valueOf(myapp.getProdSetType()):"-1")+";use_automake="+(myapp.getUseSaleAutoMake()?"1":"0");
			else values[20]="";
			// tax_type
			if(mTblCust.taxmode ==3) {
				// For customer tax mode 3, a line tax type of 1 is sent as 2; other values are
				// sent unchanged.
				if(String.valueOf(mTblSaleNew.tax_type).equals("1")) values[21] = "2";
				else values[21] = String.valueOf(mTblSaleNew.tax_type);
			}
			else values[21] = String.valueOf(mTblSaleNew.tax_type);
			values[22] = String.valueOf(mTblSaleNew.slip_type);
			values[23] = String.valueOf(mTblSaleNew.origin_midx);
			values[24] = String.valueOf(mTblSaleNew.origin_seq);
			values[25] = String.valueOf(mTblSaleNew.set_type);
			// The slip's creation time is read before the script runs and is returned to the
			// caller by succedSave.
			String tblName = mBizMode == 1 ? "SELECT data_created FROM sale_m WHERE midx = " + mTblSaleNew.code : "SELECT data_created FROM buy_m WHERE midx = " + mTblSaleNew.code;
			slip_data_created = WebUtil.getSqlResultString(tblName);
			String qry;
			// New lines go to the insert script with the slip code; edits and merges go to the
			// edit script with "code,seq".
			if(mSaveMode=='A' && !mIsSameExisted) {
				qry = "sql_sale_ins.php";		// add
				values[5] = mTblSaleNew.code;
			}
			else {
				qry = "sql_sale_d_edit.php";		// modify
				values[5] = mTblSaleNew.code + "," + String.valueOf(mTblSaleNew.seq);
			}
			values[26] = String.valueOf(mTblSaleNew.bowlQty);

			// The rack code is sent only with WMS.
			if (myapp.getAddonWMS())
				values[27] = Integer.toString(mRack.rcode);
			// http
			String rslt = WebUtil.getSqlFunc(qry, values);
			// Every follow-up below runs only after an "[ok]" answer, and their results do not
			// change the returned answer.
			if(rslt.startsWith("[ok]")){
				try {
					// For new sale lines with the "sale_chargeCode_customer" preference, the
					// customer's charge code is copied onto the line.
					if(mSaveMode=='A' && !mIsSameExisted && mSharePref.getBoolean("sale_chargeCode_customer",false)){
						// update
						String midx = WebUtil.parseData(rslt, ";midx=", SaleEditProdAct.this);
						String seq  = WebUtil.parseData(rslt, ";seq=", SaleEditProdAct.this);
						String sql = "update sale_d as s set s.charge_code = ";
						sql += WebUtil.getSqlResultString(
								"SELECT c.charge_code"
										+ " FROM customers AS c"
										+ " WHERE"
										+ " c.code = " + mTblSaleNew.ccode
						);
						sql += " WHERE";
						sql += " s.midx = " + midx;
						sql += " AND s.seq = " + seq;
						WebUtil.getSqlExec(sql);
					}
					// Expiration lots (add-on and automatic mode). For each lot product, purchase
					// lines create or date their lot, returned sales create a lot with the
					// original sale's date, and other sale lines take quantity from lots in FIFO
					// order.
					if (myapp.getAddonExpriation() && myapp.getAutoExpriation()) {
						String mast_idx;
						String det_seq;
						// A new line is identified from the answer, an edited or merged line by
						// its own code and sequence.
						if  (mSaveMode=='A' && !mIsSameExisted) {
							mast_idx = WebUtil.parseData(rslt, ";midx=", SaleEditProdAct.this);
							det_seq  = WebUtil.parseData(rslt, ";seq=", SaleEditProdAct.this);
						} else {
							mast_idx = mTblSaleNew.code;
							det_seq = Integer.toString(mTblSaleNew.seq);
						}

						mListPcodeInExpriation.clear();

						qry = "SELECT s.child_pcode, s.child_qty FROM product_set AS s"
								+ " WHERE"
								+ " s.parent_pcode = " + mTblProd.code;
						JSONArray JsArry = WebUtil.getJSArraySQL(qry);
						ProductSetChild itmChild;

						if (JsArry!=null) {
							for (int k=0;k<JsArry.length();k++) {
								itmChild = new ProductSetChild();
								String pcode_temp = JsArry.getJSONObject(k).getString("child_pcode");
								double qty_temp  = JsArry.getJSONObject(k).getDouble("child_qty");
								itmChild.pcode = pcode_temp;
								itmChild.qty  = qty_temp;
								mListPcodeInExpriation.add(itmChild);
							}
						}
						if (mListPcodeInExpriation.size()==0) {
							itmChild = new ProductSetChild();
							itmChild.pcode = mTblProd.code;
							itmChild.qty = 1;
							mListPcodeInExpriation.add(itmChild);
						}

						for (int p=0;p<mListPcodeInExpriation.size();p++) {
							int pcode = WebUtil.getSqlResultInt("SELECT expriation_yn FROM product_m WHERE code = "
									+ mListPcodeInExpriation.get(p).pcode);
							// Each lot product is checked separately; products without expiration
							// dates are skipped in sale mode.
							if (pcode==1) mIsUseExpirationProduct = true;
							else mIsUseExpirationProduct = false;
							if (mBizMode == 0) {
								// A purchase line whose lot is unused gets a new lot of line
								// quantity × child quantity when it has none (5 × 2 = 10), linked
								// by slip and sequence; the lot id and date are then written to
								// buy_d. A line that already has a lot only gets the new date.
								if (mIsUseExpirationProduct) {
									if (!mIsUseExpirationSale) {
										qry = "SELECT IFNULL(s.expriation_midx, '') as expriation_midx FROM buy_d AS s"
											+" WHERE"
											+" s.midx = " + mast_idx;
										qry += " AND";
										qry += " s.seq = " + det_seq;
										String expriation_midx = WebUtil.getSqlResultString(qry);
										if (TextUtils.isEmpty(expriation_midx)) {
											// 입력된 적이 없는 유효기간 => insert
											qry = "INSERT INTO `expriation_stock` (`dealdate`, `pcode`, `ocode`, `scode`, ";
											if (myapp.getAddonWMS()) {
												qry += "`rcode`, `rccode`, ";
											}
											qry += "`expriation_date`, `f_qty`, `c_qty`, `in_type`, `link_key_mast`, `link_key_det`, `data_updated`)";
											qry += " VALUES";
											qry += " (";
											qry += "'" + sqlEscape(mTblSaleNew.dealdate) + "', ";
											qry += mListPcodeInExpriation.get(p).pcode + ", ";
											qry += myapp.getOfcCode() + ", ";
											qry += mTblSaleNew.scode + ", ";
											if (myapp.getAddonWMS()) {
												qry += mRack.rcode + ", ";
												qry += mRackCase.code + ", ";
											}
											qry += "'" + sqlEscape(TextViewDate_Buy.getText().toString()) + "', ";
											qry += mTblSaleNew.qnt * mListPcodeInExpriation.get(p).qty + ", ";
											qry += mTblSaleNew.qnt * mListPcodeInExpriation.get(p).qty + ", "; // c_qty
											qry += "1, "; // in_type
											qry += mast_idx + ", "; // link_key
											qry += det_seq + ", "; // link_key
											qry += "NOW()";
											qry += ")";
											String rlst = WebUtil.getSqlExec(qry);
											if (rlst.startsWith("[ok]")) {
												// insert 된 뒤, 항목에 midx 값을 업데이트 해 준다.
												String expriation_midx_val = WebUtil.parseData(rlst, ";id=", SaleEditProdAct.this);

												// UDATE buy_d set idx, date
												qry = "UPDATE buy_d AS s SET s.expriation_date = '" + sqlEscape(TextViewDate_Buy.getText().toString()) + "', ";
												qry += " s.expriation_midx = " + expriation_midx_val;
												qry += " WHERE";
												qry += " s.midx = "+mast_idx;
												qry += " AND";
												qry += " s.seq = "+det_seq;
												WebUtil.getSqlExec(qry);
											}
										} else {
											// 입력된 항목은 유효기간의 날짜를 업데이트
											qry = "UPDATE buy_d AS s SET s.expriation_date = '" + sqlEscape(TextViewDate_Buy.getText().toString()) + "', ";
											qry += " s.expriation_midx = " + expriation_midx;
											qry += " WHERE";
											qry += " s.midx = "+mast_idx;
											qry += " AND";
											qry += " s.seq = "+det_seq;
											WebUtil.getSqlExec(qry);
										}
									}
								}
							} else if (mBizMode == 1) {
								if (!mIsUseExpirationProduct) continue;
								// A return (slip 10) puts the quantity back as a new lot with
								// in_type 4, the absolute value of the negative quantity and the
								// expiration date of the original sale line, and allocates
								// nothing.
								if (mTblSaleNew.slip_type == 10) {
									qry = "SELECT s.expriation_date"
										+" FROM sale_d_expriation AS s";
									qry += " WHERE";
									qry += " s.midx = "+mTblSaleNew.origin_midx;
									qry += " AND";
									qry += " s.seq = "+mTblSaleNew.origin_seq;
									String expriation_date = WebUtil.getSqlResultString(qry);

									qry = "INSERT INTO `expriation_stock` (`dealdate`, `pcode`, `ocode`, `scode`, ";
									if (myapp.getAddonWMS()) {
										qry += "`rcode`, `rccode`, ";
									}
									qry += "`expriation_date`, `f_qty`, `c_qty`, `in_type`, `link_key_mast`, `link_key_det`, `data_updated`)";
									qry += " VALUES";
									qry += " (";
									qry += "'"+sqlEscape(mTblSaleNew.dealdate)+"', ";
									qry += mListPcodeInExpriation.get(p).pcode+", ";
									qry += myapp.getOfcCode()+", ";
									qry += mTblSaleNew.scode+", ";
									if (myapp.getAddonWMS()) {
										qry += mRack.rcode +", ";
										qry += mRackCase.code+", ";
									}
									qry += "'"+sqlEscape(expriation_date)+"', ";
									qry += Math.abs(mTblSaleNew.qnt * mListPcodeInExpriation.get(p).qty)+", ";
									qry += Math.abs(mTblSaleNew.qnt * mListPcodeInExpriation.get(p).qty)+", "; // c_qty
									qry += "4, "; // in_type
									qry += mast_idx+", "; // link_key
									qry += det_seq+", "; // link_key
									qry += "NOW()";
									qry += ")";
									WebUtil.getSqlExec(qry);
									continue;
								}
								else if (mSaveMode=='E') {
									// An edited sale line first gives back and deletes its
									// previous allocations, so the loop below allocates the new
									// quantity from scratch.
									qry = "SELECT * FROM sale_d_expriation AS s";
									qry += " WHERE";
									qry += " s.midx = " + mTblSaleNew.code;
									qry += " AND";
									qry += " s.seq = " + mTblSaleNew.seq;
									qry += " AND";
									qry += " s.pcode = " + mListPcodeInExpriation.get(p).pcode;
									qry += " ORDER BY s.expriation_seq DESC";
									JSONArray JsArry2 = WebUtil.getJSArraySQL(qry);
									sale_d_expriation item;
									if (JsArry2!=null) {
										for (int k=0;k<JsArry2.length();k++) {
											item = new sale_d_expriation();
											try {
												JSONObject jsonObject = JsArry2.getJSONObject(k);
												item.midx = jsonObject.getInt("midx");
												item.seq = jsonObject.getString("seq");
												item.pcode = jsonObject.getInt("pcode");
												item.expriation_seq = jsonObject.getInt("expriation_seq");
												item.expriation_date = jsonObject.getString("expriation_date");
												item.qty = jsonObject.getDouble("qty");
												item.expriation_midx = jsonObject.getString("expriation_midx");
												item.data_created = jsonObject.getString("data_created");
												if (!TextUtils.isEmpty(item.expriation_midx)) {
													qry = "UPDATE expriation_stock AS s";
													qry += " SET";
													qry += " s.c_qty = s.c_qty + "+item.qty;
													qry += " WHERE";
													WebUtil.getSqlExec(qry + " s.midx = " + item.expriation_midx);
												}
												// 이전 테이블에서 삭제함.
												qry = "";
												qry += "DELETE FROM sale_d_expriation";
												qry += " WHERE";
												qry += " midx = "+item.midx;
												qry += " AND";
												qry += " seq = "+item.seq;
												qry += " AND";
												qry += " pcode = "+item.pcode;
												qry += " AND";
												qry += " expriation_seq = "+item.expriation_seq;
												WebUtil.getSqlExec(qry);
											} catch (Exception e) {
												break;
											}
									 	}
									}
								}

								// Lots of this product, office and storehouse (and rack and case
								// with WMS) that still have stock, earliest expiration first.
								qry = "";
								qry += "SELECT a.*";
								qry += " FROM expriation_stock AS a";
								qry += " WHERE";
								qry += " a.pcode = "+mListPcodeInExpriation.get(p).pcode;
								qry += " AND a.ocode = "+myapp.getOfcCodeStr();
								qry += " AND a.scode = "+mTblSaleNew.scode;
								if (myapp.getAddonWMS()) {
									qry += " AND a.rcode = "+mRack.rcode;
									qry += " AND a.rccode = "+mRackCase.code;
								}
								qry += " AND a.c_qty > 0";
								qry += " ORDER BY a.expriation_date, a.in_type, a.midx";
								JSONArray JsArry2 = WebUtil.getJSArraySQL(qry);
								if (JsArry2 != null) {
									expriation_stock item;
									mArrayListExpriationStock.clear();
									// 리스트에서 빼오기!
									for (int k = 0; k < JsArry2.length(); k++) {
										JSONObject jsonObject = JsArry2.getJSONObject(k);
										item = new expriation_stock();
										item.midx = jsonObject.getInt("midx");
										item.dealdate = jsonObject.getString("dealdate");
										item.pcode = jsonObject.getInt("pcode");
										item.ocode = jsonObject.getInt("ocode");
										item.scode = jsonObject.getInt("scode");
										item.rcode = jsonObject.getInt("rcode");
										item.rccode = jsonObject.getInt("rccode");
										item.expriation_date = jsonObject.getString("expriation_date");
										item.f_qty = jsonObject.getDouble("f_qty");
										item.c_qty = jsonObject.getDouble("c_qty");
										item.in_type = jsonObject.getInt("in_type");
										item.link_key_mast = jsonObject.getInt("link_key_mast");
										item.link_key_det = jsonObject.getString("link_key_det");
										item.data_updated = jsonObject.getString("data_updated");
										mArrayListExpriationStock.add(item);
									}
									// FIFO allocation: each lot gives the smaller of its stock and
									// what is still needed. Needing 10 from lots of 6 and 8 takes
									// 6 and then 4, leaving 4 in the second lot. If the lots run
									// out, the rest stays unallocated.
									double cur_qty = mTblSaleNew.qnt * mListPcodeInExpriation.get(p).qty;
									double balance;
									for (int k = 0; k < mArrayListExpriationStock.size(); k++) {
										balance = mArrayListExpriationStock.get(k).c_qty;
										if (cur_qty <= balance) {
											balance = cur_qty;
										}
										String qry_expriationstock = "UPDATE expriation_stock AS a SET a.c_qty = a.c_qty - " + balance + " WHERE a.midx  = " + mArrayListExpriationStock.get(k).midx;
										String rt1 = WebUtil.getSqlExec(qry_expriationstock);

										// 각 판매 항목 별로 정상적으로 업데이트가 되었다면, 업데이트해줌!
										if (rt1.startsWith("[ok]")) {
											// 기존 판매항목에 있던 유효기간 시퀀스 넘버를 위해 가져오기!
											qry = "SELECT IFNULL(MAX(s.expriation_seq), 0) AS expriation_seq FROM sale_d_expriation AS s";
											// Each allocation gets the next expriation_seq of the
											// line and records the lot and its date.
											qry += " WHERE";
											qry += " s.midx = " + mast_idx;
											qry += " AND";
											qry += " s.seq = " + det_seq;
											int maxExpriationSeq = WebUtil.getSqlResultInt(qry) + 1;

											qry = "INSERT INTO sale_d_expriation (midx, seq, pcode, expriation_seq, expriation_date, qty, expriation_midx, data_created";
											qry += " ) VALUES( ";
											qry += mast_idx + ", ";
											qry += det_seq + ", ";
											qry += mListPcodeInExpriation.get(p).pcode + ", ";
											qry += maxExpriationSeq + ", ";
											qry += "'" + sqlEscape(mArrayListExpriationStock.get(k).expriation_date) + "', ";
											qry += balance + ", ";
											qry += mArrayListExpriationStock.get(k).midx + ", ";
											qry += "NOW()";
											qry += ")";
											WebUtil.getSqlExec(qry);
										}
										mArrayListExpriationStock.get(k).c_qty = mArrayListExpriationStock.get(k).c_qty - balance;
										cur_qty -= balance;
										if (cur_qty == 0) {
											break;
										}
									}
								}
							}
						}
					}
				} catch (Exception e) { }
				// 창고위치
				try{
					// With WMS, the chosen rack and case are written onto the detail row.
					if(myapp.getAddonWMS()) {
						String a_midx, a_seq;
						if (mSaveMode == 'A' && !mIsSameExisted) {
							a_midx = WebUtil.parseData(rslt, ";midx=", SaleEditProdAct.this); // add/edit distinction
							a_seq = WebUtil.parseData(rslt, ";seq=", SaleEditProdAct.this);
						} else {
							a_midx = mTblSaleNew.code;
							a_seq = Integer.toString(mTblSaleNew.seq);
						}
						String table = mBizMode == 0 ? "buy_d" : "sale_d";
						qry = "";
						if(mRack!= null) qry = "UPDATE " + table + " AS s SET s.rcode = " + mRack.rcode + ", s.rccode = " + mRackCase.code;
						qry += " WHERE";
						qry += " s.midx = "+ a_midx;
						qry += " AND s.seq = "+ a_seq;
						WebUtil.getSqlExec(qry);
					}
				}
				catch(Exception e){

				}
				//적립포인트 적용
				if (myapp.getUsePointOption() && mTblCust.pt_index==2 && mBizMode == 1) { // 포인트 저장
					// Points for customers with point type 2 on sale lines are total ÷ 100 × the
					// product point rate, so 50000 at rate 2 gives 1000. A new line adds them to
					// the customer; an edit replaces the line's old points with the new ones.
					if (mSaveMode == 'A' && !mIsSameExisted) {
						String midx = WebUtil.parseData(rslt, ";midx=", SaleEditProdAct.this);
						String seq = WebUtil.parseData(rslt, ";seq=", SaleEditProdAct.this);
						double curPoint = WebUtil.getSqlResultDouble("SELECT c.cur_pt FROM customers AS c WHERE c.code = "+mTblCust.code);
						double savePoint = mTblSaleNew.total / 100.0 * mTblProd.pointrate;
						String rslt2 = WebUtil.getSqlExec("UPDATE customers AS c SET c.cur_pt = "+(curPoint + savePoint)+" WHERE c.code = " + mTblCust.code);
						WebUtil.getSqlExec("UPDATE sale_d AS s SET s.savepoint = "+savePoint+" WHERE s.midx = " + midx + " AND s.seq = " + seq);
						if (rslt2.startsWith("[ok]")) {
						}
					} else {
						double curPoint = WebUtil.getSqlResultDouble("SELECT s.savepoint FROM sale_d AS s WHERE s.midx = " + mTblSaleNew.code + " AND s.seq = " + mTblSaleNew.seq);
						double curCmpny = WebUtil.getSqlResultDouble("SELECT c.cur_pt FROM customers AS c WHERE c.code = " + mTblCust.code);
						double rePoint = mTblSaleNew.total / 100.0 * mTblProd.pointrate;
						String rslt2 = WebUtil.getSqlExec("UPDATE customers AS c SET c.cur_pt = " + (curCmpny - curPoint + rePoint) + " WHERE c.code = " + mTblCust.code);
						WebUtil.getSqlExec("UPDATE sale_d AS s SET s.savepoint = "+rePoint+" WHERE s.midx = " + mTblSaleNew.code + " AND s.seq = " + mTblSaleNew.seq);
						if (rslt2.startsWith("[ok]")) {
						}
					}
				}
				// receipt_yn flag clear
				if(m_ReceiptYn) {
					// A save clears the slip's issued-statement flag and date, and clears
					// m_ReceiptYn when that succeeds.
					qry = "UPDATE " + mTblName_Mast;
					qry += "   SET receipt_yn = 0";
					qry += "     , receipt_date = null";
					if(mSaveMode=='A' && !mIsSameExisted) { // add/edit distinction
						String mast_idx = WebUtil.parseData(rslt, ";midx=", SaleEditProdAct.this);
						qry += " WHERE midx = " + mast_idx;
					}
					else qry += " WHERE midx = " + mTblSaleNew.code;
					if(WebUtil.getSqlExec(qry).startsWith("[ok]")) m_ReceiptYn = false;
				}
				// 기본단가 업데이트
				if (mPriceChanged && mTblSaleNew.price!=0 && (mBizMode == 0 ? myapp.getBasePriceChangeBuy() : myapp.getBasePriceChangeSale())) {
					// When the user changed the price and the mode's option is set, the price
					// becomes the product's base price. It is shared with every office only with
					// several offices, a non-demo user and the sharing option; otherwise it is
					// limited to this office.
					boolean priceOfficeShare;
					if (WebUtil.getSqlResultInt("SELECT count(*) as cnt FROM offices") > 1 && !myapp.isDemoUser()) {
						priceOfficeShare = myapp.getPriceOfficeShare();
					} else {
						priceOfficeShare = false;
					}
					qry = mBizMode == 0 ? " UPDATE product_d SET "+ " buyprice = " : " UPDATE product_d SET "+" saleprice = ";
					qry += String.valueOf(mTblSaleNew.price);
					qry += " ,data_updater = " + myapp.getEmpCode();
					qry += " WHERE pcode = " + mTblSaleNew.pcode;
					// 여기서도 해당 지점에 대해서만 업데이트 하도록 한다.
					if(!priceOfficeShare) {
						qry += " AND ocode = " + myapp.getOfcCode();
					}
					WebUtil.getSqlExec(qry);
				}
				// 박스단가
				if(myapp.getAddonBoxPrice() && mTblProd.packqnt>0) {
					// With box prices, the box price field is stored on the detail row.
					String a_midx, a_seq;
					if (mSaveMode == 'A' && !mIsSameExisted) { // add/edit distinction
						a_midx = WebUtil.parseData(rslt, ";midx=", SaleEditProdAct.this);
						a_seq = WebUtil.parseData(rslt, ";seq=", SaleEditProdAct.this);
					} else {
						a_midx = mTblSaleNew.code;
						a_seq = Integer.toString(mTblSaleNew.seq);
					}
					String box_delimitprice = Double.toString(ViewUtil.parseDouble(EditTextBoxPrice,myapp.getWonDecNum()));
					String qry1 = "UPDATE ";
					qry1 += mBizMode == 0 ? "buy_d" : "sale_d";
					qry1 += " AS s SET s.box_price = " +box_delimitprice;
					qry1 += " WHERE s.midx = "+a_midx;
					qry1 += " AND s.seq = "+a_seq;
					WebUtil.getSqlExec(qry1);
				}
				// [pricetype] update
				if (myapp.getDbVersion()>=74 && !TextUtils.isEmpty(mPriceName)) {
					// From database version 74, the price type name is stored on the line.
					String a_midx, a_seq;
					if (mSaveMode == 'A' && !mIsSameExisted) { // add/edit distinction
						a_midx = WebUtil.parseData(rslt, ";midx=", SaleEditProdAct.this);
						a_seq = WebUtil.parseData(rslt, ";seq=", SaleEditProdAct.this);
					} else {
						a_midx = mTblSaleNew.code;
						a_seq = Integer.toString(mTblSaleNew.seq);
					}

					qry = "UPDATE ";
					qry += mBizMode == 0 ? "buy_d" : "sale_d";
					qry += " AS s SET";
					qry += " s.pricetype = '"+sqlEscape(mPriceName)+"'";
					qry += " WHERE";
					qry += " s.midx = "+a_midx;
					qry += " AND";
					qry += " s.seq = "+a_seq;
					WebUtil.getSqlExec(qry);
				}
				// [udi_Di] update
				try {
					// Medical-device UDI handling runs only with the add-on and a non-null UDI.
					if (!myapp.addonMdeq) return rslt;
					if (mTblSaleNew.udi==null) return rslt;
					qry = "";
					boolean IsTypePOS = true;
					if (!myapp.mUsUdiEasy) IsTypePOS = false;
					if (IsTypePOS || (!mTblSaleNew.udi.toString().equals("") && mTblSaleNew.udi!=null && !mTblSaleNew.udi.equals("null"))) {
						// A UDI starting with "01" is matched against stored UDIs with parentheses
						// removed and replaced by the stored form.
						if (mTblSaleNew.udi.length() > 2 && mTblSaleNew.udi.substring(0, 2).equals("01")) {
							qry = "SELECT midx FROM udi_stock WHERE udi = " + "'" + sqlEscape(mTblSaleNew.udi) + "'";
							WebUtil.getSqlResultString(qry);
							qry = "SELECT udi FROM (SELECT a.*, REPLACE((REPLACE(a.udi, '(', '')),')','') AS udi_find  FROM udi_stock AS a) as A WHERE udi_find = '" + sqlEscape(mTblSaleNew.udi) + "'";
							mTblSaleNew.udi = WebUtil.getSqlResultString(qry);
						} else {
							qry = "SELECT midx FROM udi_stock WHERE udi = " + "'" + sqlEscape(mTblSaleNew.udi) + "'";
							WebUtil.getSqlResultString(qry);
						}
						// The line is identified from the answer in add mode and by its code and
						// sequence otherwise.
						if  (mSaveMode=='A') {
							sMdeqidx = WebUtil.parseData(rslt, ";midx=", SaleEditProdAct.this);
							sMdeqseq  = WebUtil.parseData(rslt, ";seq=", SaleEditProdAct.this);
						} else {
							sMdeqidx = mTblSaleNew.code;
							sMdeqseq = Integer.toString(mTblSaleNew.seq);
						}
						// With the no-stock option, a sale writes one supply detail without a
						// stock link and a purchase creates a stock row.
						if (myapp.mIsUdiNoStock) {
							if(mBizMode==1) {
								InsertProduct_Udi_Det(sMdeqidx, sMdeqseq, mTblSaleNew.qnt, null, mTblSaleNew.udi);
							}
							else
								DBInsertUDIJego(sMdeqidx, sMdeqseq, mTblSaleNew.qnt);
						}
						else{
							// Purchases update the line's linked UDI stock row, or create one when
							// there is none.
							if(mBizMode!=1){
								qry = "SELECT midx FROM udi_stock WHERE link_key_mast = " + sMdeqidx+" AND link_key_det = "+sMdeqseq;
								String nudims = WebUtil.getSqlResultString(qry);
								if(nudims !=null){
									DBEditUDIJego(nudims, mTblSaleNew.qnt);
								}
								else{
									DBInsertUDIJego(sMdeqidx, sMdeqseq, mTblSaleNew.qnt);
								}
							}
							else{
								// Sales continue only when the line exists and the product has a
								// UDI DI. Previous allocations are given back, and a quantity of 0
								// or less stops there.
								qry = "SELECT count(*) FROM sale_d WHERE midx = " + sMdeqidx + " AND seq = " + sMdeqseq;
								int iDInfoExist = WebUtil.getSqlResultInt(qry);
								if(iDInfoExist<=0) return rslt;
								qry = "SELECT count(*) FROM product_m WHERE code = "+mTblProd.code+" AND udi_di != ''";
								int iUDIExist = WebUtil.getSqlResultInt(qry);
								if(iUDIExist<=0) return rslt;
								qry = "SELECT count(*) FROM sale_d_udi WHERE midx = " + sMdeqidx +" AND seq = "+sMdeqseq;

								int sale_d_udi_count = WebUtil.getSqlResultInt(qry);
								if(sale_d_udi_count>0) DeleteProduct_Udi(sMdeqidx, sMdeqseq);

								if(mTblSaleNew.qnt <= 0) return rslt;

								// UDI 마스터에서
								qry = "";
								// UDI stock of this product, office and storehouse with stock left
								// (only the given UDI when one is set), ordered by in_type, deal
								// date and id.
								qry += "SELECT * FROM udi_stock AS a";
								qry += " WHERE";
								qry += " a.pcode = "+mTblProd.code;
								qry += " AND a.ocode = "+myapp.getOfcCode();
								qry += " AND a.scode = "+mTblSaleNew.scode;
								qry += " AND a.c_qty > 0";
								if (!mTblSaleNew.udi.equals(""))
									qry += " AND a.udi = '" + sqlEscape(mTblSaleNew.udi) + "'";
								qry += " ORDER BY a.in_type, a.dealdate, a.midx";
								JSONArray JsArry2 = WebUtil.getJSArraySQL(qry);

								if (JsArry2 != null) {
									// Each stock row gives the smaller of its stock and what is
									// left, and a failed detail insert reverses the take. Needing
									// 5 from rows of 3 and 4 takes 3 and then 2.
									for (int k = 0; k < JsArry2.length(); k++) {
										try {
											JSONObject jsonObject = JsArry2.getJSONObject(k);
											sLastUdi = jsonObject.getString("udi");
											dDestQty = jsonObject.getDouble("c_qty");
											sUdimidx = jsonObject.getString("midx");
											if(dLeftQty<=dDestQty) dDestQty = dLeftQty;
											if(DBUpdateUDIJego(jsonObject.getString("midx"), dDestQty)){
												if(!InsertProduct_Udi_Det(sMdeqidx, sMdeqseq, dDestQty, sUdimidx, sLastUdi)){
													DBUpdateUDIJego(jsonObject.getString("midx"), -dDestQty);
												}
											}
											dLeftQty-= dDestQty;
										} catch (JSONException e) {
											e.printStackTrace();
											return rslt;
										}
										if(dLeftQty==0) break;
									}
								}
								// Quantity left unallocated sets isOverJego, and onPostExecute
								// then asks whether to record it without a stock link.
								if(dLeftQty>0){
									if(!myapp.mIsUdiNoStock) {
										isOverJego = true;
										return rslt;
									}
									else{
										if(sLastUdi!="") InsertProduct_Udi_Det(sMdeqidx, sMdeqseq, dLeftQty, null, sLastUdi);
										else InsertProduct_Udi_Det(sMdeqidx, sMdeqseq, dLeftQty, null, mTblSaleNew.udi);
									}
								}
							}
						}
					}
					// A line without a UDI takes the last allocated one, which is returned to the
					// caller.
					if(mTblSaleNew.udi.equals("")) mTblSaleNew.udi = sLastUdi;
				} catch (Exception e) { }
			} // end - if.ok
			return rslt;
		}

        @Override
        protected void onPostExecute(String result) {
            // Errors while hiding the keyboard are ignored.
            try { // 키보드 숨김
                myapp.TargetKeyBoardHide(mEdtPiceQnt);
                myapp.ScreenKeyBoardHide(SaleEditProdAct.this);
            } catch (Exception ex) { ; }

            try {
                /* control enable*/
                isSaveTaskRunning = false;

                // A failed answer is shown and the screen stays open; IsEnter was already released
                // in stockZeroNotice.
                if (result.startsWith("[ok]") == false) {
                    new AlertDialog.Builder(SaleEditProdAct.this).setTitle("처리실패").setMessage(result)
                            .setPositiveButton("확인", (DialogInterface.OnClickListener) null).show();
                    return;
                }


                // A new line takes its slip id, sequence and slip number from the answer; if any
                // of them is missing, the screen stays open.
                if (mSaveMode == 'A' && mIsSameExisted == false) {
                    final String _sMidx = WebUtil.parseData(result, ";midx=", SaleEditProdAct.this);
                    if (_sMidx == null) return;
                    mTblSaleNew.code = _sMidx;

                    final String _nSeq = WebUtil.parseData(result, ";seq=", SaleEditProdAct.this);
                    if (_nSeq == null) return;
                    mTblSaleNew.seq = Integer.parseInt(_nSeq);

                    final String _sDealListNo = WebUtil.parseData(result, ";dealnum=", SaleEditProdAct.this);
                    if (_sDealListNo == null) return;
                    mTblSaleNew.deallistno = String.valueOf(_sDealListNo);
                }

                if(myapp.addonMdeq) {
                    // The medical-device choices are copied back as codes: the digit at index 1 of
                    // the type label, and '1' when the delivery place differs.
                    if(mEdtMdeqsuplytypecode.length() > 2) {
                        //앞에 한자리 빼기
                        mTblSaleNew.suplytypecode = mEdtMdeqsuplytypecode.getText().toString().substring(1,2);
                    }

                    if(mEdtMdeqisdiffdvyfg.getText().toString().equals("다름")) {
                        mTblSaleNew.isdiffdvyfg = "1";
                    }
                    else {
                        mTblSaleNew.isdiffdvyfg = "0";
                    }

                    mTblSaleNew.dvyfgplacebcnccode = mEdtMdeqdvyfgplacebcnccode.getText().toString();

                    // Unlinked quantity from the UDI allocation: the user may record it without a
                    // stock link, with the count shown truncated to a whole number, before
                    // succedSave.
                    if(isOverJego) { //가용재고 있을 시
                        AlertDialog.Builder builder = new AlertDialog.Builder(SaleEditProdAct.this);
                        builder.setTitle("연결");
                        builder.setMessage((int)dLeftQty+"건이 매입자료와 연결되지 않았습니다. 등록하시겠습니까?");
                        builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(sLastUdi != "") {
                                    InsertProduct_Udi_Det(sMdeqidx, sMdeqseq, dLeftQty, null,
                                            sLastUdi);
                                }
                                else {
                                    InsertProduct_Udi_Det(sMdeqidx, sMdeqseq, dLeftQty, null,
                                            mTblSaleNew.udi);
                                }
                                succedSave();
                            }
                        });
                        builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                succedSave();
                            }
                        });
                        builder.show();
                    }
                    else { //가용재고 없을 시
                        succedSave();
                    }
                }
                else{
                    succedSave();
                }

            } finally {

                if(mProgDiag != null && mProgDiag.isShowing()) {
                    mProgDiag.dismiss();
                }
            }
        }
    }

	/**
	 * Same escaping as quoteSqlText, used for text values in SaveTask and InsertProduct_Udi_Det.
	 */
	private static String sqlEscape(String value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}


    /**
     * Checks whether the storehouse holds enough stock for this save; saveDb waits for the answer.
     * nSaleQty is the extra quantity needed: an edit of the same product needs only new minus old,
     * 8 - 5 = 3. With a database version below 48 it answers true.
     */
    private class CheckCurQty extends AsyncTask<Void, Void, Boolean>
    {
        // What this save takes from stock: a line being edited has already taken its old quantity.
        final double nSaleQty = mTblSaleNew.qnt - (mTblProd.code.equals(mTblSaleOld.pcode) ? mTblSaleOld.qnt : 0);

        @Override
        protected Boolean doInBackground(Void... voids) {


            int nDbVersion = WebUtil.getSqlResultInt("SELECT s.ver FROM db_version AS s WHERE"
                    + " s.code = 'auth'");

            if(nDbVersion >= 48) {
                // 1. Check Set Product  ~!
                String q = "SELECT pm.code, pm.name FROM product_m AS pm"
                        + " INNER JOIN ("
                        + " SELECT p.child_pcode FROM product_set AS p"
                        + " WHERE";
                q = q + " p.parent_pcode = "+mTblProd.code ;
                q = q + " ) AS pp ON pm.code = pp.child_pcode" ;


                // A product with set children is checked against the stock of its first child
                // only. A product without children, or a lookup returning no rows, uses its own
                // stock.
                JSONArray jsa = WebUtil.getJSArraySQL(q);
                double nCurQty = 0.0;
                // The do-while runs once: every path returns or breaks, and an exception ends in
                // true.
                do {  // inner loop
                    try {
                        if (jsa == null) {
                            q = "SELECT s.qty as cur_qty  FROM product_m AS m" +
                                    "  INNER JOIN product_d AS d ON m.code = d.pcode" +
                                    "  LEFT JOIN stock_current AS s ON (d.pcode = s.pcode AND d.ocode = s.ocode AND s.scode = " + mTblSaleNew.scode + ")";
                            q = q + "  LEFT JOIN product_loadplace AS pl ON (d.pcode = pl.pcode AND d.ocode = pl.ocode AND pl.scode = " + mTblSaleNew.scode + ")";
                            q = q + "  WHERE m.code = " + mTblProd.code;  //전산재고수량
                            q = q + "  AND d.ocode = " + myapp.getOfcCode();

                            nCurQty = WebUtil.getSqlResultDouble(q);

                            if(nCurQty < nSaleQty) return false;

                            return true;
                        }

                        ArrayList<Integer> aChildPcode = new ArrayList<Integer>();
                        for(int n=0; n<jsa.length(); n++)
                            aChildPcode.add(jsa.getJSONObject(n).getInt("code"));

                        if(aChildPcode.size() == 0) {
                            q = "SELECT s.qty as cur_qty  FROM product_m AS m" +
                                    "  INNER JOIN product_d AS d ON m.code = d.pcode" +
                                    "  LEFT JOIN stock_current AS s ON (d.pcode = s.pcode AND d.ocode = s.ocode AND s.scode = " + mTblSaleNew.scode + ")";
                            q = q + "  LEFT JOIN product_loadplace AS pl ON (d.pcode = pl.pcode AND d.ocode = pl.ocode AND pl.scode = " + mTblSaleNew.scode + ")";
                            q = q + "  WHERE m.code = " + mTblProd.code;  //전산재고수량
                            q = q + "  AND d.ocode = " + myapp.getOfcCode();

                            nCurQty = WebUtil.getSqlResultDouble(q);
                            if(nCurQty < nSaleQty) return false;

                            return true;
                        }
                        else if(aChildPcode.size() > 0) {
                            // 첫 번째 구성품만 확인
                            q = "SELECT s.qty as cur_qty  FROM product_m AS m" +
                                    "  INNER JOIN product_d AS d ON m.code = d.pcode" +
                                    "  LEFT JOIN stock_current AS s ON (d.pcode = s.pcode AND d.ocode = s.ocode AND s.scode = " + mTblSaleNew.scode + ")";
                            q = q + "  LEFT JOIN product_loadplace AS pl ON (d.pcode = pl.pcode AND d.ocode = pl.ocode AND pl.scode = " + mTblSaleNew.scode + ")";
                            q = q + "  WHERE m.code = " + aChildPcode.get(0);//전산재고수량
                            q = q + "  AND d.ocode = " + myapp.getOfcCode();

                            nCurQty = WebUtil.getSqlResultDouble(q);

                            if(nCurQty < nSaleQty) return false;
                        }

                        return true;
                    } catch (Exception ex) { }

                    break;
                } while(true);
            }

            return true;
        }
    }

    /**
     * Tells whether a purchase line's expiration lot has been used. It joins the lot named in
     * buy_d.expriation_midx and returns true when the received f_qty and the remaining c_qty
     * differ, for example 10 received and 7 left. No lot or any error gives false.
     * InitExpirationUI, isValidate and the delete button use it.
     */
    private class CheckExpriation extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String q = "SELECT e.midx, e.f_qty, e.c_qty FROM expriation_stock AS e"
                        + " INNER JOIN ("
                        + " SELECT IFNULL(s.expriation_midx, '') AS expriation_midx FROM buy_d AS s"
                        + " WHERE";
                q = q + " s.midx = "+mTblSaleNew.code ;
                q = q + " AND" ;
                q = q + " s.seq = "+mTblSaleNew.seq ;
                q = q + " ) AS a ON e.midx = a.expriation_midx" ;

                JSONArray jsa = WebUtil.getJSArraySQL(q);

                if(jsa != null) {
                    //매입상세에 유통기한번호가 있다
                    jsa.getJSONObject(0).getString("midx");
                    String sH_qty = jsa.getJSONObject(0).getString("f_qty");
                    String sC_qty = jsa.getJSONObject(0).getString("c_qty");

                    double nH_qty = 0, nC_qty = 0;
                    // Empty quantities count as 0.
                    if (TextUtils.isEmpty(sH_qty) == false) nH_qty = Double.parseDouble(sH_qty);
                    if (TextUtils.isEmpty(sC_qty) == false) nC_qty = Double.parseDouble(sC_qty);

                    if(nH_qty != nC_qty) {
                        //수정한 수량하고 기 배정된 수량이 같지않다?!
                        return true;
                    }
                    else {
                        //같으면 할 필요가없다
                        return false;
                    }
                }
                else {
                    // 없으면 당연히 유통기한 내역이 없다
                    return false;
                }
            }catch (Exception e){ return false;}
        }
    }

}
