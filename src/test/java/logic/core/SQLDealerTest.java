/*
 * Fills a MySQL source database in the table layout that importFromRebsir reads, runs the import
 * into a target database and checks the tables it creates. connect and rows are public so that
 * other tests reuse them: connect reads sqlconfig.properties from the working directory on each
 * call, rows flattens a result into one comparable string, and insert adds one row by positional
 * parameters. Both databases are dropped before and after the run, so a rerun starts from nothing.
 */
package logic.core;

import static org.junit.Assert.assertEquals;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

public class SQLDealerTest {

	/**
	 * A connection to the database db, with the settings of sqlconfig.properties.
	 */
	public static Connection connect(String db) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream("sqlconfig.properties")) {
			p.load(in);
		}
		String url = p.getProperty("url");
		url = url.startsWith("jdbc:mysql://") ? url : "jdbc:mysql://" + url;
		return DriverManager.getConnection(url + db, p.getProperty("username"), p.getProperty("password"));
	}

	/**
	 * The rows of the query, their columns joined by a space.
	 */
	public static String rows(Statement s, String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		ResultSet r = s.executeQuery(sql);
		while (r.next()) {
			String row = r.getString(1);
			// Columns of a row are joined by a space, so rows (10,11) and (11,12) give "[10 11, 11
			// 12]"; an empty result gives "[]".
			for (int i = 2; i <= r.getMetaData().getColumnCount(); i++) {
				row += " " + r.getString(i);
			}
			rows.add(row);
		}
		return rows.toString();
	}

	private static void insert(Connection c, String table, Object... row) throws Exception {
		// One marker per value, so three values give "?, ?, ?"; setObject then binds them in
		// column order.
		String marks = String.join(", ", Collections.nCopies(row.length, "?"));
		try (PreparedStatement p = c.prepareStatement("INSERT INTO " + table + " VALUES (" + marks + ")")) {
			for (int i = 0; i < row.length; i++) {
				p.setObject(i + 1, row[i]);
			}
			p.executeUpdate();
		}
	}

	@Test
	public void importsFromRebsir() throws Exception {
		String source = "test_rebsir_source";
		String target = "test_rebsir_target";
		try (Connection c = connect(""); Statement s = c.createStatement()) {
			s.execute("DROP DATABASE IF EXISTS " + source);
			s.execute("CREATE DATABASE " + source);
			s.execute("USE " + source);
			s.execute("CREATE TABLE predicate (id int, flag int, name varchar(255))");
			// The assertions show the flag-0 entry Person turning into a class table listed in
			// concept, and the flag-1 entry knows into a predicate table listed in predicate; p1
			// and p2 hold their members by id.
			insert(c, "predicate", 1, 0, "http://ex.org/o#Person");
			insert(c, "predicate", 2, 1, "http://ex.org/o#knows");
			s.execute("CREATE TABLE p1 (rid int, ind int)");
			insert(c, "p1", 1, 10);
			insert(c, "p1", 2, 11);
			s.execute("CREATE TABLE p2 (rid int, subj int, obj int)");
			insert(c, "p2", 1, 10, 11);
			insert(c, "p2", 2, 11, 12);
			// The inner finally drops both databases even when an assertion fails.
			try {
				new SQLDealer(target).importFromRebsir(source);
				s.execute("USE " + target);
				// Imported tables are named by the part after '#' plus _class or _pred, with
				// columns C0, C1.
				assertEquals("[10, 11]", rows(s, "SELECT C0 FROM Person_class ORDER BY C0"));
				assertEquals("[10 11, 11 12]", rows(s, "SELECT C0, C1 FROM knows_pred ORDER BY C0"));
				assertEquals("[1]", rows(s, "SELECT id FROM concept"));
				assertEquals("[2]", rows(s, "SELECT id FROM predicate"));
			} finally {
				s.execute("DROP DATABASE IF EXISTS " + source);
				s.execute("DROP DATABASE IF EXISTS " + target);
			}
		}
	}
}
