package co.briberix.jego3s.tbl;

/**
 * 실사 (재고조사) 입출고 내용
 */
public class TblProdChecking {
	private boolean mIsSelect = false; // 선택 여부 (입출고 제거시 전용)
	private int mCount = 0; // 품목 출력 개수
	private int mSeq = 0; // 실사 관리 순번
	private String mPcode = ""; // 상품코드
	private String mPname = ""; // 상품명
	private String mPnorm = ""; // 상품 규격
	private String mBarcode = "";// 상품기본바코드
	private double mPrice = 0; // 단가
	private double mQty = 0; // 수량
	private double mCheckQty = 0; // 조사수량
	private double mErrorQty = 0; // 오차수량
	private boolean mAgreement = false; // 전산재고 반영 여부
	private int mCustTaxmode = 1; // 거래처 과세여부
	private int mProdTaxmode = 1; // 상품 과세여부
	
	private double mPackQty = 0; // 실사입력모드에서 데이터 대소변환시에 필요한 BOX QTY 
	private double mBowlPackQty = 0; // Bowl 포장수량
	private String mBcode2 = "";
	private String mBcode3 = "";
	private String mBcode4 = "";
	private String mBcode5 = "";
	private String mBcode6 = "";
	
	private double mBoxQty = 0;
	private double mBowlQty = 0;
	private double mPieceQty = 0;
	/**
	 * 체크 BOX QTY 
	 */
	private double mCheckBoxQty;
	/**
	 * 체크 BOWL QTY 
	 */
	private double mCheckBowlQty;
	/**
	 * 체크 낱개 QTY 
	 */
	private double mCheckPieceQty;
	private double mMidx_d = 0.0;
	private double mSeq_d = 0.0;
	private int mSet_yn = 0;
	private double mSumdealqty = 0.0;
	private int mMaxsubseq =  0;

	public void setSelected(boolean value) {
		mIsSelect = value;
	}

	public boolean getSelected() {
		return mIsSelect;
	}

	public void setCount(int value) {
		mCount = value;
	}

	public int getCount() {
		return mCount;
	}

	public void setSeq(int value) {
		mSeq = value;
	}

	public int getSeq() {
		return mSeq;
	}

	public void setPcode(String value) {
		mPcode = value;
	}

	public String getPcode() {
		return mPcode;
	}

	public void setPname(String value) {
		mPname = value;
	}

	public String getPname() {
		return mPname;
	}

	public void setPnorm(String value) {
		mPnorm = value;
	}

	public String getPnorm() {
		return mPnorm;
	}

	public void setBarcode(String value) {
		mBarcode = value;
	}

	public String getBarcode() {
		return mBarcode;
	}
	
	public void setPrice(double value) {
		mPrice = value;
	}

	public double getPrice() {
		return mPrice;
	}

	public void setQty(double value) {
		mQty = value;
	}

	public double getQty() {
		return mQty;
	}

	public void setCheckQty(double value) {
		mCheckQty = value;
	}

	public double getCheckQty() {
		return mCheckQty;
	}

	public void setErrorQty(double value) {
		mErrorQty = value;
	}

	public double getErrorQty() {
		return mErrorQty;
	}

	public void setAgreement(boolean value) {
		mAgreement = value;
	}

	public boolean getAgreement() {
		return mAgreement;
	}

	public void setCustTaxmode(int value) {
		mCustTaxmode = value;
	}

	public int getCustTaxmode() {
		return mCustTaxmode;
	}

	public void setProdTaxmode(int value) {
		mProdTaxmode = value;
	}

	public int getProdTaxmode() {
		return mProdTaxmode;
	}
	
	public void setPackQty(double value) {
		mPackQty = value;
	}
	
	public double getPackQty() {
		return mPackQty;
	}
	/**
	 * Bowl pack qty
	 */
	public void setBowlPackQty(double value){
		mBowlPackQty = value;
	}
	
	/**
	 * Bowl pack qty
	 */
	public double getBowlPackQty(){
		return mBowlPackQty;
	}
	
	public void setBarcode2(String value) {
		mBcode2 = value;
	}

	public String getBarcode2() {
		return mBcode2;
	}
	
	public void setBarcode3(String value) {
		mBcode3 = value;
	}

	public String getBarcode3() {
		return mBcode3;
	}
	
	public void setBarcode4(String value) {
		mBcode4 = value;
	}

	public String getBarcode4() {
		return mBcode4;
	}
	
	public void setBarcode5(String value) {
		mBcode5 = value;
	}

	public String getBarcode5() {
		return mBcode5;
	}
	
	public void setBarcode6(String value) {
		mBcode6 = value;
	}

	public String getBarcode6() {
		return mBcode6;
	}

	/**
	 * 박스 수량 저장
	 * @param value (double)
	 */
	public void setBoxQty(double value) {
		mBoxQty = value;
	}
	
	/**
	 * 박스 수량 가져오기
	 * @return double
	 */
	public double getBoxQty() {
		return mBoxQty;
	}
	
	/**
	 * 보울 수량 저장
	 * @param value (double)
	 */
	public void setBowlQty(double value) {
		mBowlQty = value;
	}
	
	/**
	 * 보울 수량 가져오기
	 * @return double
	 */
	public double getBowlQty() {
		return mBowlQty;
	}
	
	/**
	 * 낱개 수량 저장
	 * @param value (double)
	 */
	public void setPieceQty(double value) {
		mPieceQty = value;
	}
	
	/**
	 * 낱개 수량 가져오기
	 * @return double
	 */
	public double getPieceQty() {
		return mPieceQty;
	}
	
	
	/**
	 * 체크 BOX QTY 저장
	 * @param value (double)
	 */
	public void setCheckBoxQty(double value) {
		mCheckBoxQty = value;
	}
	
	/**
	 * 체크 BOX QTY 가져오기
	 * @return double
	 */
	public double getCheckBoxQty() {
		return mCheckBoxQty;
	}
	
	
	/**
	 * 체크 BOWL QTY 저장
	 * @param value (double)
	 */
	public void setCheckBowlQty(double value) {
		mCheckBowlQty = value;
	}
	
	/**
	 * 체크 BOWL QTY 가져오기
	 * @return double
	 */
	public double getCheckBowlQty() {
		return mCheckBowlQty;
	}
	
	
	
	/**
	 * 체크 낱개 QTY 저장
	 * @param value (double)
	 */
	public void setCheckPieceQty(double value) {
		mCheckPieceQty = value;
	}
	
	/**
	 * 체크 낱개 QTY 가져오기
	 * @return double
	 */
	public double getCheckPieceQty() {
		return mCheckPieceQty;
	}

	public double getmMidx_d() {
		return mMidx_d;
	}

	public void setmMidx_d(double mMidx_d) {
		this.mMidx_d = mMidx_d;
	}

	public double getmSeq_d() {
		return mSeq_d;
	}

	public void setmSeq_d(double mSeq_d) {
		this.mSeq_d = mSeq_d;
	}

	public void setSet_yn(int mSet_yn) {
		this.mSet_yn = mSet_yn;
	}
	
	public int getmSet_yn() {
		return mSet_yn;
	}

	public double getmSumdealqty() {
		return mSumdealqty;
	}

	public void setmSumdealqty(double mSumdealqty) {
		this.mSumdealqty = mSumdealqty;
	}

	public void setmMaxsubseq(int maxsubseq) {
	this.mMaxsubseq = maxsubseq;
	}

	public int getmMaxsubseq() {
		return mMaxsubseq;
	}
}
