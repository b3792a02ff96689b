package org.telvilix.DatabaseTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
A table of the database: a subclass names the table and its columns as an enum, and sets each
column's default value in initRow.  That default gives the column's type: a String, an Integer,
an enum (saved as its name) or a table's Class (a reference to a row of that table, saved as its
int id; the Class itself means no row yet and is saved as NULL).
*/
public class DatabaseTable {
	public static enum Id { id };

	protected String tableName;
	protected Enum[] columnNames;
	protected String idFieldName = "id";
	protected DatabaseRow referenceRow;
	private static final Pattern jsonEscapedCharacters = Pattern.compile("[\\x00-\\x1f<>&\\u2028\\u2029]");

	@SuppressWarnings("serial")
	public class DatabaseRow extends Hashtable<Enum, Object> {
		public int getId() {
			return getDatabaseId(this);
		}

		// Inserts the row when it has no id yet and keeps the generated id, else updates it by its id
		public boolean dbSave() {
			boolean insert = (getId() == -1);
			// Parameters follow columnNames in this same order, one per "Column=?"; the id is not
			// among them, so an insert lets the database generate it.
			String query = (insert ? "INSERT INTO " : "UPDATE ") + tableName + " SET " + enumsToString(columnNames, false, ",", true, null);
			Vector<Object> parameters = new Vector<Object>();
			for (Enum columnName : columnNames) {
				parameters.add(get(columnName));
			}
			if (!insert) {
				// The id parameter is added after every column's value to match this last
				// placeholder.
				query += " WHERE " + idFieldName + "=?";
				parameters.add(getId());
			}
			int generatedId = executeUpdate(query, parameters.toArray());
			// A result of 0 means no key came back, so the row keeps -1; on an error it also keeps
			// -1.
			if (insert && (generatedId > 0)) {
				put(Id.id, generatedId);
			}
			// Updates and deletes give 0, which counts as success.
			return generatedId != -1;
		}

		// Saves a copy of the row as a new row of its table and gives the copy
		public DatabaseRow dbDuplicate() {
			DatabaseRow returnValue = createRowObject();
			returnValue.putAll(this);
			// The copy's id is reset to -1 so its dbSave inserts instead of overwriting the source
			// row; the column values themselves are shared, not copied.
			returnValue.put(Id.id, -1);
			returnValue.dbSave();
			return returnValue;
		}

		public boolean dbDelete() {
			return executeUpdate("DELETE FROM " + tableName + " WHERE " + idFieldName + "=?", new Object[] {getId()}) != -1;
		}

		protected String getIdString() {
			return idFieldName + "=" + getId();
		}

		protected String getJsonIdString() {
			return idFieldName + ":" + getId();
		}

		public String toString() {
			String returnValue = "[DatabaseRow   TableName=" + tableName + "  " + getIdString();
			for (Enum columnName : columnNames) {
				returnValue += "  " + columnName.toString() + "=" + get(columnName);
			}
			return returnValue + "]";
		}
	}

	public DatabaseTable(String tableName, Enum[] columnNames) {
		this.tableName = tableName;
		this.columnNames = columnNames;
		// initRow runs here, during this constructor, before a subclass's own field initializers
		// have run.
		createReferenceRow();
	}

	public DatabaseRow createRowObject() {
		return new DatabaseRow();
	}

	protected void initRow(DatabaseRow rowHash) {
	}

	public DatabaseRow create() {
		DatabaseRow returnValue = createRowObject();
		// Set before initRow, because getId unboxes this entry and would throw on a row without
		// it.
		returnValue.put(Id.id, -1);
		initRow(returnValue);
		return returnValue;
	}

	protected int getDatabaseId(DatabaseRow valuesHash) {
		return (Integer) valuesHash.get(Id.id);
	}

	protected void createReferenceRow() {
		referenceRow = create();
	}

	protected Object getReferenceValue(Enum columnName) {
		return referenceRow.get(columnName);
	}

	// Called on each row read from the database
	protected void convertHash(DatabaseRow valuesHash) {
	}

	protected Connection createDatabaseConnection() {
		return new SparkDBConnection().conn;
	}

	protected void setElement(PreparedStatement preparedStatement, int index, Object value) throws SQLException {
		if (value instanceof Class) {
			preparedStatement.setNull(index, Types.INTEGER);
		} else if (value instanceof Enum) {
			preparedStatement.setString(index, ((Enum) value).name());
		} else {
			preparedStatement.setObject(index, value);
		}
	}

	// Reads a column as the type of its reference value; a NULL gives the reference value
	@SuppressWarnings("unchecked")
	protected Object getElement(ResultSet resultSet, int index, Object referenceValue) throws SQLException {
		// Read as text first so wasNull can tell a NULL apart, then read again as the reference
		// value's type.
		Object returnValue = resultSet.getString(index);
		if (resultSet.wasNull()) {
			returnValue = referenceValue;
		} else if (referenceValue instanceof Enum) {
			// An unknown name makes valueOf throw IllegalArgumentException, which the SQLException
			// handler in selects does not catch.
			returnValue = Enum.valueOf(((Enum) referenceValue).getDeclaringClass(), (String) returnValue);
		} else if ((referenceValue instanceof Integer) || (referenceValue instanceof Class)) {
			returnValue = resultSet.getInt(index);
		}
		return returnValue;
	}

	public DatabaseRow select(int id) {
		return first(selects(idFieldName + "=?", new Object[] {id}));
	}

	public DatabaseRow select(Enum field, Object value) {
		return select(new Enum[] {field}, new Object[] {value});
	}

	public DatabaseRow select(Enum[] fields, Object[] values) {
		return first(selects(fields, values));
	}

	private DatabaseRow first(List<DatabaseRow> rows) {
		return rows.isEmpty() ? null : rows.get(0);
	}

	public List<DatabaseRow> selects(Enum[] fields, Object[] values) {
		return selects(enumsToWhereString(fields), values);
	}

	public List<DatabaseRow> selects(Where where) {
		return selects(where.clause, where.values);
	}

	public List<DatabaseRow> selects(String whereClause, Object[] parameters) {
		return selects(whereClause, parameters, null);
	}

	public List<DatabaseRow> selects(String whereClause, Object[] parameters, Modifier modifier) {
		List<DatabaseRow> returnValue = new Vector<DatabaseRow>();
		Connection connection = createDatabaseConnection();
		try {
			String query = "SELECT ";
			if ((modifier != null) && modifier.distinct) {
				query += "distinct ";
			}
			// The id is listed first, so it is result column 1 and the table's columns follow from
			// 2 in columnNames order.
			query += enumsToString(columnNames, true, ",", false, null) + " from " + tableName;
			if (whereClause != null) {
				query += " where " + whereClause;
			}
			if ((modifier != null) && (modifier.orderByField != null)) {
				query += " order by " + modifier.orderByField + " " + modifier.orderBy;
			}

			PreparedStatement preparedStatement = prepare(connection, query, parameters);
			ResultSet resultSet = preparedStatement.executeQuery();
			while (resultSet.next()) {
				DatabaseRow valuesHash = createRowObject();
				valuesHash.put(Id.id, resultSet.getInt(1));
				int i = 2;
				for (Enum columnName : columnNames) {
					valuesHash.put(columnName, getElement(resultSet, i, getReferenceValue(columnName)));
					i++;
				}
				convertHash(valuesHash);
				returnValue.add(valuesHash);
			}
		} catch (SQLException exception) {
			// Gives the rows read before the error; a failed query gives an empty list.
			ExceptionProcessor.process(exception);
		} finally {
			SparkDBConnection.closeConnection(connection);
		}
		return returnValue;
	}

	private PreparedStatement prepare(Connection connection, String query, Object[] parameters) throws SQLException {
		// Generated keys are asked for on every statement so executeUpdate can read an insert's
		// id.
		PreparedStatement returnValue = connection.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
		if (parameters != null) {
			for (int i=0; i < parameters.length; i++) {
				setElement(returnValue, i+1, parameters[i]);
			}
		}
		return returnValue;
	}

	// Runs an insert, update or delete: gives the generated id of an insert, 0 for the others, -1 on an error
	private int executeUpdate(String query, Object[] parameters) {
		int returnValue = -1;
		Connection connection = createDatabaseConnection();
		try {
			PreparedStatement preparedStatement = prepare(connection, query, parameters);
			preparedStatement.executeUpdate();
			ResultSet generatedKeys = preparedStatement.getGeneratedKeys();
			returnValue = generatedKeys.next() ? generatedKeys.getInt(1) : 0;
		} catch (SQLException exception) {
			ExceptionProcessor.process(exception);
		} finally {
			SparkDBConnection.closeConnection(connection);
		}
		return returnValue;
	}

	// The column list of a select, or with includeQuestionmark the "Column=?" items of an insert or update;
	// a function named for a column in columnToFunction wraps that column's ?
	protected String enumsToString(Enum[] passedEnums, boolean includeId, String separator, boolean includeQuestionmark, Hashtable<Enum, String> columnToFunction) {
		// For columns {A, B}, a select gives "id,A,B"; with question marks and {B: "f"} it gives
		// "A=?,B=f(?)".
		String returnValue = includeId ? idFieldName : "";
		for (Enum element : passedEnums) {
			String item = element.toString();
			if (includeQuestionmark) {
				String function = (columnToFunction == null) ? null : columnToFunction.get(element);
				item += "=" + ((function == null) ? "?" : function + "(?)");
			}
			returnValue += ((returnValue.length() == 0) ? "" : separator) + item;
		}
		return returnValue;
	}

	public String enumToJavaScriptKey(Enum passedEnum) {
		return passedEnum.toString() + ":";
	}

	// For a web page: {5:{id:5, Column:value, ...}, ...}, keyed by each row's id
	public String toJsonHash(List<DatabaseRow> rows) {
		return toJsonHash(Id.id, rows);
	}

	public String toJsonHash(Enum keyField, List<DatabaseRow> rows) {
		String returnValue = "";
		for (DatabaseRow currentRow : rows) {
			returnValue += ((returnValue.length() == 0) ? "" : ", ") + toJsonValue(currentRow.get(keyField)) + ":{" + currentRow.getJsonIdString();
			for (Enum columnName : columnNames) {
				returnValue += ", " + enumToJavaScriptKey(columnName) + toJsonValue(currentRow.get(columnName));
			}
			returnValue += "}";
		}
		return "{" + returnValue + "}";
	}

	// Numbers bare, strings and enum names quoted (control characters, markup and line separators as unicode escapes), a reference to no row yet as null
	private String toJsonValue(Object value) {
		// A Class reference, a null and any other type all give null.
		String returnValue = "null";
		if (value instanceof Number) {
			returnValue = value.toString();
		} else if ((value instanceof String) || (value instanceof Enum)) {
			returnValue = "\"" + jsonEscapedCharacters.matcher(value.toString().replace("\\", "\\\\").replace("\"", "\\\""))
					.replaceAll(match -> Matcher.quoteReplacement(String.format("\\u%04x", (int) match.group().charAt(0)))) + "\"";
		}
		return returnValue;
	}

	public static String enumsToWhereString(Enum[] passedEnums) {
		String returnValue = "";
		for (Enum element : passedEnums) {
			// For {A, B} this gives "A=? and B=?"; values bind in the same order.
			returnValue += ((returnValue.length() == 0) ? "" : " and ") + element + "=?";
		}
		return returnValue;
	}
}
