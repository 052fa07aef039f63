/*
 * Stand-in for the e-tax relay that TaxEditAct posts SOAP to (ENDPOINT_URL + CommandService and + DocumentService, an
 * outside service that is not part of this project), on the e-tax database jego3s_etax (src/main/sql/etax.sql).
 * BackendServer serves it under /axis2/services/. Replies are SOAP envelopes with kec:ReturnCode and kec:ResponseMsg.
 *   CommandService, RequestCode 09 with the supplier's business number as RequestMsg: 01 and the expiry date (yyyyMMdd)
 *   of the certificate registered for it in certificate; none registered, or expired: 02 and a message.
 *   DocumentService: keeps each TaxInvoice sent in tax_invoice and answers 01 with their approval numbers,
 *   |-separated, each the invoice's publish code (ExchangedDocument/ID) followed by its issue date and its row number.
 */
package co.briberix.stub;

import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.xml.parsers.DocumentBuilderFactory;

final class EtaxRelay {

	static final String ETAX = "jego3s_etax";

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), reply;
		int status = 200;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document req = dbf.newDocumentBuilder().parse(ex.getRequestBody());
			String[] answer = path.endsWith("/CommandService") ? command(req.getDocumentElement())
					: path.endsWith("/DocumentService") ? documents(req) : null;
			if (answer == null) {
				status = 404;
				reply = "not found: " + path;
			} else {
				reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
						+ " xmlns:kec=\"http://www.kec.or.kr/standard/Tax/\"><SOAP-ENV:Body><ResponseMessage><kec:ReturnCode>" + answer[0]
						+ "</kec:ReturnCode><kec:ResponseMsg>" + answer[1].replace("&", "&amp;").replace("<", "&lt;")
						+ "</kec:ResponseMsg></ResponseMessage></SOAP-ENV:Body></SOAP-ENV:Envelope>";
			}
		} catch (Exception e) {
			status = 500;
			reply = "[error] " + e;
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** The text of the first element named LOCAL (any namespace) under NODE, or "". */
	static String text(Node node, String local) {
		NodeList nl = ((Element) node).getElementsByTagNameNS("*", local);
		return nl.getLength() == 0 ? "" : nl.item(0).getTextContent().trim();
	}

	/** RequestCode 09: the expiry date of the certificate registered for the business number sent. */
	static String[] command(Element req) throws Exception {
		if (!text(req, "RequestCode").equals("09")) return new String[] { "02", "지원하지 않는 요청코드입니다: " + text(req, "RequestCode") };
		String saupno = text(req, "RequestMsg");
		try (Connection c = BackendServer.connect(ETAX); PreparedStatement ps = c.prepareStatement(
				"SELECT DATE_FORMAT(expire_date, '%Y%m%d'), expire_date <= CURDATE() FROM certificate WHERE saupno = ?")) {
			ps.setString(1, saupno);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) return new String[] { "02", "등록된 인증서가 없습니다. 사업자번호 : " + saupno };
				if (rs.getBoolean(2)) return new String[] { "02", "인증서가 만료되었습니다. 만료일자 : " + rs.getString(1) };
				return new String[] { "01", rs.getString(1) };
			}
		}
	}

	/** Keeps each TaxInvoice sent and answers their approval numbers. */
	static String[] documents(Document req) throws Exception {
		NodeList invoices = req.getElementsByTagNameNS("*", "TaxInvoice");
		LSSerializer out = ((DOMImplementationLS) req.getImplementation()).createLSSerializer();
		out.getDomConfig().setParameter("xml-declaration", false);
		StringBuilder appvNos = new StringBuilder();
		try (Connection c = BackendServer.connect(ETAX); PreparedStatement ps = c.prepareStatement(
				"INSERT INTO tax_invoice (pubcode, submit_id, type_code, issue_date, invoicer_id, invoicee_id, charge_total, tax_total,"
						+ " grand_total, document, data_created) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, NOW())", Statement.RETURN_GENERATED_KEYS);
				PreparedStatement appv = c.prepareStatement("UPDATE tax_invoice SET appv_no = ? WHERE nidx = ?")) {
			for (int i = 0; i < invoices.getLength(); i++) {
				Element inv = (Element) invoices.item(i);
				Element doc = (Element) inv.getElementsByTagNameNS("*", "TaxInvoiceDocument").item(0);
				String pubcode = text(inv.getElementsByTagNameNS("*", "ExchangedDocument").item(0), "ID"), date = text(doc, "IssueDateTime");
				String[] values = { pubcode, text(req.getDocumentElement(), "SubmitID"), text(doc, "TypeCode"), date,
						text(inv.getElementsByTagNameNS("*", "InvoicerParty").item(0), "ID"), text(inv.getElementsByTagNameNS("*", "InvoiceeParty").item(0), "ID"),
						text(inv, "ChargeTotalAmount"), text(inv, "TaxTotalAmount"), text(inv, "GrandTotalAmount"), out.writeToString(inv) };
				for (int k = 0; k < values.length; k++) ps.setString(k + 1, values[k]);
				ps.executeUpdate();
				try (ResultSet keys = ps.getGeneratedKeys()) {
					keys.next();
					String appvNo = date + String.format("%08d", keys.getLong(1));
					appv.setString(1, appvNo);
					appv.setLong(2, keys.getLong(1));
					appv.executeUpdate();
					appvNos.append(i > 0 ? "|" : "").append(pubcode).append(appvNo);
				}
			}
		}
		return new String[] { "01", appvNos.toString() };
	}
}
