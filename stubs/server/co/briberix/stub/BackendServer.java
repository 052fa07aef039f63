/*
 * Stand-in for the app's backend: the PHP scripts under /jego3s_server/ and /android_login/ that
 * co.briberix.pub.util.WebUtil posts to (that server is not part of this project). A small HTTP server on
 * the JDK's com.sun.net.httpserver and MariaDB: every call is a form POST, the database it works on is its
 * db_name field (one local MariaDB; db_ip is not used), and the replies have the formats the app parses.
 *   sql_rows.php / *_sql_select.php : runs the posted SELECT, answers a JSON array of row objects or null
 *   sql_exec.php / *_sql_exec.php   : runs the posted statement, answers [ok];id=..;nidx=..;ok=..;rows=..;
 *   the tax_email_, etax_, ebill_, mjcash_ variants run on the shared databases jego3s_tax_email, jego3s_etax,
 *   jego3s_ebill and jego3s_mjcash; login_corp.php checks jego3s_registry.corp, login_user.php the tenant's
 *   employees, app_admin.php writes jego3s_registry.login_log; the slip, order, receipt, stock-move and
 *   stock-take scripts are in SlipScripts. activation/check_act.php is the licence server: it always refuses.
 *   /sk/ is the SG community board on jego3s_registry.sg_board: board_cnt.php counts its posts, the page lists them.
 *   The e-tax relay that TaxEditAct posts SOAP to (/axis2/services/) is EtaxRelay, on the same server.
 * Schema: src/main/sql (tenant.sql for a tenant database, the other files for the shared databases).
 * Start: BackendServer PORT [JDBC_BASE_URL] (default jdbc:mariadb://127.0.0.1:3306/, user root, no password);
 * the app is pointed at it with the system property jego3s.server=http://127.0.0.1:PORT.
 */
package co.briberix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

public final class BackendServer {

	static String jdbcBase = "jdbc:mariadb://127.0.0.1:3306/";
	static final Path SQL_DIR = Paths.get("src/main/sql");
	static final String REGISTRY = "jego3s_registry";
	/** Shared databases of the *_sql_* variants and the registry, each made from src/main/sql/NAME.sql. */
	static final String[] SHARED = { "registry", "tax_email", "etax", "ebill", "mjcash" };

	public static void main(String[] args) throws Exception {
		if (args.length > 1) jdbcBase = args[1];
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("backend stand-in on http://127.0.0.1:" + port + "/ (" + jdbcBase + ")");
	}

	/** Starts the server in this process on 127.0.0.1 (port 0 = a free one) and answers the port taken. */
	public static int start(int port) throws IOException, SQLException {
		for (String db : SHARED) createDatabase("jego3s_" + db, db + ".sql", false);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", BackendServer::handle);
		server.createContext("/axis2/services/", EtaxRelay::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server.getAddress().getPort();
	}

	/** Drops and creates the tenant database NAME from src/main/sql/tenant.sql. */
	public static void freshDatabase(String name) throws IOException, SQLException {
		createDatabase(name, "tenant.sql", true);
	}

	static void createDatabase(String name, String file, boolean drop) throws IOException, SQLException {
		String sql = Files.readString(SQL_DIR.resolve(file), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
		try (Connection c = connect(""); Statement st = c.createStatement()) {
			if (drop) st.execute("DROP DATABASE IF EXISTS `" + dbName(name) + "`");
			st.execute("CREATE DATABASE IF NOT EXISTS `" + dbName(name) + "` CHARACTER SET utf8mb4");
			st.execute("USE `" + dbName(name) + "`");
			for (String stmt : sql.split(";\\s*\n")) if (!stmt.isBlank()) st.execute(stmt);
		}
	}

	/** A connection to database DB with the session the app's SQL needs: not strict, no ONLY_FULL_GROUP_BY, backslash escapes. */
	public static Connection connect(String db) throws SQLException {
		Properties p = new Properties();
		p.setProperty("user", "root");
		p.setProperty("password", "");
		Connection c = new org.mariadb.jdbc.Driver().connect(jdbcBase + db, p);
		try (Statement st = c.createStatement()) {
			st.execute("SET SESSION sql_mode = ''");
		}
		return c;
	}

	static String dbName(String name) {
		if (name == null || !name.matches("\\w+")) throw new IllegalArgumentException("db_name이 올바르지 않습니다: " + name);
		return name;
	}

	static void handle(HttpExchange ex) throws IOException {
		String reply;
		int status = 200;
		try {
			Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String path = ex.getRequestURI().getPath();
			String script = path.substring(path.lastIndexOf('/') + 1);
			reply = path.equals("/android_login/activation/check_act.php") ? "ret=0;"
					: path.startsWith("/jego3s_server/") ? answer(script, f) : path.startsWith("/sk/") ? board(script) : null;
			if (reply == null) {
				status = 404;
				reply = "not found: " + path;
			}
		} catch (Exception e) {
			reply = "[error] " + e.getMessage();
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	static Map<String, String> form(String body) {
		Map<String, String> f = new HashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			f.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return f;
	}

	static String answer(String script, Map<String, String> f) throws Exception {
		switch (script) {
			case "login_corp.php": return loginCorp(f);
			case "login_user.php": return loginUser(f);
			case "app_admin.php": return loginLog(f);
		}
		String sql = f.getOrDefault("p_0", "");
		for (String db : SHARED) {
			if (db.equals("registry")) continue;
			if (script.equals(db + "_sql_select.php")) return rows("jego3s_" + db, sql);
			if (script.equals(db + "_sql_exec.php")) return exec("jego3s_" + db, sql);
		}
		java.util.List<String> ps = new java.util.ArrayList<>();
		while (f.containsKey("p_" + (ps.size() + 1))) ps.add(f.get("p_" + (ps.size() + 1)));
		if (script.equals("sql_rows.php")) return rows(dbName(f.get("db_name")), sql, ps.toArray(new String[0]));
		if (script.equals("sql_exec.php")) return exec(dbName(f.get("db_name")), sql, ps.toArray(new String[0]));
		if (!SlipScripts.handles(script)) return null;
		try (Connection c = connect(dbName(f.get("db_name")))) {
			c.setAutoCommit(false);
			try {
				String reply = new SlipScripts(c, f).run(script);
				c.commit();
				return reply;
			} catch (Exception e) {
				c.rollback();
				throw e;
			}
		}
	}

	/** Rows of a SELECT as the app reads them: keys in select order, MySQL text values, null for no rows. */
	static String rows(String db, String sql, String... ps) throws SQLException {
		try (Connection c = connect(db); Statement st = run(c, sql, ps, Statement.NO_GENERATED_KEYS)) {
			ResultSet rs = st.getResultSet();
			if (rs == null) return "null";
			ResultSetMetaData md = rs.getMetaData();
			StringBuilder sb = new StringBuilder("[");
			while (rs.next()) {
				Map<String, String> row = new LinkedHashMap<>();
				for (int i = 1; i <= md.getColumnCount(); i++) row.put(md.getColumnLabel(i), rs.getString(i));
				if (sb.length() > 1) sb.append(',');
				sb.append('{');
				boolean first = true;
				for (Map.Entry<String, String> e : row.entrySet()) {
					if (!first) sb.append(',');
					first = false;
					sb.append(json(e.getKey())).append(':').append(json(e.getValue()));
				}
				sb.append('}');
			}
			return sb.length() == 1 ? "null" : sb.append(']').toString();
		}
	}

	static String exec(String db, String sql, String... ps) throws SQLException {
		try (Connection c = connect(db); Statement st = run(c, sql, ps, Statement.RETURN_GENERATED_KEYS)) {
			long id = 0;
			try (ResultSet keys = st.getGeneratedKeys()) {
				if (keys.next()) id = keys.getLong(1);
			}
			return "[ok];id=" + id + ";nidx=" + id + ";ok=" + id + ";rows=" + Math.max(0, st.getUpdateCount()) + ";";
		}
	}

	/** Runs SQL on C: with the values posted beside it (p_1 …) bound to its ? marks when there are any, else as written. */
	static Statement run(Connection c, String sql, String[] ps, int keys) throws SQLException {
		if (ps.length == 0) {
			Statement st = c.createStatement();
			st.execute(sql, keys);
			return st;
		}
		PreparedStatement st = c.prepareStatement(sql, keys);
		for (int i = 0; i < ps.length; i++) st.setString(i + 1, ps[i]);
		st.execute();
		return st;
	}

	static String json(String s) {
		if (s == null) return "null";
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
			else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
			else sb.append(ch);
		}
		return sb.append('"').toString();
	}

	/** The SG community board (shop…/sk/): board_cnt.php answers the number of posts, the board page lists them. */
	static String board(String script) throws SQLException {
		try (Connection c = connect(REGISTRY); Statement st = c.createStatement()) {
			if (script.equals("board_cnt.php")) {
				ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM sg_board");
				rs.next();
				return rs.getString(1);
			}
			if (!script.isEmpty()) return null;
			StringBuilder sb = new StringBuilder("<html><body><ul>");
			ResultSet rs = st.executeQuery("SELECT subject, data_created FROM sg_board ORDER BY nidx DESC");
			while (rs.next())
				sb.append("<li>").append(rs.getString(1).replace("&", "&amp;").replace("<", "&lt;")).append(" (").append(rs.getString(2)).append(")</li>");
			return sb.append("</ul></body></html>").toString();
		}
	}

	/** login_corp.php: company id and password against jego3s_registry.corp; an expired company is refused. */
	static String loginCorp(Map<String, String> f) throws SQLException {
		try (Connection c = connect(REGISTRY); PreparedStatement ps = c.prepareStatement(
				"SELECT id, passwd, dbname, IFNULL(dbip, '127.0.0.1') dbip, IFNULL(edate, '9999-12-31') edate,"
						+ " IFNULL(hide_emsg, 0) hide_emsg, IFNULL(grp_id, '') grp_id FROM corp WHERE id = ?")) {
			ps.setString(1, f.getOrDefault("uid", "").trim());
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) return "등록되지 않은 회사ID 입니다.";
				if (!f.getOrDefault("passwd", "").equals(rs.getString("passwd") == null ? "" : rs.getString("passwd")))
					return "비밀번호가 일치하지 않습니다.";
				if (rs.getString("edate").compareTo(LocalDate.now().toString()) < 0)
					return "사용기한이 만료되었습니다. (사용기한: " + rs.getString("edate") + ")";
				return "[ok];id=" + rs.getString("id") + ";dbname=" + rs.getString("dbname") + ";dbip=" + rs.getString("dbip")
						+ ";edate=" + rs.getString("edate") + ";hide_emsg=" + rs.getString("hide_emsg") + ";grp_id=" + rs.getString("grp_id") + ";";
			}
		}
	}

	/** login_user.php: employee login id (any case) and password against the tenant's employees. */
	static String loginUser(Map<String, String> f) throws SQLException {
		try (Connection c = connect(dbName(f.get("db_name"))); PreparedStatement ps = c.prepareStatement(
				"SELECT e.code, IFNULL(e.gcode, 0) gcode, IFNULL(e.ocode, 0) ocode, IFNULL(e.name, '') name, IFNULL(e.hpno, '') hpno,"
						+ " IFNULL(IFNULL(e.scode, (SELECT MIN(x.scode) FROM office_x_storehouse x WHERE x.ocode = e.ocode)), 0) scode,"
						+ " IFNULL(e.passwd, '') passwd, e.hidden FROM employees e WHERE UPPER(e.login_id) = UPPER(?) ORDER BY e.hidden, e.code")) {
			ps.setString(1, f.getOrDefault("uid", "").trim());
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next() || rs.getInt("hidden") != 0) return "등록되지 않은 사용자ID 입니다.";
				if (!f.getOrDefault("passwd", "").equals(rs.getString("passwd"))) return "비밀번호가 일치하지 않습니다.";
				return "[ok];ucode=" + rs.getString("code") + ";gcode=" + rs.getString("gcode") + ";ocode=" + rs.getString("ocode")
						+ ";uname=" + rs.getString("name").replace(';', ',') + ";hpno=" + rs.getString("hpno").replace(';', ',')
						+ ";scode=" + rs.getString("scode") + ";";
			}
		}
	}

	/** app_admin.php: the login log. */
	static String loginLog(Map<String, String> f) throws SQLException {
		try (Connection c = connect(REGISTRY); PreparedStatement ps = c.prepareStatement(
				"INSERT INTO login_log (ip, homepageid, userid, app_version, androidcode, screensize, logdate, data_created)"
						+ " VALUES (?, ?, ?, ?, ?, ?, ?, NOW())")) {
			String[] keys = { "ip", "homePageID", "userID", "app_version", "androidCode", "screenSize", "logdate" };
			for (int i = 0; i < keys.length; i++) ps.setString(i + 1, f.getOrDefault(keys[i], ""));
			ps.executeUpdate();
			return "[ok]";
		}
	}
}
