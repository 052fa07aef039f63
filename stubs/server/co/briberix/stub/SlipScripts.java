/*
 * Stand-in for the backend's named scripts that WebUtil.getSqlFunc posts to (p_0..p_n): they add, change and
 * delete slip lines (sql_sale_*), receipts and payments (sql_recv_*), orders (sql_ord*), stock moves and move
 * plans (sql_stock_move*), and stock takes (sql_stock_take_*), worked out from their callers. Slips keep
 * stock_current (per product, office, storehouse and rack; set products through their *_d_set component rows;
 * slip type 11 moves no stock) and the customer's balance (customers.cur_recvbl / cur_arrear, computed as
 * TblCust.getPreBaln does) in step. Replies are as the callers read them: [ok] first, then ;name=value; fields.
 */
package co.briberix.stub;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class SlipScripts {

	private static final List<String> SCRIPTS = Arrays.asList("sql_sale_ins.php", "sql_sale_d_edit.php", "sql_sale_d_del.php",
			"sql_recv_ins.php", "sql_recv_edit.php", "sql_recv_del.php", "sql_ordm_ins.php", "sql_ordd_ins.php", "sql_ordd_edit.php",
			"sql_ordd_del.php", "sql_stock_move_ins.php", "sql_stock_move_edit.php", "sql_stock_move_del.php",
			"sql_stock_moveplan_ins.php", "sql_stock_moveplan_edit.php", "sql_stock_moveplan_del.php",
			"sql_stock_take_ins_new.php", "sql_stock_take_edit_new.php", "sql_stock_take_del.php");

	private final Connection con;
	private final Map<String, String> form;
	private final int count;

	SlipScripts(Connection con, Map<String, String> form) {
		this.con = con;
		this.form = form;
		int n = 0;
		while (form.containsKey("p_" + n)) n++;
		count = n;
	}

	static boolean handles(String script) {
		return SCRIPTS.contains(script);
	}

	String run(String script) throws SQLException {
		switch (script) {
			case "sql_sale_ins.php": return saleIns();
			case "sql_sale_d_edit.php": return saleEdit();
			case "sql_sale_d_del.php": return saleDel();
			case "sql_recv_ins.php": return recvSave(true);
			case "sql_recv_edit.php": return recvSave(false);
			case "sql_recv_del.php": return recvDel();
			case "sql_ordm_ins.php": return ordMastIns();
			case "sql_ordd_ins.php": return ordLineSave(true);
			case "sql_ordd_edit.php": return ordLineSave(false);
			case "sql_ordd_del.php": return ordLineDel();
			case "sql_stock_move_ins.php": return moveIns("stock_move");
			case "sql_stock_moveplan_ins.php": return moveIns("stock_move_plan");
			case "sql_stock_move_edit.php": return moveEdit("stock_move");
			case "sql_stock_moveplan_edit.php": return moveEdit("stock_move_plan");
			case "sql_stock_move_del.php": return moveDel("stock_move");
			case "sql_stock_moveplan_del.php": return moveDel("stock_move_plan");
			case "sql_stock_take_ins_new.php": return takeSave(true);
			case "sql_stock_take_edit_new.php": return takeSave(false);
			default: return takeDel();
		}
	}

	// ---------- parameters: numbers arrive as "1200.0", "1.2E7", "1,200", "", "N" or not at all ----------

	private String p(int i) {
		String v = form.get("p_" + i);
		return v == null ? "" : v;
	}

	private double d(int i) {
		String v = p(i).replace(",", "").trim();
		try {
			return v.isEmpty() ? 0 : Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private int n(int i) {
		return (int) d(i);
	}

	/** The parts of a "midx,seq" parameter. */
	private int[] pair(int i) {
		String[] s = p(i).split(",");
		int[] r = new int[2];
		for (int k = 0; k < 2 && k < s.length; k++) {
			try {
				r[k] = (int) Double.parseDouble(s[k].trim());
			} catch (NumberFormatException e) {
				r[k] = 0;
			}
		}
		return r;
	}

	private String date(int i) {
		return p(i).trim().isEmpty() ? LocalDate.now().toString() : p(i).trim();
	}

	// ---------- SQL helpers (values always as parameters) ----------

	private int update(String sql, Object... v) throws SQLException {
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < v.length; i++) ps.setObject(i + 1, v[i]);
			return ps.executeUpdate();
		}
	}

	private int insert(String sql, Object... v) throws SQLException {
		try (PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < v.length; i++) ps.setObject(i + 1, v[i]);
			ps.executeUpdate();
			try (ResultSet k = ps.getGeneratedKeys()) {
				return k.next() ? k.getInt(1) : 0;
			}
		}
	}

	private List<Object[]> query(String sql, Object... v) throws SQLException {
		List<Object[]> rows = new ArrayList<>();
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < v.length; i++) ps.setObject(i + 1, v[i]);
			try (ResultSet rs = ps.executeQuery()) {
				int cols = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					Object[] r = new Object[cols];
					for (int c = 0; c < cols; c++) r[c] = rs.getObject(c + 1);
					rows.add(r);
				}
			}
		}
		return rows;
	}

	private Object[] one(String sql, Object... v) throws SQLException {
		List<Object[]> r = query(sql, v);
		return r.isEmpty() ? null : r.get(0);
	}

	private static int i(Object o) {
		return o == null ? 0 : ((Number) o).intValue();
	}

	private static double dbl(Object o) {
		return o == null ? 0 : ((Number) o).doubleValue();
	}

	private void stock(int pcode, int ocode, int scode, int rcode, double delta) throws SQLException {
		if (delta == 0) return;
		update("INSERT INTO stock_current (pcode, ocode, scode, rcode, rccode, qty) VALUES (?, ?, ?, ?, 0, ?)"
				+ " ON DUPLICATE KEY UPDATE qty = qty + VALUES(qty)", pcode, ocode, scode, rcode, delta);
	}

	/** Components of a set product: {child pcode, child qty} rows of product_set. */
	private List<Object[]> setChildren(int pcode) throws SQLException {
		return query("SELECT child_pcode, child_qty FROM product_set WHERE parent_pcode = ? ORDER BY child_seq", pcode);
	}

	/** Customer balance = opening balance + slip totals - (amount + dc + usepoint) of receipts/payments. */
	private void balance(int biz, int ccode) throws SQLException {
		String m = biz == 1 ? "sale" : "buy";
		update("UPDATE customers SET " + (biz == 1 ? "cur_recvbl" : "cur_arrear") + " ="
				+ " (SELECT IFNULL(SUM(" + (biz == 1 ? "begin_recvbl" : "begin_arrear") + "), 0) FROM customer_begin_balance WHERE ccode = ?)"
				+ " + (SELECT IFNULL(SUM(d.tot_amt), 0) FROM " + m + "_m m INNER JOIN " + m + "_d d ON m.midx = d.midx WHERE m.ccode = ?)"
				+ " - (SELECT IFNULL(SUM(IFNULL(amount, 0) + IFNULL(dc, 0) + IFNULL(usepoint, 0)), 0) FROM " + (biz == 1 ? "receive" : "payment")
				+ " WHERE ccode = ?) WHERE code = ?", ccode, ccode, ccode, ccode);
	}

	/** The price/DC-changed mask of the line editors: 1 = the price becomes the customer's special price, 2 = the DC its special DC. */
	private void specials(int biz, int ccode, int pcode, String date, int mask, double price, double dc) throws SQLException {
		if ((mask & 1) != 0) {
			update("DELETE FROM special_price WHERE biztype = ? AND ccode = ? AND pcode = ?", biz, ccode, pcode);
			update("INSERT INTO special_price (biztype, ccode, pcode, price, start_date) VALUES (?, ?, ?, ?, ?)", biz, ccode, pcode, price, date);
		}
		if ((mask & 2) != 0) {
			update("DELETE FROM special_dc WHERE biztype = ? AND ccode = ? AND pcode = ?", biz, ccode, pcode);
			update("INSERT INTO special_dc (biztype, ccode, pcode, dc, start_date) VALUES (?, ?, ?, ?, ?)", biz, ccode, pcode, dc, date);
		}
	}

	// ---------- slips: p_0 biz mode (1 sales, 0 purchase) ----------

	private int biz() {
		return p(0).trim().equals("1") ? 1 : 0;
	}

	private static String tbl(int biz, String part) {
		return (biz == 1 ? "sale" : "buy") + part;
	}

	/** Adds (sign 1) or takes back (sign -1) a slip line's effect on stock_current. */
	private void lineStock(int biz, int midx, int seq, int sign) throws SQLException {
		Object[] line = one("SELECT d.pcode, d.qty, d.scode, IFNULL(d.rcode, 0), IFNULL(d.slip_type, 0), m.ocode FROM " + tbl(biz, "_d")
				+ " d INNER JOIN " + tbl(biz, "_m") + " m ON m.midx = d.midx WHERE d.midx = ? AND d.seq = ?", midx, seq);
		if (line == null || i(line[4]) == 11) return;
		int dir = sign * (biz == 1 ? -1 : 1);
		List<Object[]> set = query("SELECT pcode, qty FROM " + tbl(biz, "_d_set") + " WHERE midx = ? AND seq = ?", midx, seq);
		if (set.isEmpty()) stock(i(line[0]), i(line[5]), i(line[2]), i(line[3]), dir * dbl(line[1]));
		for (Object[] s : set) stock(i(s[0]), i(line[5]), i(line[2]), i(line[3]), dir * dbl(s[1]));
	}

	/** Component rows of a set product line (purchases always, sales when set handling is on: pset_type >= 0 in p_20). */
	private void lineSet(int biz, int midx, int seq, int pcode, double qty) throws SQLException {
		update("DELETE FROM " + tbl(biz, "_d_set") + " WHERE midx = ? AND seq = ?", midx, seq);
		String opt = p(20);
		int at = opt.indexOf("pset_type=");
		int psetType = -1;
		if (at >= 0) {
			String v = opt.substring(at + 10).split(";")[0].trim();
			psetType = v.matches("-?\\d+") ? Integer.parseInt(v) : -1;
		}
		if (biz == 1 && psetType < 0) return;
		for (Object[] c : setChildren(pcode))
			update("INSERT INTO " + tbl(biz, "_d_set") + " (midx, seq, pcode, qty) VALUES (?, ?, ?, ?)", midx, seq, i(c[0]), dbl(c[1]) * qty);
	}

	/** Line columns from p_3, p_6..p_18, p_21..p_24, p_26, p_27 (the layout of SaleEditAct's SaveTask). */
	private Object[] lineValues() {
		return new Object[] { n(6), p(7), p(8), d(9), d(10), d(11), d(12), d(13), d(14), n(15), d(16), d(17), p(18),
				n(21), n(22), n(23), n(24), d(26), n(3), n(27), n(15) };
	}

	private static final String LINE_COLS = "pcode, pname, pnorm, qty, price, sup_amt, vat, dc, tot_amt, charge_code, box_qty, pce_qty,"
			+ " remarks, tax_type, slip_type, origin_midx, origin_seq, bowl_qty, scode, rcode, data_updater";

	private String saleIns() throws SQLException {
		int biz = biz();
		String date = date(1), m = tbl(biz, "_m"), dTbl = tbl(biz, "_d");
		int midx = pair(5)[0];
		Object[] mast = midx > 0 ? one("SELECT midx, dealnum, ccode FROM " + m + " WHERE midx = ?", midx) : null;
		String dealnum;
		int ccode;
		if (mast == null) {
			ccode = n(2);
			midx = insert("INSERT INTO " + m + " (dealdate, ccode, ocode, receipt_yn, data_created, data_creator, data_updated, data_updater)"
					+ " VALUES (?, ?, ?, 0, NOW(), ?, NOW(), ?)", date, ccode, n(4), n(15), n(15));
			dealnum = date.replace("-", "").substring(2, 8) + String.format("%06d", midx); // yyMMdd, then 4 + 2 digits as SaleEditAct reads it
			update("UPDATE " + m + " SET dealnum = ? WHERE midx = ?", dealnum, midx);
		} else {
			dealnum = mast[1] == null ? "" : mast[1].toString();
			ccode = i(mast[2]);
		}
		int seq = i(one("SELECT IFNULL(MAX(seq), 0) + 1 FROM " + dTbl + " WHERE midx = ?", midx)[0]);
		Object[] v = lineValues();
		Object[] all = new Object[v.length + 3];
		all[0] = midx;
		all[1] = seq;
		System.arraycopy(v, 0, all, 2, v.length);
		all[v.length + 2] = n(15);
		update("INSERT INTO " + dTbl + " (midx, seq, " + LINE_COLS + ", data_creator, data_created, data_updated)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, NOW(), NOW())", all);
		lineSet(biz, midx, seq, n(6), d(9));
		lineStock(biz, midx, seq, 1);
		specials(biz, ccode, n(6), date, n(19), d(10), d(13));
		balance(biz, ccode);
		return "[ok];midx=" + midx + ";seq=" + seq + ";dealnum=" + dealnum + ";";
	}

	private String saleEdit() throws SQLException {
		int biz = biz();
		int[] key = pair(5);
		Object[] mast = one("SELECT m.ccode FROM " + tbl(biz, "_m") + " m INNER JOIN " + tbl(biz, "_d")
				+ " d ON m.midx = d.midx WHERE d.midx = ? AND d.seq = ?", key[0], key[1]);
		if (mast == null) return "전표 품목을 찾을 수 없습니다. (" + p(5) + ")";
		lineStock(biz, key[0], key[1], -1);
		Object[] v = lineValues();
		Object[] all = Arrays.copyOf(v, v.length + 2);
		all[v.length] = key[0];
		all[v.length + 1] = key[1];
		update("UPDATE " + tbl(biz, "_d") + " SET " + LINE_COLS.replace(",", " = ?,") + " = ?, data_updated = NOW()"
				+ " WHERE midx = ? AND seq = ?", all);
		update("UPDATE " + tbl(biz, "_m") + " SET data_updated = NOW(), data_updater = ? WHERE midx = ?", n(15), key[0]);
		lineSet(biz, key[0], key[1], n(6), d(9));
		lineStock(biz, key[0], key[1], 1);
		specials(biz, i(mast[0]), n(6), date(1), n(19), d(10), d(13));
		balance(biz, i(mast[0]));
		return "[ok];midx=" + key[0] + ";seq=" + key[1] + ";";
	}

	private String saleDel() throws SQLException {
		int biz = biz();
		int[] key = pair(1);
		Object[] mast = one("SELECT ccode FROM " + tbl(biz, "_m") + " WHERE midx = ?", key[0]);
		lineStock(biz, key[0], key[1], -1);
		update("DELETE FROM " + tbl(biz, "_d_set") + " WHERE midx = ? AND seq = ?", key[0], key[1]);
		update("DELETE FROM " + tbl(biz, "_d") + " WHERE midx = ? AND seq = ?", key[0], key[1]);
		if (mast != null) balance(biz, i(mast[0]));
		return "[ok]";
	}

	// ---------- receipts (1, receive) and payments (0, payment) ----------

	private String recvSave(boolean ins) throws SQLException {
		int biz = biz(), type = n(5), sub = n(6);
		String t = biz == 1 ? "receive" : "payment";
		Object[] v = { date(1), n(2), n(3), type, sub, p(7), type == 1 ? sub : 0, type == 2 ? sub : 0, d(8), d(9), d(10), d(11), p(13), d(14) };
		String cols = "dealdate, ccode, ocode, dealtype, subcode, submemo, card_code, bankbook_code, amount, dc, savepoint, usepoint, remarks, total";
		if (ins) {
			Object[] all = Arrays.copyOf(v, v.length + 2);
			all[v.length] = p(4).trim().isEmpty() ? null : n(4); // no slip: dealidx stays NULL
			all[v.length + 1] = n(12);
			int nidx = insert("INSERT INTO " + t + " (" + cols + ", dealidx, data_creator, data_created)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, NOW())", all);
			balance(biz, n(2));
			return "[ok];code=" + nidx + ";";
		}
		Object[] old = one("SELECT ccode FROM " + t + " WHERE nidx = ?", n(4));
		if (old == null) return "입출금 자료를 찾을 수 없습니다. (" + p(4) + ")";
		Object[] all = Arrays.copyOf(v, v.length + 1);
		all[v.length] = n(4);
		update("UPDATE " + t + " SET " + cols.replace(",", " = ?,") + " = ? WHERE nidx = ?", all);
		balance(biz, i(old[0]));
		if (i(old[0]) != n(2)) balance(biz, n(2));
		return "[ok];code=" + n(4) + ";";
	}

	private String recvDel() throws SQLException {
		int biz = p(0).trim().equals("0") ? 0 : 1;
		String t = biz == 1 ? "receive" : "payment";
		Object[] old = one("SELECT ccode FROM " + t + " WHERE nidx = ?", n(1));
		update("DELETE FROM " + t + " WHERE nidx = ?", n(1));
		if (old != null) balance(biz, i(old[0]));
		return "[ok]";
	}

	// ---------- orders: sale_ord_* (1) and buy_ord_* (0) ----------

	private String ordMastIns() throws SQLException {
		int biz = biz();
		int midx = insert("INSERT INTO " + tbl(biz, "_ord_m") + " (orddate, ccode, deliverydate, ocode, charge_code, ordstate,"
				+ " data_created, data_creator, data_updated, data_updater) VALUES (?, ?, ?, ?, ?, 0, NOW(), ?, NOW(), ?)",
				date(1), n(2), p(3).isEmpty() ? null : p(3), n(4), n(5), n(5), n(5));
		return "[ok];ordno=" + midx + ";";
	}

	/**
	 * Three layouts, told apart by their count: 19 (OrdEditProdAct: biz, midx[,seq], pcode, name, spec, qty, price, remarks,
	 * mask, sup, vat, dc, tot, tax type, box, piece, employee, date, customer), 20 (CheckBuyOrdActivity: p_8 out qty,
	 * p_15 box again, then piece, employee, date, customer) and 8 (OrdEditOfcProdAct, sales: midx[,seq], pcode, name, spec,
	 * qty, price, remarks, special-price flag).
	 */
	private String ordLineSave(boolean ins) throws SQLException {
		boolean legacy = count <= 8;
		int o = legacy ? -1 : 0;
		int biz = legacy ? 1 : biz(), pcode = n(2 + o), mask, ccode;
		Integer emp;
		double qty = d(5 + o), price = d(6 + o), sup, vat, dc, tot, box, pce;
		int taxType;
		String date;
		int[] key = pair(1 + o);
		if (legacy) {
			mask = p(7).trim().equals("1") ? 1 : 0;
			sup = tot = qty * price;
			vat = dc = box = 0;
			pce = qty;
			taxType = 0;
			emp = null;
			ccode = -1;
			date = LocalDate.now().toString();
		} else {
			boolean wms = count >= 20;
			mask = wms ? 0 : n(8);
			sup = d(9);
			vat = d(10);
			dc = d(11);
			tot = d(12);
			taxType = n(13);
			box = d(14);
			pce = d(wms ? 16 : 15);
			emp = n(wms ? 17 : 16);
			date = date(wms ? 18 : 17);
			ccode = n(wms ? 19 : 18);
		}
		String t = tbl(biz, "_ord_d");
		if (ccode < 0) {
			Object[] m = one("SELECT ccode FROM " + tbl(biz, "_ord_m") + " WHERE midx = ?", key[0]);
			ccode = m == null ? 0 : i(m[0]);
		}
		Object[] v = { pcode, p(3 + o), p(4 + o), qty, price, p(7 + o), sup, vat, dc, tot, taxType, box, pce, emp };
		String cols = "pcode, pname, pnorm, qty, price, remarks, sup_amt, vat, dc, tot_amt, tax_type, box_qty, pce_qty, data_updater";
		int seq = key[1];
		if (ins) {
			seq = i(one("SELECT IFNULL(MAX(seq), 0) + 1 FROM " + t + " WHERE midx = ?", key[0])[0]);
			Object[] all = new Object[v.length + 3];
			all[0] = key[0];
			all[1] = seq;
			System.arraycopy(v, 0, all, 2, v.length);
			all[v.length + 2] = emp;
			update("INSERT INTO " + t + " (midx, seq, " + cols + ", data_creator, data_created, data_updated)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, NOW(), NOW())", all);
		} else {
			Object[] all = Arrays.copyOf(v, v.length + 2);
			all[v.length] = key[0];
			all[v.length + 1] = seq;
			if (update("UPDATE " + t + " SET " + cols.replace(",", " = ?,") + " = ?, data_updated = NOW() WHERE midx = ? AND seq = ?", all) == 0)
				return "주문 품목을 찾을 수 없습니다. (" + p(1 + o) + ")";
		}
		specials(biz, ccode, pcode, date, mask, price, dc);
		return "[ok];seq=" + seq + ";";
	}

	private String ordLineDel() throws SQLException {
		boolean legacy = count <= 1;
		int biz = legacy ? 1 : biz();
		int[] key = pair(legacy ? 0 : 1);
		update("DELETE FROM " + tbl(biz, "_ord_d") + " WHERE midx = ? AND seq = ?", key[0], key[1]);
		return "[ok]";
	}

	// ---------- stock moves (stock_move moves stock; stock_move_plan only plans) ----------

	private static final String MOVE_COLS = "dealdate, ocode_o, ocode_i, scode_o, scode_i, pcode, qty, price, qty_box, qty_ea, remarks";

	private void moveStock(String t, int nidx, int sign) throws SQLException {
		if (!t.equals("stock_move")) return;
		// rack -1 (the editors' "no rack") is the storehouse's own stock, rack 0
		Object[] r = one("SELECT pcode, qty, ocode_o, scode_o, GREATEST(IFNULL(rcode_o, 0), 0), ocode_i, scode_i, GREATEST(IFNULL(rcode_i, 0), 0)"
				+ " FROM stock_move WHERE nidx = ?", nidx);
		if (r == null) return;
		stock(i(r[0]), i(r[2]), i(r[3]), i(r[4]), -sign * dbl(r[1]));
		stock(i(r[0]), i(r[5]), i(r[6]), i(r[7]), sign * dbl(r[1]));
	}

	/** p_0 nidx, p_1 date, p_2/p_3 office out/in, p_4/p_5 storehouse out/in, p_6 pcode, p_7 qty, p_8 price, p_9 employee,
	 *  p_10 box, p_11 piece, p_12 remarks, p_13 "1" = a set product moves as its components, p_14/p_15 rack in/out. */
	private String moveIns(String t) throws SQLException {
		List<Object[]> parts = new ArrayList<>();
		if (p(13).trim().equals("1")) parts = setChildren(n(6));
		if (parts.isEmpty()) parts.add(new Object[] { n(6), 1 });
		StringBuilder codes = new StringBuilder();
		for (Object[] part : parts) {
			boolean whole = parts.size() == 1 && i(part[0]) == n(6);
			double qty = d(7) * dbl(part[1]);
			int nidx = insert("INSERT INTO " + t + " (" + MOVE_COLS + ", rcode_i, rcode_o, data_created, data_creator, data_updated, data_updater)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, NOW(), ?, NOW(), ?)",
					date(1), n(2), n(3), n(4), n(5), i(part[0]), qty, d(8), whole ? d(10) : 0, whole ? d(11) : qty, p(12), n(14), n(15), n(9), n(9));
			moveStock(t, nidx, 1);
			codes.append(codes.length() > 0 ? "," : "").append(nidx);
		}
		return "[ok];code=" + codes.toString().split(",")[0] + ";codes=" + codes + ";";
	}

	private String moveEdit(String t) throws SQLException {
		moveStock(t, n(0), -1);
		if (update("UPDATE " + t + " SET " + MOVE_COLS.replace(",", " = ?,") + " = ?, data_updated = NOW(), data_updater = ? WHERE nidx = ?",
				date(1), n(2), n(3), n(4), n(5), n(6), d(7), d(8), d(10), d(11), p(12), n(9), n(0)) == 0)
			return "이동 자료를 찾을 수 없습니다. (" + p(0) + ")";
		moveStock(t, n(0), 1);
		return "[ok];code=" + n(0) + ";codes=" + n(0) + ";";
	}

	private String moveDel(String t) throws SQLException {
		moveStock(t, n(0), -1);
		update("DELETE FROM " + t + " WHERE nidx = ?", n(0));
		return "[ok]";
	}

	// ---------- stock takes: p_0 nidx, p_1 date, p_2 office, p_3 storehouse, p_4 pcode, p_5 qty, p_6 remarks,
	//            p_7 employee, p_8 "1" = the counted qty replaces the row's, "0" = it is added to it ----------

	private String takeSave(boolean ins) throws SQLException {
		int nidx = n(0);
		if (ins) {
			nidx = insert("INSERT INTO stock_check (dealdate, ocode, scode, pcode, qty, remarks, data_created, data_creator)"
					+ " VALUES (?, ?, ?, ?, ?, ?, NOW(), ?)", date(1), n(2), n(3), n(4), d(5), p(6), n(7));
		} else if (update("UPDATE stock_check SET qty = " + (p(8).trim().equals("0") ? "qty + ?" : "?")
				+ ", remarks = ?, data_updated = NOW(), data_updater = ? WHERE nidx = ?", d(5), p(6), n(7), nidx) == 0) {
			return "실사 자료를 찾을 수 없습니다. (" + p(0) + ")";
		}
		return "[ok];code=" + nidx + ";qnt=" + ((BigDecimal) one("SELECT qty FROM stock_check WHERE nidx = ?", nidx)[0]).toPlainString() + ";";
	}

	private String takeDel() throws SQLException {
		update("DELETE FROM stock_check WHERE nidx = ?", n(0));
		return "[ok]";
	}
}
