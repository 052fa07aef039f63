/*
 * Splits an amount into supply value, 10% tax and total, according to a tax type and a VAT-use
 * flag. The rounding rule is static, so it is set once for all instances through setTaxRoundType.
 * Calc can be called again on the same object to recompute all three fields.
 */
package co.briberix.jego3s.biz;

import co.briberix.pub.util.MathUtil;

public class BizAmtVatTot {
    private double amt;
    private double tax;
    private double tot;
    /**
     * One setting serves every instance: 0 floors, 1 rounds and 2 ceils, and the default is 0. It
     * must be set before Calc for the result to use it.
     */
    private static int OptTaxRoundType;

    public BizAmtVatTot() {
    }

    public BizAmtVatTot(double _amt, int _tax_type, int _vat_use_flag) {
        Calc(_amt, _tax_type, _vat_use_flag);
    }

    public void Calc(double _amt, int _vat_type, int _vat_use_flag) {
        _vat_type = GetVatType(_vat_type, _vat_use_flag);

        switch (_vat_type) {
            case 1:    // 내세
                // Tax-inclusive case. For example, 1000 / 1.1 = 909.09091, which floors to 909, so
                // tax is 91 and tot is back to 1000.
                this.amt = MathUtil.roundDouble(_amt / 1.1, 5);

                switch (OptTaxRoundType) {
                    case 0://절사
                        this.amt = MathUtil.floorDouble(this.amt, 0);
                        break;
                    case 1://반올림
                        this.amt = MathUtil.roundDouble(this.amt, 0);
                        break;
                    case 2://올림
                        this.amt = MathUtil.ceilDouble(this.amt, 0);
                        break;
                }

                this.tax = _amt - amt;
                break;
            case 2:    // 외세
                // Tax-exclusive case. For example, 1005 gives tax 100 with floor or 101 with
                // ceiling, and tot adds the tax on top.
                this.amt = _amt;

                switch (OptTaxRoundType) {
                    case 0://절사
                        this.tax = MathUtil.floorDouble(_amt * 0.1, 0);
                        break;
                    case 1://반올림
                        this.tax = MathUtil.roundDouble(_amt * 0.1, 0);
                        break;
                    case 2://올림
                        this.tax = MathUtil.ceilDouble(_amt * 0.1, 0);
                        break;
                }
                break;
            case 3:    // 면세
                this.amt = _amt;
                this.tax = 0.0;
                break;
            case 0:
                this.amt = _amt;
                this.tax = 0.0;
        }

        this.tot = this.amt + this.tax;

    }

    public double getAmt() {
        return amt;
    }

    public double getTax() {
        return tax;
    }

    public double getTot() {
        return tot;
    }

    public static void setTaxRoundType(int pOptTaxRoundType) {
        OptTaxRoundType = pOptTaxRoundType;
    }

    public static int getTaxRoundType() {
        return OptTaxRoundType;
    }

    /**
     * A vat_use_flag of 0 or 2 forces type 0, so no tax is charged whatever the item's tax type.
     */
    private int GetVatType(int tax_type, int vat_use_flag) {
        if (vat_use_flag == 0 || vat_use_flag == 2) {
            tax_type = 0;
        }
        return tax_type;
    }
}
