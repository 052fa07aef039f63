package co.briberix.pub.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;

import co.briberix.jego3s.patch.WnConvertUtil;
import co.briberix.jego3s.patch.WnMathUtil;

/** The number, date and text rules that the slip, list, search and login screens rest on. */
public class UtilRulesTest {

    /** Discounts (digits 0), multi-price percentages (price digits) and VAT (floor/ceil 0) on sales and returns. */
    @Test
    public void roundingKeepsReturnsTheMirrorOfSales() {
        assertEquals(101, MathUtil.roundDouble(100.5, 0), 0);
        assertEquals(-101, MathUtil.roundDouble(-100.5, 0), 0);
        assertEquals(1.3, MathUtil.roundDouble(1.25, 1), 1e-9);
        assertEquals(-1.3, MathUtil.roundDouble(-1.25, 1), 1e-9);
        assertEquals(909, MathUtil.floorDouble(909.99, 0), 0);
        assertEquals(-909, MathUtil.floorDouble(-909.99, 0), 0);
        assertEquals(910, MathUtil.ceilDouble(909.01, 0), 0);
        assertEquals(909, MathUtil.ceilDouble(909, 0), 0);
        assertEquals(-910, MathUtil.ceilDouble(-909.01, 0), 0);
    }

    /** Typed quantities and prices (estimate and MES entry) round half up at the digits set for them. */
    @Test
    public void typedAmountsRoundHalfUpAtTheirDigits() {
        assertEquals(2.68, ViewUtil.parseDouble("2.675", 2), 0);
    }

    /** The list screens refuse more than 366 days; the default and previous-day dates step over month ends. */
    @Test
    public void dayCountsAndStepsOverCalendarEdges() {
        assertEquals(366, DateTimeUtil.DateDiffDays("2024-01-02", "2023-01-01"));
        assertEquals(366, DateTimeUtil.DateDiffDays("2023-01-01", "2024-01-02")); // either button may hold the later date
        assertEquals(0, DateTimeUtil.DateDiffDays("", "2024-01-01"));
        TimeZone tz = TimeZone.getDefault();
        try { // a month holding a summer-time change still counts whole days
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
            assertEquals(31, DateTimeUtil.DateDiffDays("2024-04-01", "2024-03-01"));
        } finally {
            TimeZone.setDefault(tz);
        }
        assertEquals("2024-02-29", DateTimeUtil.DateAddDays("2024-03-01", -1));
        assertEquals("", DateTimeUtil.DateAddDays("", -1));
        assertEquals(DateTimeUtil.getDay(-30), DateTimeUtil.DateAddDays(DateTimeUtil.getToDay(), -30));
        assertTrue(DateTimeUtil.getNowDateTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // the receivables report's one- and three-month spans end on the chosen day
        Date end = DateTimeUtil.StringToDate("2024-03-31");
        assertEquals(31, DateTimeUtil.DifferenceTotalDays(DateTimeUtil.AddMonths(end, -1), end)); // to Feb 29
        assertEquals(91, DateTimeUtil.DifferenceTotalDays(DateTimeUtil.AddMonths(end, -3), end));
        assertNull(DateTimeUtil.StringToDate("31/03/2024"));
    }

    /** Product and customer search by an initial consonant: a range of syllables, the last one open. */
    @Test
    public void consonantSearchBuildsASyllableRange() {
        assertTrue(MjHelper.isJaUm("ㄱ"));
        assertFalse(MjHelper.isJaUm("ㄲ"));
        assertFalse(MjHelper.isJaUm("가"));
        assertFalse(MjHelper.isJaUm("ㄱㄴ"));
        assertEquals("m.name >= '나' and m.name < '다'", MjHelper.SqlJaUm("ㄴ", "m.name"));
        assertEquals("m.name >= '하'", MjHelper.SqlJaUm("ㅎ", "m.name"));
        assertEquals("", MjHelper.SqlJaUm("가", "m.name"));
    }

    /** Login and save replies: ";name=value;" fields, an empty one, a missing one, an unterminated one. */
    @Test
    public void replyFieldsAreCutAtTheirSemicolon() {
        String reply = ";id=kim;dbname=;edate=2099-12-31;grp_id=7";
        assertEquals("kim", WebUtil.parseData(reply, ";id="));
        assertEquals("", WebUtil.parseData(reply, ";dbname="));
        assertNull(WebUtil.parseData(reply, ";dbip="));
        assertNull(WebUtil.parseData(reply, ";grp_id="));
    }

    /** The emergency update's download: its arguments pass through, its progress shows two decimals. */
    @Test
    public void patchDownloadArgumentsAndProgress() {
        assertEquals("app.apk", WnConvertUtil.ToString((Object) "app.apk", ""));
        assertEquals("", WnConvertUtil.ToString((Object) null, ""));
        Map<String, Object> data = Collections.singletonMap("content-type", "android_apk");
        assertSame(data, WnConvertUtil.<Map<String, Object>>ToInstance(data));
        assertEquals(0.12, WnMathUtil.RoundN(0.12345f, -3), 1e-6);
        assertEquals(1.0, WnMathUtil.RoundN(0.999f, -3), 1e-6);
    }
}
