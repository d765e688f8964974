/*
 * Turns OWL assertion axioms into a MySQL database and answers rule-shaped queries against it.
 * Individuals, concepts and predicates each get an integer id from a BiHashMap. Class assertions
 * become one-column rows in a "<concept>_class" table, and object property assertions become
 * two-column rows in a "<pred>_pred" table. Nothing reaches the server until flush, which first
 * queues the table DDL and then the buffered rows. flush and query connect to the database named
 * by the constructor argument, so that database must already exist, for example through
 * dropAndcreateDB. importFromRebsir instead builds the same layout by copying another database.
 */
package logic.core;

import com.yucasolutions.utils.collections.ListUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import logic.program.OntologyRulesReader;
import logic.program.reasoners.ListHash;
import logic.utils.BiHashMap;
import logic.utils.FreePair;
import logic.utils.Pair;

import org.semanticweb.owlapi.model.OWLAxiom;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassAssertionAxiom;
import org.semanticweb.owlapi.model.OWLDataPropertyAssertionAxiom;
import org.semanticweb.owlapi.model.OWLObjectPropertyAssertionAxiom;
import org.semanticweb.owlapi.model.OWLPropertyAssertionAxiom;

public class SQLDealer {

	/**
	 * Table that rewriteQueryToSQL handles specially: atoms with this symbol keep the bare table
	 * name and use the columns id and name instead of C0/C1.
	 */
	private static final String INDIVIDUAL_TABLE = "individual";
	/**
	 * put returns the integer id used in row tuples; getLeft2right maps ids to names, and
	 * createTables writes those pairs into the individual table.
	 */
	private BiHashMap.AutoIncBiHashMap<String> individuals;
	private BiHashMap.AutoIncBiHashMap<String> predicates;
	private BiHashMap.AutoIncBiHashMap<String> concepts;
	/**
	 * Rows waiting per table: the key is a table name and the values are tuple strings such as
	 * "(3)" or "(3, 7)"; flush joins each list into one INSERT.
	 */
	private ListHash<String, String> tablesTuples;
	/**
	 * Defaults, replaced by readProperties when the properties file loads.
	 */
	private String url = "jdbc:mysql://localhost:3306/";
	private String username = "root";
	private String password = "root";
	private String name;
	/**
	 * Queued SQL: execute(String) only appends here and flush runs the list.
	 */
	private List<String> statements;
	private Set<String> axiomClasses;
	private String propFileName = "sqlconfig.properties";
	/**
	 * When true, flush also writes each statement it runs to "<name>.sql".
	 */
	private boolean generatingScript = false;
	private String answersPath;
	private boolean exportingAnswers;

	/**
	 * Keeps only the last path element and makes it usable as an identifier, e.g.
	 * "/data/my-onto.owl" becomes "my_m_onto_dot_owl".
	 */
	public static String getDBName(final String path) {
		final File file = new File(path);
		return file.getName().replace(".", "_dot_").replace("-", "_m_");
	}

	/**
	 * A missing or unreadable properties file only prints a stack trace, so the default url and
	 * credentials stay in force.
	 */
	public SQLDealer(final String name) {
		axiomClasses = new TreeSet<String>();
		this.name = name;
		this.individuals = new BiHashMap.AutoIncBiHashMap<String>();
		this.predicates = new BiHashMap.AutoIncBiHashMap<String>();
		this.concepts = new BiHashMap.AutoIncBiHashMap<String>();
		this.statements = new ArrayList<String>();
		this.tablesTuples = new ListHash<String, String>();
		try {
			readProperties();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	private void readProperties() throws IOException {
		final Properties prop = new Properties();
		try (final InputStream inputStream = new FileInputStream(propFileName)) {
			if (inputStream != null) {
				prop.load(inputStream);
			} else {
				throw new FileNotFoundException("property file '" + propFileName + "' not found in the classpath");
			}
		}
		this.username = prop.getProperty("username");
		this.password = prop.getProperty("password");
		this.url = prop.getProperty("url");
		if (!this.url.startsWith("jdbc:mysql://")) {
			this.url = "jdbc:mysql://" + this.url;
		}
	}

	/**
	 * Connects to the server URL without a database. Dropping first makes the create start from an
	 * empty database. SQL errors are rethrown as IllegalStateException.
	 */
	public void dropAndcreateDB(final String name) {
		try (Connection connection = DriverManager.getConnection(url, username, password)) {
			System.out.println("Database connected!");
			try (Statement s1 = connection.createStatement()) {
				s1.executeUpdate("DROP DATABASE IF EXISTS " + name);
			}
			try (Statement s = connection.createStatement()) {
				s.executeUpdate("CREATE DATABASE " + name);
			}
		} catch (final SQLException e) {
			throw new IllegalStateException("Cannot connect the database!", e);
		}
	}

	/**
	 * Only queues statements; flush puts them ahead of everything else. Concept tables have the
	 * single key C0 and predicate tables the composite key (C0,C1). The concept and predicate
	 * INSERTs are skipped when empty, because a VALUES list with no tuples is not valid SQL.
	 */
	private String createTables() {
		execute("CREATE TABLE `individual` (  `id` int(11) NOT NULL,  `name` varchar(255) DEFAULT NULL,  PRIMARY KEY (`id`),  KEY `name` (`name`)) ");
		execute("CREATE TABLE `concept` (  `id` int(11) NOT NULL,  `name` varchar(255) DEFAULT NULL,  PRIMARY KEY (`id`),  KEY `name` (`name`)) ");
		execute("CREATE TABLE `predicate` (  `id` int(11) NOT NULL,  `name` varchar(255) DEFAULT NULL,  PRIMARY KEY (`id`),  KEY `name` (`name`)) ");
		execute(insert("individual", individuals));
		for (final int id : concepts.getLeft2right().keySet()) {
			execute("CREATE TABLE `" + getConceptName(id) + "` (`C0` int(11) NOT NULL,  "
					+ "PRIMARY KEY (`C0`))");
		}
		if (concepts.size() > 0) {
			execute(insert("concept", concepts));
		} else {
			System.out.println("No concepts!!!!!");
		}
		for (final int id : predicates.getLeft2right().keySet()) {
			execute("CREATE TABLE `" + getPredName(id) + "` (`C0` int(11) NOT NULL, `C1` int(11) NOT NULL, "
					+ "PRIMARY KEY (`C0`,`C1`))");
		}
		if (predicates.size() > 0) {
			execute(insert("predicate", predicates));
		} else {
			System.out.println("No predicates!!!");
		}
		return "";
	}

	/**
	 * Doubles backslashes and then double quotes, and wraps the result: a"b\c becomes "a""b\\c".
	 * This relies on MySQL reading double-quoted text as a string literal.
	 */
	private static String quote(final String string) {
		return "\"" + string.replace("\\", "\\\\").replace("\"", "\"\"") + "\"";
	}

	/**
	 * Synchronized because it mutates the shared maps and row lists. Axioms that are not
	 * assertions only register their classes and properties, so empty tables for them still exist
	 * at query time. Any exception is printed with its axiom and swallowed, so one bad axiom does
	 * not stop loading.
	 */
	public synchronized void addAssertion(final OWLAxiom assertion) {
		try {
			axiomClasses.add(assertion.getClass().toString());
			if (assertion instanceof OWLClassAssertionAxiom) {
				final OWLClassAssertionAxiom a = (OWLClassAssertionAxiom) assertion;
				final String name = a.getIndividual().toStringID();
				// Passing the name through getDBName matches the table name that rewriteQueryToSQL
				// derives from a rule symbol.
				final String c = getDBName(OntologyRulesReader.getShortName(a.getClassExpression()));
				final int i = individuals.put(name);
				final String co = getConceptName(concepts.put(c));
				tablesTuples.put(co, "(" + i + ")");
			} else if (assertion instanceof OWLObjectPropertyAssertionAxiom) {
				final OWLPropertyAssertionAxiom p = (OWLPropertyAssertionAxiom) assertion;
				final String pred = getDBName(OntologyRulesReader.getShortName(p.getProperty()));
				final int o1 = individuals.put(OntologyRulesReader.getName(p.getSubject()));
				final int o2 = individuals.put(OntologyRulesReader.getName(p.getObject()));
				final String pd = getPredName(predicates.put(pred));
				tablesTuples.put(pd, "(" + o1 + ", " + o2 + ")");
			} else if (assertion instanceof OWLDataPropertyAssertionAxiom) {
				// data property assertions are not stored
			} else {
				Stream<OWLClass> s = assertion.classesInSignature();
				s.forEach(c -> concepts.put(getDBName(OntologyRulesReader.getShortName(c))));
				assertion.objectPropertiesInSignature()
						.forEach(c -> predicates.put(getDBName(OntologyRulesReader.getShortName(c))));
				assertion.dataPropertiesInSignature()
						.forEach(c -> predicates.put(getDBName(OntologyRulesReader.getShortName(c))));
			}
		} catch (final Exception e) {
			System.out.println(assertion);
			e.printStackTrace();
		}
	}

	private void insert(final String table, final Object... values) {
		final String sql = "INSERT INTO " + table + " VALUES (" + ListUtils.toParenthesisString(Arrays.asList(values))
				+ ");";
		execute(sql);
	}

	/**
	 * Builds one multi-row INSERT from the id-to-name entries, e.g. id 1 with name ex#a gives (1,
	 * "ex#a").
	 */
	private String insert(final String table, final BiHashMap<?, ?> hash) {
		final List<String> ins = ListUtils.transform(hash.getLeft2right().entrySet(),
				x -> "(" + prep(x.getKey()) + ", " + prep(x.getValue()) + ")");
		return "INSERT INTO " + table + " VALUES " + ListUtils.listToString(ins, ", ") + ";";
	}

	/**
	 * Strings are quoted literals; other values, such as the integer ids, are written with
	 * toString.
	 */
	private static String prep(final Object key) {
		if (key instanceof String) {
			return quote(key.toString());
		}
		return key.toString();
	}

	/**
	 * Turns an id back into its name plus suffix, e.g. the id of "knows" gives "knows_pred".
	 */
	private String getPredName(final int i) {
		return predicates.getRight(i) + "_pred";
	}

	private void execute(final String sql) {
		statements.add(sql);

	}

	private String getConceptName(final int i) {
		return concepts.getRight(i) + "_class";
	}

	public boolean isGeneratingScript() {
		return generatingScript;
	}

	public void setGeneratingScript(final boolean generatingScript) {
		this.generatingScript = generatingScript;
	}

	/**
	 * Swaps out the queued statements so that createTables' DDL comes first, re-appends them, and
	 * then adds one INSERT per row table; rows need their tables to exist. Every statement runs on
	 * one Statement in list order.
	 */
	public void flush() {
		System.out.println(ListUtils.listToString(axiomClasses, ",\n"));
		System.out.println("Building DB Queries");
		final List<String> statements = this.statements;
		this.statements = new ArrayList<String>();
		createTables();
		System.out.println(this.url + this.name);
		this.statements.addAll(statements);
		for (final Map.Entry<String, List<String>> t : tablesTuples.entries()) {
			final String sql = "INSERT INTO " + t.getKey() + " VALUES " + ListUtils.listToString(t.getValue(), ", ")
					+ ";";
			this.statements.add(sql);
		}

		System.out.println("[" + this.statements.size() + "] statements");
		String st = null;
		System.out.println("Writing to DB");
		PrintStream writer = null;
		if (isGeneratingScript()) {
			try {
				writer = new PrintStream(new File(this.name + ".sql"));
			} catch (final FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		// An SQLException prints the statement that failed (st) before it is wrapped. The script
		// file only receives statements that have already run, and the queue is cleared only after
		// all of them succeed.
		try (Connection connection = DriverManager.getConnection(this.url + this.name, username, password)) {
			try (Statement s1 = connection.createStatement()) {
				for (final String sql : this.statements) {
					st = sql;
					s1.execute(sql);
					if (isGeneratingScript() && writer != null) {
						writer.println(sql);
					}
				}
				this.statements.clear();
			}
			System.out.println("DB created");
		} catch (final SQLException e) {
			System.err.println(st);
			throw new IllegalStateException("Cannot connect the database!", e);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	/**
	 * Builds one SELECT DISTINCT over the stored tables. With individuals true, each frontier
	 * variable v gets an extra atom individual(v, v_ind) and the head is rebuilt from the v_ind
	 * variables, so the query returns names instead of ids. Each body atom k maps to a table,
	 * arity 1 to "_class" and other arities to "_pred". Every variable occurrence is recorded as
	 * (table, (k, argument index)). Shared variables become equality conditions. Without any
	 * shared variable there is no WHERE clause.
	 */
	public static String rewriteQueryToSQL(Rule q, final boolean individuals) {
		q.mark(0L);
		String query = "SELECT DISTINCT ";
		if (individuals) {
			final FTerm first = q.getHead().first();
			final Set<Variable> avar = new TreeSet<Variable>(q.getFrontier());
			final List<Variable> newvars = new ArrayList<Variable>();
			final ArrayList<Term> body = new ArrayList<Term>();
			body.addAll(q.getBody());
			for (final Variable v : avar) {
				final Variable newv = new Variable(v + "_ind");
				newvars.add(newv);
				body.add(new FTerm(INDIVIDUAL_TABLE, Arrays.asList(v, newv)));
			}
			final FTerm newHead = new FTerm(first.getSymbol(), newvars);
			final Rule newQ = new Rule(Arrays.asList(newHead), body);
			newQ.mark(0L);
			q = newQ;
		}
		final ListHash<String, Integer> tables = new ListHash<String, Integer>();
		final Set<Variable> avar = new TreeSet<Variable>(q.getFrontier());
		final ListHash<String, FreePair<String, Pair<Integer>>> positions = new ListHash<String, FreePair<String, Pair<Integer>>>();
		boolean joined = false;
		int k = 0;
		for (final FTerm t : q.getBody()) {
			final String suffix = (t.getArity() == 1 ? "_class" : "_pred");
			final String symbol = t.getSymbol();
			// The individual symbol is used as the table name itself, with no suffix.
			final String table = symbol.equals(INDIVIDUAL_TABLE) ? INDIVIDUAL_TABLE : getDBName(symbol) + suffix;
			tables.put(table, k);
			int i = 0;
			for (final Term arg : t.getSubTerms()) {
				if (arg instanceof Variable) {
					final String varName = arg.toString();
					final List<FreePair<String, Pair<Integer>>> l = positions.put(varName,
							new FreePair<String, Pair<Integer>>(table, new Pair<Integer>(k, i)));
					// joined becomes true once any variable appears a second time.
					joined = joined || (l.size() > 1);
				}
				i++;
			}
			++k;
		}
		// Each selected variable uses its first occurrence; the WHERE equalities make every other
		// occurrence equal to it.
		query += ListUtils.listToString(
				ListUtils.transform(avar, v -> getPosition(positions.getValue(v.toString()).get(0), tables)), ", ");
		final ArrayList<String> tableslist = new ArrayList<String>();
		// A table used by several atoms is listed once per atom with alias table+index, e.g. atoms
		// 0 and 1 over a_class give "a_class a_class0, a_class a_class1".
		for (final Map.Entry<String, List<Integer>> entry : tables.entries()) {
			if (entry.getValue().size() == 1) {
				tableslist.add(entry.getKey());
			} else {
				for (final Integer index : entry.getValue()) {
					tableslist.add(entry.getKey() + " " + entry.getKey() + index);
				}
			}
		}
		query += " FROM " + ListUtils.listToString(tableslist, ", ");
		final List<String> eq = new ArrayList<String>();
		if (joined) {
			for (final Map.Entry<String, List<FreePair<String, Pair<Integer>>>> e : positions.entries()) {
				final List<FreePair<String, Pair<Integer>>> value = e.getValue();
				if (value.size() > 1) {
					// Chains neighbouring occurrences, so three occurrences a, b, c give a=b AND
					// b=c, which is enough to make all three equal.
					for (int i = 1; i < value.size(); i++) {
						eq.add(getPosition(value.get(i - 1), tables) + "=" + getPosition(value.get(i), tables));
					}

				}
			}
			query += " WHERE " + ListUtils.listToString(eq, " AND ");
		}
		return query;
	}

	/**
	 * Uses the alias when the table appears more than once. Argument i maps to column Ci, except
	 * in the individual table, where argument 0 is id and any other is name. Example: X as
	 * argument 0 of atom 0 over a repeated a_class gives "a_class0.C0".
	 */
	private static String getPosition(final FreePair<String, Pair<Integer>> freePair,
			final ListHash<String, Integer> tables) {
		String name = freePair.first;
		if (tables.get(name).size() > 1) {
			name += freePair.second.first;
		}
		String col = ".C" + freePair.second.second;
		if (freePair.first.equals(INDIVIDUAL_TABLE)) {
			if (freePair.second.second == 0) {
				col = ".id";
			} else {
				col = ".name";
			}
		}
		return name + col;
	}

	/**
	 * An empty collection does nothing and opens no connection. Each rule is rewritten with
	 * exportingAnswers as its individuals flag, so exported rows hold names. The parts are joined
	 * with UNION, so every rule must yield the same number of columns. Results are only read when
	 * an answers path is set.
	 */
	public void query(final Collection<Rule> queries) {
		final String dbUrl = url + name;
		System.out.println("Connecting " + dbUrl);
		String sqlQuery = null;
		if (queries.size() > 0) {
			try (Connection connection = DriverManager.getConnection(dbUrl, username, password)) {
				final ArrayList<String> sqlUCQ = new ArrayList<String>();
				for (final Rule q : queries) {
					sqlUCQ.add(rewriteQueryToSQL(q, exportingAnswers));
				}
				try (Statement s = connection.createStatement()) {
					sqlQuery = ListUtils.listToString(sqlUCQ, "\n UNION \n");
					final ResultSet result = s.executeQuery(sqlQuery);
					final int n = result.getMetaData().getColumnCount();
					int c = 0;
					BufferedWriter out = null;
					if (exportingAnswers) {
						try {
							// Opened in append mode, so answers from repeated calls accumulate in
							// the same file, one comma-separated line per row.
							out = new BufferedWriter(new FileWriter(answersPath, true));
							while (result.next()) {
								for (int i = 0; i < n; i++) {
									out.write(result.getString(i + 1));
									if (i < n - 1) {
										out.write(", ");
									} else {
										out.newLine();
									}
								}
								c++;
							}
							System.out.println("[" + c + "] tuples");
						} catch (final FileNotFoundException e1) {
							throw new UncheckedIOException(e1);
						} catch (final IOException e1) {
							throw new UncheckedIOException(e1);
						} finally {
							if (out != null) {
								try {
									out.close();
								} catch (final IOException e1) {
									throw new UncheckedIOException(e1);
								}
							}
						}
					}
				}
			} catch (final SQLException e) {
				System.out.println(sqlQuery);
				System.out.println(queries);
				throw new IllegalStateException("Cannot connect the database!", e);
			}
		}

	}

	/**
	 * Recreates this database, then reads the source predicate table, where column 2 is 0 for a
	 * concept and any other value marks a predicate. For each entry it registers the derived table
	 * name, creates the table, and copies its rows from the source table p<id>. Unlike flush,
	 * statements run at once through execute(sql, Statement).
	 */
	public void importFromRebsir(final String dbname) {
		dropAndcreateDB(this.name);
		try (Connection connectionI = DriverManager.getConnection(this.url + dbname, username, password)) {
			try (Connection connection = DriverManager.getConnection(this.url + this.name, username, password)) {
				Statement s = connectionI.createStatement();
				try (Statement s2 = connection.createStatement()) {

					this.execute(
							"CREATE TABLE `individual` (  `id` int(11) NOT NULL,  `name` varchar(255) DEFAULT NULL,  PRIMARY KEY (`id`),  KEY `name` (`name`)) ",
							s2);
					this.execute(
							"CREATE TABLE `concept` (  `id` int(11) NOT NULL,  `name` varchar(255) DEFAULT NULL,  PRIMARY KEY (`id`),  KEY `name` (`name`)) ",
							s2);
					this.execute(
							"CREATE TABLE `predicate` (  `id` int(11) NOT NULL,  `name` varchar(255) DEFAULT NULL,  PRIMARY KEY (`id`),  KEY `name` (`name`)) ",
							s2);
					ResultSet r = s.executeQuery("SELECT * from predicate;");
					ResultSet r1 = null;
					while (r.next()) {
						final int id = r.getInt(1);
						final int flag = r.getInt(2);
						final String name = r.getString(3);
						String tableName = null;
						String cr = null;
						System.out.println("importing " + name);
						switch (flag) {
						case 0:
							tableName = getDBName(name.substring(name.indexOf("#") + 1)) + "_class";
							cr = "CREATE TABLE `" + tableName + "` (`C0` int(11) NOT NULL,  "
									+ "PRIMARY KEY (`C0`))";
							execute("INSERT INTO concept VALUES (" + id + "," + prep(tableName) + ") ;", s2);
							break;
						default:
							tableName = getDBName(name.substring(name.indexOf("#") + 1)) + "_pred";
							cr = "CREATE TABLE `" + tableName + "` (`C0` int(11) NOT NULL, `C1` int(11) NOT NULL, "
									+ "PRIMARY KEY (`C0`,`C1`))";
							execute("INSERT INTO predicate VALUES (" + id + "," + prep(tableName) + ") ;", s2);
							break;
						}

						execute(cr, s2);
						// a new statement keeps the outer result set open; closing it closes r1
						final Statement s3 = connectionI.createStatement();
						r1 = s3.executeQuery("SELECT * from p" + id + ";");
						final List<String> list = new ArrayList<String>(2000);
						while (r1.next()) {
							switch (flag) {
							case 0:
								// Copies columns 2 (and 3) of the source row, which hold the ids;
								// column 1 is not copied.
								cr = "(" + r1.getInt(2) + ")";
								break;
							default:
								cr = "(" + r1.getInt(2) + ", " + r1.getInt(3) + ")";
								break;
							}
							list.add(cr);
							// Sends rows in batches of 2000 per INSERT, e.g. 4500 rows give two
							// full batches in the loop and one of 500 afterwards.
							if (list.size() == 2000) {
								execute(addTuples(tableName, list), s2);
								list.clear();
							}
						}
						if (list.size() > 0) {
							execute(addTuples(tableName, list), s2);
							list.clear();
						}
						s3.close();
					}
					s.close();
					System.out.println("DB created");
				}
			}
		} catch (final SQLException e) {
			throw new IllegalStateException("Cannot connect the database!", e);
		}
	}

	private String addTuples(final String tableName, final List<String> list) {
		return "INSERT INTO " + tableName + " VALUES " + ListUtils.listToString(list, ", ") + ";";
	}

	/**
	 * Runs immediately on the given statement, unlike the queuing execute(String).
	 */
	private void execute(final String sql, final Statement s) throws SQLException {
		s.execute(sql);
	}

	// q(x,y) <- a(x) ^ a(y) ^ p(x).
	public static void main(final String[] args) {
		// Prints the SQL for the rule in the comment above with individuals set to true, so the
		// selected columns come from the individual table's name column.
		final FTerm[] head = { new FTerm("q", new Variable("?X"), new Variable("?Y")) };
		final FTerm[] body = { new FTerm("a", new Variable("?X")), new FTerm("a", new Variable("?Y")),
				new FTerm("p", new Variable("?X")) };
		final Rule q = new Rule(Arrays.asList(head), Arrays.asList(body));
		System.out.println(rewriteQueryToSQL(q, true));
	}

	/**
	 * A null path turns answer export off, and query then runs without reading results.
	 */
	public void setAnswersPath(final String answersPath) {
		this.answersPath = answersPath;
		this.exportingAnswers = answersPath != null;
	}

}
