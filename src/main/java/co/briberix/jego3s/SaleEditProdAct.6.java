package co.briberix.jego3s;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextWatcher;
import android.widget.EditText;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.biz.BizAmtVatTot;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.tbl.TblSale;
import co.briberix.pub.util.MathUtil;
import co.briberix.pub.util.ViewUtil;
import java.util.ArrayList;
import java.util.List;

public class SaleEditProdAct extends Jego3SAppCompatActivity {

    private boolean mDcChanged;

    private boolean mIsPriceChange;

    private int mIsPriceCont = 0; // 0일 때만 DC 금액을 단가로 역산

    private int mBizMode; // 0 매입
    private boolean mCaleYn;
    private char mSaveMode;
    private TblSale mTblSaleNew;
    private TblProd mTblProd;
    private TblCust mTblCust;

    private double mSpecialdc = 0; //특별할인 (금액 또는 %)
    private double mPclsdc = 0; //%가격조건

    private MyApp myapp;
    private int mPriceKind; //0 일반단가, 1 특별처리 단가

    private boolean mIsFocusTot = false; //합계금액 포커스 받음

    private boolean mIsFocusPrice = false; //단가 포커스를 받음 면 TRUE

    private TextWatcher txtToTWatcher;
    private TextWatcher boxPriceWatcher;
    private TextWatcher txtPriceWatcher;
    private TextWatcher txtDcWatcher;

    private EditText mEdtPrice, mEdtQnt, mEdtPiceQnt, mEdtBoxQnt, mEdtAmt, mEdtDc, mEdtTot, mEdtTax, mEdtMdeqdvyfgplacebcnccode, mEdtMdeqsuplyflagcode, mEdtMdeqsuplytypecode, mEdtMdeqisdiffdvyfg,
            EditTextBoxPrice;


    /**
     * Request code 1; the text typed in the delivery place field is passed as the search input.
     */
    private void startActOnFindCust() {
        Intent intent = new Intent(this, CustFindAct.class);
        intent.putExtra("bizmode", mBizMode);
        intent.putExtra("input_str", mEdtMdeqdvyfgplacebcnccode.getText().toString());
        intent.putExtra("get_fulldata", true);
        intent.putExtra("IsMdeq", true);
        startActivityForResult(intent, 1);
    }

    /**
     * Shows supply kinds as "[n]label" and stores the whole label in the field.
     */
    private void startActOnFindMdeqsuplyflagcode() {

        final List ListItems = new ArrayList();
        ListItems.add("[1]출고");
        ListItems.add("[2]반품");
        ListItems.add("[3]폐기");
        ListItems.add("[4]임대");
        ListItems.add("[5]회수");

        CharSequence[] cs = (CharSequence[]) ListItems.toArray(new String[ListItems.size()]);

        // Pre-seeded with 0 so confirming without touching the list picks the first entry.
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
                            // The code is the character after "[", so "[2]반품" gives "2". Codes 2,
                            // 3 and 5 are refused with a toast and the field keeps its old value.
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
     * Shows supply types; any entry is accepted and its whole label is stored.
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
     * Stores the literal "같음" or "다름" in the field.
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
     * Recomputes supply amount, tax, DC and total from the quantity and price fields and writes
     * them back with the watchers detached. Slip types 20, 21 and 22 always show zero for every
     * amount.
     */
    private void calcTotal() {
        if (mTblSaleNew.slip_type == 20 || mTblSaleNew.slip_type == 21 || mTblSaleNew.slip_type == 22) {
            mEdtAmt.setText(myapp.getWonFormat(0));
            mEdtTax.setText(myapp.getWonFormat(0));
            mEdtDc.setText(myapp.getWonFormat(0));
            mDcChanged = false;
            mEdtTot.setText(myapp.getWonFormat(0));
            return;
        }

        // The first call after mCaleYn is false only arms the flag and leaves the fields as they
        // are; later calls compute.
        if (!mCaleYn) {
            mCaleYn = true;
            return;
        }

        // Qnt: 박스 수량, Pqnt: 낱개(또는 일반) 수량
        double Qnt = 0;
        double Pqnt = 0;

        // For box-managed products the box quantity counts only when packqnt is above 0; otherwise
        // only the plain quantity field is read.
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
        // Without the box price option, or with no pack quantity, the amount is simply (box qty +
        // piece qty) × unit price, e.g. (2 + 3) × 1000 = 5000.
        if (!myapp.getAddonBoxPrice() || !(mTblProd.packqnt > 0))//박스당가 추가 옵션이 설정되지 않았을 경우
            totamt = (Qnt + Pqnt) * price;
        else {//박스단가 사용 옵션이 설정되었을 경우
            double price_pce;
            double price_box;
            if (mIsFocusPrice) {
                price_pce = ViewUtil.parseDouble(mEdtPrice, myapp.getWonDecNum());
                double packqnt = mTblProd.packqnt;

                // Removing before adding keeps exactly one boxPriceWatcher registered, however
                // often this runs.
                EditTextBoxPrice.removeTextChangedListener(boxPriceWatcher);
                EditTextBoxPrice.addTextChangedListener(boxPriceWatcher);
                price_box = ViewUtil.parseDouble(mEdtBoxQnt, myapp.getQntDecNum()) * ViewUtil.parseDouble(EditTextBoxPrice, myapp.getWonDecNum());
            } else {
                double pceQnt = ViewUtil.parseDouble(mEdtPiceQnt, myapp.getQntDecNum());
                double boxQnt = ViewUtil.parseDouble(mEdtBoxQnt, myapp.getQntDecNum());

                price_pce = ViewUtil.parseDouble(mEdtPrice, myapp.getWonDecNum()) * pceQnt;

                price_box = ViewUtil.parseDouble(EditTextBoxPrice, myapp.getWonDecNum()) * boxQnt;


                //기본 단가 설정. (박스당가가 설정되었으므로 지우고 다시 설정해야 한다.)

                double price_ = 0;

                if (myapp.getAddonBoxPrice()) {
                    // For non-box products the unit price is the box price split over the pack,
                    // e.g. 12000 / 12 = 1000.
                    price_ = mTblProd.bmanage == 2 ? ViewUtil.parseDouble(EditTextBoxPrice, myapp.getWonDecNum()) : (ViewUtil.parseDouble(EditTextBoxPrice, myapp.getWonDecNum()) / mTblProd.packqnt);
                    // A box-managed product with zero boxes gets unit price 0.
                    if (mTblProd.bmanage == 2) if (boxQnt == 0) price_ = 0;
                } else {
                    price_ = mTblProd.bmanage == 2 ? ViewUtil.parseDouble(EditTextBoxPrice, myapp.getWonDecNum()) / boxQnt : (ViewUtil.parseDouble(EditTextBoxPrice, myapp.getWonDecNum()) / mTblProd.packqnt);
                    if (mTblProd.bmanage == 2) if (boxQnt == 0) price_ = 0;
                }

                // The price watcher is detached so writing the derived unit price does not set off
                // another recalculation.
                mEdtPrice.removeTextChangedListener(txtPriceWatcher);
                mEdtPrice.setText(myapp.getWonFormat(price_));
                mEdtPrice.addTextChangedListener(txtPriceWatcher);
            }
            totamt = price_pce + price_box;
        }

        //2.처리 DC 구분
        double dcper = 0;
        // Mode 0 takes the customer's buy DC rate; every other mode takes the sale DC rate.
        if (mBizMode == 0) //매입모드
            dcper = mTblCust.buyDcrate;
        else
            dcper = mTblCust.saleDcrate;

        // 특별할인이 % 입력이면 금액으로 환산
        double specialdc = mSpecialdc;
        // When the special DC is typed as a percent it becomes an amount rounded to whole units,
        // e.g. 5% of 20000 = 1000.
        if (!myapp.isSpecialDcInputType())
            specialdc = MathUtil.roundDouble(specialdc / 100.0 * totamt, 0);

        // dcamt is taken from this tax-adjusted total, dcamt2 from the raw totamt; only dcamt2
        // drives the amounts below.
        double tot = new BizAmtVatTot(totamt, mTblCust.taxmode, mTblProd.taxmode).getTot();

        double dcamt = 0;
        double dcamt2 = 0;
        double amt = 0;
        double tax = 0;
        // A special DC overrides every rate. Otherwise the customer DC rate comes before the
        // price-class rate, and special-price items use either only when that option is on.
        if (specialdc == 0) {
            if (mPriceKind == 1)// 특별단가
            {    //2.거래처 특별단가 DC %
                if (myapp.isUseSpecialPriceCustDc()) {
                    if (dcper != 0) {
                        // e.g. a rate of 10 on totamt 10000 gives dcamt2 = 1000.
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


            if (dcamt2 != 0) {
                if (myapp.isUseCustDcToPrice()) {
                    // Scale factor from the server's amount decimals option; the default "0" gives
                    // 1, so rounding is to whole units, and 2 gives 100, so 1234.567 becomes
                    // 1234.57. A non-numeric option throws NumberFormatException.
                    double mDecNumPowVal = Math.pow(10, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                    BizAmtVatTot data = new BizAmtVatTot(Math.round((totamt - dcamt2) * mDecNumPowVal) / mDecNumPowVal, mTblCust.taxmode, mTblProd.taxmode);
                    amt = data.getAmt();
                    tax = data.getTax();
                    totamt = data.getTot();
                } else {
                    if (mIsPriceCont == 0) {
                        // In edit mode the stored price is kept and the counter is raised, so
                        // later calls also skip the back-calculation.
                        if (mSaveMode == 'E') {
                            mIsPriceCont++;
                            BizAmtVatTot data = new BizAmtVatTot(totamt, mTblCust.taxmode, mTblProd.taxmode);
                            amt = data.getAmt();
                            tax = data.getTax();
                            totamt = data.getTot();
                        } else {
                            // The discount is spread per piece only when there is more than one
                            // piece, e.g. price 1000, dcamt2 300, 3 pieces gives 900.
                            double p = price
                                    - (Pqnt > 1 ? dcamt2 / Pqnt : dcamt2); //할인 금액을 단가로 역산
                            // With a pack quantity the back-calculated price applies to boxes plus
                            // pieces; otherwise to pieces only.
                            double dcprice = mTblProd.packqnt > 0 ? (Pqnt + Qnt) * p
                                    : p * Pqnt; //역산 단가를 금액으로 환산
                            double mDecNumPowVal = Math.pow(10, Integer.valueOf(myapp.getSvrOptions("금액소수점수", "0")));
                            dcprice = Math.round(dcprice * mDecNumPowVal) / mDecNumPowVal;   //금액소수점까지 만 반영되면 됨.
                            BizAmtVatTot data = new BizAmtVatTot(dcprice, mTblCust.taxmode, mTblProd.taxmode);
                            amt = data.getAmt();
                            tax = data.getTax();
                            totamt = data.getTot();
                            // mIsPriceChange is false only while the back-calculated price is
                            // written.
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
                // A zero total skips the tax split and leaves all amounts at 0.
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
            // The special DC is per piece: 100 × 5 pieces = 500. Box quantity does not count.
            dcamt = specialdc * Pqnt;
            if (dcamt != 0) {
                // For customer tax mode 2 with product tax mode 1 the DC is not taken off before
                // the split. It is taken off amt + tax afterwards and the total re-split through
                // CalcSupply.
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
        // The DC watcher is detached so the computed DC is not taken as user input.
        mEdtDc.removeTextChangedListener(txtDcWatcher);
        mEdtDc.setText(myapp.getWonFormat(dcamt));
        mEdtDc.addTextChangedListener(txtDcWatcher);
        mDcChanged = false; // 계산으로 바뀐 DC 금액은 사용자 수정으로 보지 않음
        // While the total field has focus its watcher is detached and the cursor moved to the end,
        // so typing carries on after the rewritten value.
        if (mIsFocusTot) {
            mEdtTot.removeTextChangedListener(txtToTWatcher);
            mEdtTot.setText(myapp.getWonFormat(totamt));
            mEdtTot.setSelection(mEdtTot.getText().length());
            mEdtTot.addTextChangedListener(txtToTWatcher);
        } else {
            mEdtTot.setText(myapp.getWonFormat(totamt));
        }

        // With no special DC and the customer DC not folded into price, the DC field is shown as 0
        // even though dcamt was written above.
        if (specialdc == 0 && !myapp.isUseCustDcToPrice()) {
            mEdtDc.removeTextChangedListener(txtDcWatcher);
            mEdtDc.setText("0");
            mEdtDc.addTextChangedListener(txtDcWatcher);
        }
    }


}
