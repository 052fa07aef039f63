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

/*
 * Sale product edit activity. The listeners below recalculate quantities,
 * prices, discounts and totals, and open the lookup screens.
 */
public class SaleEditProdAct extends Jego3SAppCompatActivity
{

	private char		mSaveMode = ' ';
	private MyApp		myapp;

	private Toolbar 	mTopToolbar;
	private TextView	mTxtPriceName;
	private EditText	mEdtPName;
	private EditText	mEdtPNorm;
	private EditText	mEdtPiceQnt;
	private EditText	mEdtBoxQnt;
	private EditText	mEdtQnt;

	private TableRow	mTableRowProdcurQnt;
	private EditText	mEditTextProdcurQnt;

	private TableRow	mTableRowStoHouse;
	private EditText	mEditStoHouse;

	private EditText	mEdtPrice;
	private TextView	TextviewBoxPriceTitle;
	private EditText	EditTextBoxPrice;
	private EditText	mEdtAmt;
	private EditText	mEdtTax;
	private EditText	mEdtTot;

	private TextView	TextViewDCTitle;
	private EditText	mEdtDc;

	private TextView	TextViewProdBigo;
	private EditText	mEdtBigo;

	private TableRow	TableRowMdeqsuplyflagcode;
	private EditText	mEdtMdeqsuplyflagcode;
	private TableRow	TableRowMdeqsuplytypecode;
	private EditText	mEdtMdeqsuplytypecode;

	private TableRow TableRowMdeqisdiffdvyfg;
	private EditText mEdtMdeqisdiffdvyfg;
	private TableRow TableRowMdeqdvyfgplacebcnccode;
	private EditText mEdtMdeqdvyfgplacebcnccode;
	private TableRow TableRowMdequdi;
	private EditText txt_Mdequdi;
	private TableRow TableRowMdeqqnt;
	private EditText txt_Mdequdiqnt;

	private Button		ButtonExpriation_Sale;
	private TextView	TextViewDate_Buy;
	private TableRow	TableRowRack;

	private EditText	SpinnerRack;

	private TableRow	TableRowRackCase;

	private EditText	SpinnerRackCase;
	private TableRow	TableRowAddonExpriation_Sale;
	private TableRow	TableRowAddonExpriation_Buy;

	private TableRow	mSlipRow;
	private Spinner 	mSpinSlip;

	private TableRow	mTableRowBox;
	private double		mPclsdc;

	private int			mPDChangedType;


	private final int	ACT_FIND_PROD = 0;
	private final int	ACT_FIND_CUST = 1;

	private ProgressDialog mProgDiag;

	/**
	 * The new and old sale rows are kept separately so the edited values can be compared with the
	 * originals.
	 */
	private TblSale		mTblSaleNew = new TblSale(); // new
	private TblSale		mTblSaleOld = new TblSale(); // old

	private boolean		mIsLoaded = false;
	private boolean 	mIsPriceChange = true;
	private int			mIsPriceCont = 0;
	private boolean 	isSaveTaskRunning = false;

	private int			mBizMode = 1;
	private String		mTblName_Mast = "sale_m";
	private String		mTblName_Det = "sale_d";
	private String		mTblName_Udi = "sale_d_udi";

	private int			mPriceKind = 0;


	private double			mSpecialdc;

	private boolean			m_TaxYn;	// 세금계산서 발행유무
	private boolean			m_ReceiptYn;	// 영수증 발행유무

	private int				mTaxType; // 세금계산서 발행 과세, 영세... 등

	private double			mBalance;

	private int				mSeq;

	private TblCust			mTblCust;
	private TblCust			mTblCust_Mdeq;
	private TblProd			mTblProd;

	Boolean			mIsSameExisted = false;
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

	private boolean			m_bPassLimitbaln; // 여신한도 초과 유무

	private boolean mCaleYn = true;

	private boolean mIsAutoSaveMode;
	private boolean IsEnter = false;

	private String mScannerKind = "";

	private SharedPreferences mSharePref;


	private double	mPrice = 0;
	private boolean mIsFocusTot = false, mIsFocusBoxPrice = false, mIsFocusPrice;

	private int		mDCType = 0;

	private boolean			mPriceChanged, mDcChanged; // 단가가 바뀌였는지.. 할인이 바귀였는지..

	private String mGetStoHouseName = "";

	private boolean mUseBowlFlag;
	private TableRow mTrBowlQty, mTrBowlBcode;
	private TextView mTxtBowl, mTxtBox;
	private EditText mEdtBowlQty, mEdtBowlBcode, EditTextPackQnt;

	private final int SELECT_MULTI_PRICE_DIALOG = 100; // 복수단가 버튼 클릭

	private TableRow TableRowPrice1, TableRowPrice2, TableRowPrice3;

	private ArrayList< Rack > mListRack = new ArrayList<>();

	private Rack mRack;
	private int rcode = 0;

	private String[] mListRackName;

	private ArrayList< RackCase > mListRackCase = new ArrayList<>();
	private RackCase mRackCase;
	private int rccode = 0;

	private String[] mListRackCaseName;

	private String slip_data_created = null;


	private String mPriceName = "";

	private boolean mFindPType;

	private int mPrevPosition;

	private boolean mIsUseExpirationProduct = false;
	private boolean mIsUseExpirationSale = false;

	private Spinner mSpinnerStoHouse;

	private ArrayList<expriation_stock> mArrayListExpriationStock = new ArrayList<>();

	private ArrayList<sale_d_expriation> mList_sale_d_expriation = new ArrayList<>();

	private ArrayList<ProductSetChild> mListPcodeInExpriation = new ArrayList<>();

	DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener( )
	{
		@Override
		public void onDateSet ( DatePicker view , int year , int month , int dayOfMonth )
		{
			String yy = String.format( "%04d" , year );
			// DatePicker months start at 0, so 1 is added. Month 0 becomes "01" in the yyyy-MM-dd
			// text.
			String mm = String.format( "%02d" , month + 1 );
			String dd = String.format( "%02d" , dayOfMonth );

			String date = yy + "-" + mm + "-" + dd;

			TextViewDate_Buy.setText( date );

		}
	};

	private TextWatcher txtToTWatcher = new TextWatcher( )
	{

		@Override
		public void onTextChanged ( CharSequence s , int start , int before , int count )
		{
			if ( mIsFocusTot )
			{
				double qnt = ViewUtil.parseDouble( mEdtQnt , myapp.getQntDecNum( ) );

				double tot = ViewUtil.parseDouble( mEdtTot , myapp.getWonDecNum( ) );

				// This is double division, so a zero quantity gives Infinity or NaN rather than
				// throwing.
				double price = tot / qnt;
				if ( myapp.getAddonBoxPrice( ) && mTblProd.packqnt > 0 )
				{
					ViewUtil.parseDouble( mEdtBoxQnt , myapp.getQntDecNum( ) );

					// The box price is the derived unit price times the pack size. For example,
					// 1,000 × 12 gives 12,000.
					double boxprice = price * mTblProd.packqnt;

					EditTextBoxPrice.setText( myapp.getWonFormat( boxprice ) );
				}


				// The typed total is the input here. BizAmtVatTot splits it into the amount and
				// tax shown below.
				BizAmtVatTot tmp = new BizAmtVatTot( tot , mTblCust.taxmode , mTblProd.taxmode );

				double amt = tmp.getAmt( );
				double tax = tmp.getTax( );
				tmp.getTot( );

				mEdtTax.setText( myapp.getWonFormat( tax ) );
				mEdtAmt.setText( myapp.getWonFormat( amt ) );

				mEdtPrice.setText( myapp.getWonFormat( price ) );

				// The discount watcher is detached while the discount is reset to 0. Otherwise it
				// would recompute amount, tax and total from price and overwrite the values just
				// derived from the entered total.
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
			// Changes made while the screen is still binding its values must not trigger
			// recalculation.
			if ( ! mIsLoaded ) return; // Binding 될때 호출 방지

			if ( myapp.addonMdeq )
			{
				// The medical-device sign check reads only the second character of the flag code.
				// When a UDI is set, '2' or '3' there allows no positive piece quantity, and any
				// other value allows no negative one.
				if ( ! mTblSaleNew.udi.equals( "" ) && ( mEdtMdeqsuplyflagcode.getText( ).toString( ).substring( 1 , 2 ).equals( "2" ) || mEdtMdeqsuplyflagcode.getText( ).toString( ).substring( 1 , 2 ).equals( "3" ) ) ) // 폐기반폼인경우 마이너스 수량인
				{
					if ( ViewUtil.parseDouble( mEdtPiceQnt , 0 ) > 0 )
					{
						MJToast.Show( getApplicationContext( ) , "의료기기 반품/폐기등록엔 양수를 입력할 수 없습니다." );
						// Returning here skips the quantity and total recalculation below, so
						// totals are not derived from a quantity that has just been rejected.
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

			// Box and bowl counts are parsed with zero decimals. Only the piece count uses the
			// configured quantity decimals.
			double bowlqty = ViewUtil.parseDouble( mEdtBowlQty , 0 );
			double boxqty = ViewUtil.parseDouble( mEdtBoxQnt , 0 );
			double piceqty = ViewUtil.parseDouble( mEdtPiceQnt , myapp.getQntDecNum( ) );


			// The total quantity is counted in pieces. For example, 2 boxes of 12, 1 bowl of 6 and
			// 3 pieces give 24 + 6 + 3 = 33.
			double qty = ( boxqty * mTblProd.packqnt ) + ( bowlqty * mTblProd.bowlQty ) + piceqty;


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
			// Both guards let price text be set in code without marking the price as changed or
			// recalculating.
			if ( ! mIsLoaded )
			{
				return;
			}

			if ( ! mIsPriceChange )
			{
				return;
			}

			mPriceChanged = true;
			calcTotal( );


			// The counter only moves from 0 to 1 here and never goes further.
			if ( mIsPriceCont == 0 )
			{
				mIsPriceCont++;

			}

			// The price name switches to the manual label only while mIsFocusPrice is set. Prices
			// set without that flag keep their existing name.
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

			// With bmanage 2, the price applies to each box and each piece alike, and pack size is
			// ignored. For example, 2 boxes and 3 pieces at 500 give 2,500. Otherwise, the total
			// quantity is multiplied by the price.
			if ( mTblProd.bmanage == 2 )
			{
				amt = qnt * price + ( double ) piceqty * price;
			}
			else
			{
				amt = ( double ) totalqty * price;
			}

			// For a customer with tax mode 2 and a product with tax mode 1, the discount is not
			// taken from the amount here. It comes off the tax-inclusive total below, and the
			// total is then split back into supply and tax with CalcSupply.
			if ( mTblCust.taxmode != 2 || mTblProd.taxmode != 1 )
			{
				amt -= discount;
			}


			tmp = new BizAmtVatTot( amt , mTblCust.taxmode , mTblProd.taxmode );

			amt = tmp.getAmt( );
			vat = tmp.getTax( );
			tot = tmp.getTot( );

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

	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener( )
	{
		public boolean onEditorAction ( TextView vue , int actionId , KeyEvent arg2 )
		{
			// Action id 0 is the unspecified IME action, so only explicit editor actions reach the
			// switch. Returning false keeps the default handling.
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

						// IsEnter makes repeated enter actions start only one save. Nothing in
						// this listener sets it back.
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

			return false;
		}
	};

	private TextWatcher txtPNameWatcher = new TextWatcher( )
	{

		@Override
		public void onTextChanged ( CharSequence s , int start , int before , int count )
		{
			if ( ! mIsLoaded ) return;

			// The tag works as a one-shot marker. A name change clears the spec field only when
			// the tag is set, and the tag is consumed by that change.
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

	private View.OnFocusChangeListener txtQntFocusChangeListener = new View.OnFocusChangeListener( )
	{
		@Override
		public void onFocusChange ( View v , boolean h )
		{
			// Quantities are recalculated only when the field loses focus, and not before loading
			// has finished.
			if ( ! h )
			{
				if ( ! mIsLoaded ) return;

				autoCalcQnt( );
			}
		}
	};

}
