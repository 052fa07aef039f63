/*
 * Checks how BizAmtVatTot splits a slip line into supply amount and tax under the three rounding
 * modes set through a static setter. Every case goes through check, which also requires the total
 * to equal amount plus tax.
 */
package co.briberix.jego3s.biz;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

/** Supply amount, VAT and total of a slip line, as the slip screens compute them. */
public class BizAmtVatTotTest {
    /**
     * The rounding mode is static and outlives a test, so each test is put back to mode 0 and no
     * test depends on the order they run in.
     */
    @After
    public void reset() {
        BizAmtVatTot.setTaxRoundType(0);
    }

    /**
     * The getters return doubles, so values are compared within 1e-9; the total is checked against
     * the sum rather than a fixed number.
     */
    private static void check(BizAmtVatTot v, double amt, double tax) {
        assertEquals(amt, v.getAmt(), 1e-9);
        assertEquals(tax, v.getTax(), 1e-9);
        assertEquals(amt + tax, v.getTot(), 1e-9);
    }

    @Test
    public void vatIncludedSplitsThePriceByTheRoundingOption() {
        BizAmtVatTot.setTaxRoundType(0);
        // 1000 with VAT included gives 909 and 91 under modes 0 and 1, and 11000 splits exactly
        // into 10000 and 1000.
        check(new BizAmtVatTot(1000, 1, 1), 909, 91);
        BizAmtVatTot.setTaxRoundType(1);
        check(new BizAmtVatTot(1000, 1, 1), 909, 91);
        check(new BizAmtVatTot(11000, 1, 1), 10000, 1000);
        BizAmtVatTot.setTaxRoundType(2);
        // Mode 2 moves the odd won from the tax to the amount, giving 910 and 90.
        check(new BizAmtVatTot(1000, 1, 1), 910, 90);
    }

    @Test
    public void vatExcludedAddsTenPercent() {
        BizAmtVatTot.setTaxRoundType(0);
        // Ten percent of 1005 is 100.5: mode 0 keeps 100, modes 1 and 2 give 101, while 1004 gives
        // 100.4, which mode 1 takes to 100.
        check(new BizAmtVatTot(1005, 2, 1), 1005, 100);
        BizAmtVatTot.setTaxRoundType(1); // whole won, as the other modes
        check(new BizAmtVatTot(1005, 2, 1), 1005, 101);
        check(new BizAmtVatTot(1004, 2, 1), 1004, 100);
        BizAmtVatTot.setTaxRoundType(2);
        check(new BizAmtVatTot(1005, 2, 1), 1005, 101);
    }

    /** A return line (negative amount) mirrors the sale line in every rounding mode. */
    @Test
    public void returnLinesMirrorTheSale() {
        // Rows are modes 0 to 2, each holding the included line's amount and tax, then the
        // excluded line's amount and tax, all negated from the sale tests above.
        double[][] byMode = { { -909, -91, -1005, -100 }, { -909, -91, -1005, -101 }, { -910, -90, -1005, -101 } };
        for (int mode = 0; mode < 3; mode++) {
            BizAmtVatTot.setTaxRoundType(mode);
            double[] e = byMode[mode];
            check(new BizAmtVatTot(-1000, 1, 1), e[0], e[1]);
            check(new BizAmtVatTot(-1005, 2, 1), e[2], e[3]);
        }
    }

    @Test
    public void exemptOrVatNotUsedCarriesNoTax() {
        // Exempt type 3, a third argument of 0 and a third argument of 2 each leave the whole 1000
        // as amount with no tax, whatever the mode.
        check(new BizAmtVatTot(1000, 3, 1), 1000, 0);
        check(new BizAmtVatTot(1000, 1, 0), 1000, 0);
        check(new BizAmtVatTot(1000, 2, 2), 1000, 0);
    }
}
