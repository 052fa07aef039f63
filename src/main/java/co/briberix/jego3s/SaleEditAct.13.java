package co.briberix.jego3s;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.pub.util.ViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Set;

public class SaleEditAct extends Jego3SAppCompatActivity {
    TblCust mTblCust;
    private MyApp myapp;
    private Spinner mSpinSHouse;
    private EditText mSpinSHouse_new;
    private TextView mTxtDate;

    private int mBizMode = 1;
    private ArrayList<SaleEditMainItem> mArrList;
    private double mBalance = 0;
    private int mMidx;
    private boolean mIsShowBarCode;
    private SharedPreferences mSharePref;
    private String mBankName;


    private String getHtmlTypeReceipt() {
        String htmlCode = "";

        String today = mTxtDate.getText().toString().replace("-", "");
        String toDate = mTxtDate.getText().toString();

        //Tax Info
        String txtCompSn = myapp.getOfcSn();  //사업자 등록번호
        String txtCompName = myapp.getOfcName();  //사업자 상호
        String txtCompCeo = myapp.getOfcCeo();  //사업자 대표자
        String txtCompAddr = myapp.getOfcAddr();  //사업자 주소
        String txtCompStatus = myapp.getOfcStatus();  //사업자 업태
        String txtCompItem = myapp.getOfcItem();  //사업자 종목

        //Buyer Info
        String txtBuyerCompSn = mTblCust.compsn;
        String txtBuyerCompName = mTblCust.compname;
        String txtBuyerCeoName = mTblCust.ceoname;
        String txtBuyerCompAddr = mTblCust.addr1;
        if (!TextUtils.isEmpty(mTblCust.addr2.trim()))
            txtBuyerCompAddr += " " + mTblCust.addr2;
        String txtBuyerCompStatus = mTblCust.status;
        String txtBuyerCompItem = mTblCust.item;

        //UI
        htmlCode += "";
        htmlCode += "";
        htmlCode += "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
        htmlCode += "<html xmlns=\"http://www.w3.org/1999/xhtml\">";
        htmlCode += "<head>";
        htmlCode += "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />";
        htmlCode += "<title>Untitled Document</title>";
        htmlCode += "<style type=\"text/css\">";
        //reset
        htmlCode += "html, body, div, ul, ol, li, dl, dt, dd, h1, h2, h3, h4, h5, h6, pre, form, p, blockquote, table, fieldset, th, td, input { margin: 0; padding: 0; }";
        htmlCode += "h1, h2, h3, h4, h5, h6, pre, code, address, caption, cite, code, em, th { font-size: 12px; font-weight: normal; font-style: normal; }";
        htmlCode += "dl, ul, ol, li { list-style: none }";
        htmlCode += "img, fieldset { border: none }";
        htmlCode += "legend, hr { display: none }";
        htmlCode += "table { border-collapse: collapse;line-height:1em; }";
        //common
        htmlCode += "td { font-size:12px;text-align:center }";
        htmlCode += ".taxContainer table { border-collapse: collapse;line-height:1em; }";
        htmlCode += ".taxContainer caption, .taxContainer th, .taxContainer td, .taxContainer span { font-size:12px;text-align:center;font-family:\"굴림\", Gulim !important; }";
        htmlCode += ".taxWarp { display:block;margin:0 auto;width:600px;border: 3px solid #5294e0 }";
        htmlCode += ".taxContainer { position: relative;width:600px; }";
        htmlCode += ".taxContainer table th { color:#434343;background:#d5e4ff }";
        htmlCode += ".taxContainer table td { color:#000 }";
        htmlCode += ".taxContainer table th,";
        htmlCode += ".taxContainer table td { border-right: 1px solid #5294e0; border-bottom: 1px solid #5294e0 }";
        htmlCode += ".taxContainer table th.bL,";
        htmlCode += ".taxContainer table td.bL { border-left: 1px solid #5294e0 }";
        htmlCode += ".taxContainer table th.Nb,";
        htmlCode += ".taxContainer table td.Nb { border-bottom: 0 none }";
        htmlCode += ".taxContainer table th.Nr,";
        htmlCode += ".taxContainer table td.Nr { border-right: 0 none }";
        htmlCode += ".taxContainer table td.alignR { padding:3px 3px 0 0;text-align:right }";
        htmlCode += ".taxContainer table td.alignL { padding:3px 0 0 3px;text-align:left }";
        //section
        htmlCode += ".topSection { width:100%; }";
        htmlCode += ".topSection th,";
        htmlCode += ".topSection td { height:15px;line-height:15px; }";
        htmlCode += ".topSection td.title { font-size:14px }";
        htmlCode += ".topSection td.title span { color:#434343;font-size:12px }";
        htmlCode += ".midSection { width:100%;border-top: 2px solid #5294e0 }";
        htmlCode += ".midSectionL,";
        htmlCode += ".midSectionR { height:165px; }";
        htmlCode += ".midSectionL th,";
        htmlCode += ".midSectionL td,";
        htmlCode += ".midSectionR th,";
        htmlCode += ".midSectionR td { padding:3px 0 0; }";
        htmlCode += ".midSection th span,";
        htmlCode += ".midSection td span { height:24px;line-height:12px; }";
        htmlCode += ".midSection td .midSectionL { position:relative; }";
        htmlCode += ".midSection td .signature { position:absolute;top:46px;left:123px;width:35px;height:35px }";
        htmlCode += ".midSection td .signature_paper { position:absolute;top:33px;left:263px;width:35px;height:35px }";
        htmlCode += ".midSection th span.Lh15 { line-height:15px }";
        htmlCode += ".midSection td span.smallTxt { font-size:11px;vertical-align:middle }";

        htmlCode += ".itemSection { width:100%;border-top:2px solid #5294e0 }";
        htmlCode += ".itemSection th,";
        htmlCode += ".itemSection td { padding:3px 0 0;height:29px;line-height:29px }";
        htmlCode += ".itemSection th { background:#faf9ff }";
        htmlCode += ".totalSection { width:100%;border-top:1px solid #5294e0 }";
        htmlCode += ".totalSection th,";
        htmlCode += ".totalSection td { padding:3px 0 0;height:16px }";
        htmlCode += ".totalSection th { background:#faf9ff }";
        htmlCode += ".totalSection td { font-weight:600; }";
        htmlCode += ".footerWarp { position:relative;margin:0 3px;padding:5px 0;width:100%;height:13px;font-weight:600 }";
        htmlCode += ".footerWarp span { color:#5294e0;font-size:12px; }";
        htmlCode += ".footerWarp .Product { position:absolute;left:0; }";
        htmlCode += ".footerWarp .Tel { position:absolute;right:0; }";
        htmlCode += "</style>";
        htmlCode += "</head>";
        htmlCode += "<body>";
        htmlCode += "<div class=\"taxWarp\" style=\"margin:20px 0 0;\">";
        htmlCode += "<table class=\"taxContainer\">";
        htmlCode += "<tr>";
        htmlCode += "<td>";
        htmlCode += "<table class=\"topSection\">";
        htmlCode += "<tr>";
        htmlCode += "<th style=\"width: 17px; height:40px;\" class=\"Nb\">일자</th>";
        htmlCode += "<td style=\"width: 153px;\" class=\"Nb\">" + toDate + "</td>";
        htmlCode += "<td style=\"width: 414px;\" class=\"Nb Nr title\"><strong>거 래 명 세 표</strong></td>";
        htmlCode += "</tr>";
        htmlCode += "</table>";
        htmlCode += "</td>";
        htmlCode += "</tr>";
        //공급자
        htmlCode += "<tr>";
        htmlCode += "<td>";
        htmlCode += "<table class=\"midSection\">";
        htmlCode += "<tr>";
        htmlCode += "<td class=\"Nb\">";
        htmlCode += "<table class=\"midSectionL\" style=\"width: 300px;height:130px;\">";
        htmlCode += "<tr>";
        htmlCode += "<th rowspan=\"4\" style=\"width: 17px;\" class=\"Nb\"><span class=\"Lh15\">공<br><br>급<br><br>자</span></th>";
        htmlCode += "<th style=\"width: 43px;\">등록<br>번호</th>";
        htmlCode += "<td colspan=\"4\" class=\"Nr\"><strong>" + txtCompSn + "</strong></td>";
        htmlCode += "</tr>";
        htmlCode += "<tr>";
        htmlCode += "<th style=\"width: 43px;\">상호</th>";
        htmlCode += "<td style=\"width: 94px;\">" + txtCompName + "</td>";
        htmlCode += "<th style=\"width: 43px;\">성명</th>";
        htmlCode += "<td style=\"width: 94px;\">" + txtCompCeo + "</td>";
        htmlCode += "</tr>";
        htmlCode += "<tr>";
        htmlCode += "<th>주소</th>";
        htmlCode += "<td colspan=\"3\" class=\"Nr\">" + txtCompAddr + "</td>";
        htmlCode += "</tr>";
        htmlCode += "<tr>";
        htmlCode += "<th class=\"Nb\">업태</th>";
        htmlCode += "<td class=\"Nb\"><span class=\"smallTxt\">" + txtCompStatus + "</span></td>";
        htmlCode += "<th class=\"Nb\">종목</th>";
        htmlCode += "<td class=\"Nb Nr\"><span class=\"smallTxt\">" + txtCompItem + "</span></td>";
        htmlCode += "</tr>";
        htmlCode += "</table>";
        htmlCode += "</td>";
        //공급받는자
        htmlCode += "<td class=\"Nb Nr\">";
        htmlCode += "<table class=\"midSectionR\" style=\"width: 299px;height:130px;\">";
        htmlCode += "<tr>";
        htmlCode += "<th rowspan=\"4\" style=\"width: 17px;\" class=\"Nb\"><span class=\"Lh15\">공<br>급<br>받<br>는<br>자</span></th>";
        htmlCode += "<th style=\"width: 43px;\">등록<br>번호</th>";
        htmlCode += "<td colspan=\"4\" class=\"Nr\"><strong>" + txtBuyerCompSn + "</strong></td>";
        htmlCode += "</tr>";
        htmlCode += "<tr>";
        htmlCode += "<th style=\"width: 43px;\">상호</th>";
        htmlCode += "<td style=\"width: 94px;\">" + txtBuyerCompName + "</td>";
        htmlCode += "<th style=\"width: 43px;\">성명</th>";
        htmlCode += "<td style=\"width: 94px;\">" + txtBuyerCeoName + "</td>";
        htmlCode += "</tr>";
        htmlCode += "<tr>";
        htmlCode += "<th>주소</th>";
        htmlCode += "<td colspan=\"3\" class=\"Nr\">" + txtBuyerCompAddr + "</td>";
        htmlCode += "</tr>";
        htmlCode += "<tr>";
        htmlCode += "<th class=\"Nb\">업태</th>";
        htmlCode += "<td class=\"Nb\"><span class=\"smallTxt\">" + txtBuyerCompStatus + "</span></td>";
        htmlCode += "<th class=\"Nb\">종목</th>";
        htmlCode += "<td class=\"Nb Nr\"><span class=\"smallTxt\">" + txtBuyerCompItem + "</span></td>";
        htmlCode += "</tr>";
        htmlCode += "</table>";
        htmlCode += "</td>";
        htmlCode += "</tr>";
        htmlCode += "</table>";
        htmlCode += "</td>";
        htmlCode += "</tr>";
        //아이템
        htmlCode += "<tr>";
        htmlCode += "<td>";
        htmlCode += "<table class=\"itemSection\">";
        htmlCode += "<tr>";
        htmlCode += "<th style=\"width:23px\">No</th>";
        htmlCode += "<th style=\"width:242px\">품목/규격</th>";
        htmlCode += "<th style=\"width:32px\">단위</th>";
        htmlCode += "<th style=\"width:46px\">수량</td>";
        htmlCode += "<th style=\"width:83px\">단가</th>";
        htmlCode += "<th style=\"width:83px\">금액</th>";
        htmlCode += "<th style=\"width:83px\" class=\"Nr\">세액</th>";
        htmlCode += "</tr>";

        double amt = 0, tax = 0;
        double sum_amt = 0, sum_tax = 0, sum_total = 0;
        String item = "";

        for (int i = 0; i < mArrList.size(); i++) {
            SaleEditMainItem it = mArrList.get(i);
            htmlCode += "<tr>";
            htmlCode += "<td>" + String.format("%01d", i + 1) + "</td>";

            if (mIsShowBarCode && !TextUtils.isEmpty(it.barCode))
                item = it.barCode + " ";
            else
                item = "";

            item += it.prodName;

            if (!TextUtils.isEmpty(it.prodNorm))
                item += "/" + it.prodNorm;

            htmlCode += "<td class=\"alignL\">" + item + "</td>";
            htmlCode += "<td>" + it.unit + "</td>";

            item = "";
            if (it.qnt != 0)
                item = myapp.getQntFormat(it.qnt);
            htmlCode += "<td>" + item + "</td>";

            item = "";
            if (it.price != 0)
                item = myapp.getPriFormat(it.price);

            htmlCode += "<td class=\"alignR\">" + item + "</td>";

            amt = it.amt;
            tax = it.tax;
            // 할인이 있으면 합계에서 공급가액/세액을 다시 나눔
            if (it.dc > 0) {
                if (tax == 0) {
                    amt = it.total;
                } else {
                    amt = it.total * 100 / 110;
                    tax = it.total * 10 / 110;
                }
            }

            item = "";
            if (amt != 0)
                item = myapp.getWonFormat(amt);
            htmlCode += "<td class=\"alignR\">" + item + "</td>";

            item = "";
            if (tax != 0)
                item = myapp.getWonFormat(tax);
            htmlCode += "<td class=\"Nr alignR\">" + item + "</td>";
            htmlCode += "</tr>";

            sum_total += it.total;
            sum_amt += amt;
            sum_tax += tax;


        }


        if (mArrList.size() < 10) {
            int blank_idx = 10 - mArrList.size();

            for (int i = 0; i < blank_idx; i++) {
                htmlCode += "<tr>";
                htmlCode += "<td></td>";
                htmlCode += "<td class=\"alignL\"></td>";
                htmlCode += "<td></td>";
                htmlCode += "<td></td>";
                htmlCode += "<td class=\"alignR\"></td>";
                htmlCode += "<td class=\"alignR\"></td>";
                htmlCode += "<td class=\"Nr alignR\"></td>";
                htmlCode += "</tr>";
            }
        }

        htmlCode += "<tr>";
        htmlCode += "<td colspan=\"7\">";
        htmlCode += "<table class=\"totalSection\">";
        htmlCode += "<tr>";

        htmlCode += "<th style=\"width:39px;height:90px;\">비<br>고</th>";
        htmlCode += "<td class=\"Nr alignL\" colspan=\"9\">";

        for (int i = 0; i < mArrList.size(); i++) {
            SaleEditMainItem it = mArrList.get(i);
            if (!TextUtils.isEmpty(it.bigo)) {
                htmlCode += it.bigo;
                if (i < mArrList.size())
                    htmlCode += "<br>";

            }
        }
        htmlCode += "</td>";

        htmlCode += "</tr>";

        htmlCode += "<tr>";
        htmlCode += "<th class=\"Nb\" style=\"width:39px\">공급<br>가액</th>";
        htmlCode += "<td class=\"Nb alignR\" style=\"width:80px\">￦" + myapp.getWonFormat(sum_amt) + "</td>";
        htmlCode += "<th class=\"Nb\" style=\"width:39px\">세액</th>";
        htmlCode += "<td class=\"Nb alignR\" style=\"width:80px\">￦" + myapp.getWonFormat(sum_tax) + "</td>";
        htmlCode += "<th class=\"Nb\" style=\"width:39px\">합계</th>";
        htmlCode += "<td class=\"Nb alignR\" style=\"width:80px\">￦" + myapp.getWonFormat(sum_total) + "</td>";
        htmlCode += "<th class=\"Nb\" style=\"width:39px\">미수금</th>";
        htmlCode += "<td class=\"Nb alignR\" style=\"width:80px\">￦" + myapp.getWonFormat(mBalance) + "</td>";
        htmlCode += "<th class=\"Nb\"  style=\"width:39px\">인수자</th>";
        htmlCode += "<td class=\"Nr Nb\" style=\"width:80px\"></td>";
        htmlCode += "</tr>";

        htmlCode += "</table>";
        htmlCode += "</td>";
        htmlCode += "</tr>";

        htmlCode += "</table>";
        htmlCode += "</div>";
        htmlCode += "<div class=\"footerWarp\">";
        htmlCode += "<span class=\"Product\">천년경영3CS</span>";
        htmlCode += "<span class=\"Tel\">프로그램/용지문의: 예시회사(0000-0000)</span>";
        htmlCode += "</div>";


        if (mSharePref.getBoolean("print_accountNumber", false) && !TextUtils.isEmpty(mBankName)) {
            htmlCode += "<div class=\"footerWarp\">";
            htmlCode += "<span class=\"Product\">계좌번호 : " + mBankName;
            htmlCode += "</div>";
        }


        htmlCode += "</body></html>";


        return htmlCode;
    }

    private boolean saveHtmlFile(String somethings) {

        boolean Result = true;

        try {

            File path = new File(this.getFilesDir(), "Documents/" + "BribeRix");
            if (!path.exists())
                path.mkdirs();


            File file = new File(path, "/receipt.html");


            if (Build.VERSION.SDK_INT >= 26) {
                Path path_api26;


                path_api26 = Paths.get(path.getPath().toString());

                Set<PosixFilePermission> perms = Files.readAttributes(path_api26, PosixFileAttributes.class).permissions();
                perms.add(PosixFilePermission.OWNER_WRITE);
                perms.add(PosixFilePermission.OWNER_READ);
                perms.add(PosixFilePermission.OWNER_EXECUTE);

                Files.setPosixFilePermissions(path_api26, perms);

            }

            FileOutputStream file_out = new FileOutputStream(file);
            file_out.write(somethings.getBytes());
            file_out.flush();
            file_out.close();


        } catch (IOException exception) {
            exception.printStackTrace();
            Result = false;
        }

        return Result;
    }

    private void startTaxListAct() {
        if (mBizMode == 1
                && !myapp.newAuthz.GetValue("SaleTaxManageUC", 0)) {
            MJToast.Show(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.");
            return;
        }

        if (mMidx == -1) {
            ViewUtil.msgBox(this, "현재 내역은 천s 외에서 등록된 자료이거나\n정상적으로 거래번호가 부여되지 않았습니다.");
        } else {
            Intent intent = new Intent(this, TaxEditAct.class);
            intent.putExtra("bizmode", mBizMode);  //부모창의 bizmode 를 전달
            intent.putExtra("dealdate", mTxtDate.getText().toString());
            intent.putExtra("tblcust", mTblCust);
            int scode = myapp.isUseNewLayOut
                    ? ViewUtil.getEditTextCode(myapp, mSpinSHouse_new, myapp.getStoHouses())
                    : Integer.valueOf(ViewUtil.getSpinTextCode(myapp, mSpinSHouse));
            intent.putExtra("scode", scode);
            intent.putExtra("midx", mMidx);
            startActivityForResult(intent, 8);
        }
    }
}
