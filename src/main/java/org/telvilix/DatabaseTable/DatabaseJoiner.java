/*
 * Presents several DatabaseTables as one read-only joined table. init merges every table's column
 * enums into one list and maps each column enum, plus one TableId enum per table, back to its
 * owning table. The selects methods turn enum pairs into an implicit-join WHERE clause, run
 * "SELECT ids, columns FROM t1, t2 ...", and fill DatabaseJoinRows that hold each table's id under
 * its TableId key. convert then splits joined rows back into single-table rows. Saving, deleting,
 * duplicating, creating and single-id lookups throw UnsupportedOperationException.
 */
package org.telvilix.DatabaseTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class DatabaseJoiner extends DatabaseTable {
	/**
	 * Each constant's ordinal is the index of a table in databaseTables, so at most ten tables can
	 * be joined; an eleventh makes init throw ArrayIndexOutOfBoundsException.
	 */
	private enum TableId {
		Table0Id, Table1Id, Table2Id, Table3Id, Table4Id, Table5Id, Table6Id, Table7Id, Table8Id, Table9Id
	};

	/**
	 * Row that holds the columns of all joined tables plus one id per table, keyed by that table's
	 * TableId constant rather than by a single id field.
	 */
	public class DatabaseJoinRow extends DatabaseRow {
		public int getId() {
			throw new UnsupportedOperationException("DatabaseJoinRow.getId not supported, see DatabaseJoiner.getDatabaseId(DatabaseTable table, DatabaseRow valuesHash)");
		}

		/**
		 * Reads the id stored under this table's TableId key, for example the Table1Id entry for
		 * the second joined table.
		 */
		public int getId(DatabaseTable table) {
			return getDatabaseId(table, this);
		}

		public boolean dbSave() {
			throw new UnsupportedOperationException("DatabaseJoinRow.dbSave not supported,  a hash with data from multiple tables can't saved");
		}

		public DatabaseRow dbDuplicate() {
			throw new UnsupportedOperationException("DatabaseJoinRow.dbDuplicate not supported,  a hash with data from multiple tables can't be duplicated");
		}
				
		public boolean dbDelete() {
			throw new UnsupportedOperationException("DatabaseJoinRow.dbDelete not supported,  a hash with data from multiple tables can't be deleted from the database");
		}
	
		protected String getIdString() {
			String returnValue = "";
			for (DatabaseTable currentTable : databaseTables) {
				returnValue += currentTable.tableName + ".id= " + "not complete" + " ";
			}
			return returnValue;
		}
		
		/**
		 * Builds something like "EmployeesTest_id:3, DepartmentsTest_id:7", with ids in
		 * databaseTables order and a comma only between entries.
		 */
		protected String getJsonIdString() {
			String json = "";
			for (int i=0; i < databaseTables.length; i++) {
				DatabaseTable currentTable = databaseTables[i];
				if (i!=0) {
					json += ", ";
				}
				json += currentTable.tableName + "_id:" + getDatabaseId(currentTable, this);
			}
			return json;
		}
		
		
		public String toString() {
			String returnValue = "[DatabaseJoinRow ";
			returnValue += "  TableName="+tableName;
			
			for (int i=0; i < databaseTables.length; i++) {
				DatabaseTable currentTable = databaseTables[i];
				returnValue += currentTable.tableName+"."+currentTable.idFieldName+"="+getDatabaseId(currentTable, this)+" ";
			}
			
			returnValue += "  "+getIdString();

			for (Enum columnName : columnNames) {
				returnValue += "  " + columnName.toString() + "=" + get(columnName);
			}
			
			returnValue += "]";
			
			return returnValue;
		}
		
	} // End DatabaseJoinRow class
	
	/**
	 * The array order fixes which TableId each table gets and where its id sits in the result set.
	 */
	DatabaseTable[] databaseTables = null;
	/**
	 * Routes each column enum, and each TableId, to its table, so its name can be qualified as
	 * table.column. If two tables share an enum constant, the later table wins.
	 */
	private Hashtable<Enum, DatabaseTable> columnEnumToDatabaseTable;
	private Hashtable<DatabaseTable, Enum> databaseTableToEnumId;

	/**
	 * The parent constructor needs a name and columns, so it gets the first table's. init then
	 * replaces both with the combined values.
	 */
	public DatabaseJoiner(DatabaseTable table1, DatabaseTable table2) {
		super(table1.tableName, table1.columnNames);
		databaseTables = new DatabaseTable[2];
		databaseTables[0] = table1;
		databaseTables[1] = table2;
		init();
	}

	public DatabaseJoiner(DatabaseTable[] passedDatabaseTables) {
		// The array must hold at least one table, because element 0 is read before init runs.
		super(passedDatabaseTables[0].tableName, passedDatabaseTables[0].columnNames);
		databaseTables = passedDatabaseTables;
		init();
	}

	
	private void init() {
		// With two tables this yields "[DatabaseJoin: EmployeesTest DepartmentsTest ]".
		tableName = "[DatabaseJoin: ";
		int totalEnumsCount = 0;
		databaseTableToEnumId = new Hashtable<DatabaseTable, Enum>();
		int i = 0;
		for (DatabaseTable currentTable : databaseTables) {
			tableName += currentTable.tableName+" ";
			totalEnumsCount+= currentTable.columnNames.length;
			
			databaseTableToEnumId.put(currentTable, TableId.values()[i]);
			i++;
			
		}
		tableName+="]";
		
		// Once we build this the object will asume the enums total from all the tables
		columnEnumToDatabaseTable = new Hashtable<Enum, DatabaseTable>();
		// The combined list keeps table order and then declaration order within each table, and
		// selects reads result-set columns in exactly this order.
		columnNames = new Enum[totalEnumsCount];
		i=0;
		for (DatabaseTable currentTable : databaseTables) {
			for (Enum current : currentTable.columnNames) {
				columnNames[i] = current;
				columnEnumToDatabaseTable.put(current, currentTable);
				i++;
			}

			// Registering the TableId lets selects and convert resolve it to its table just like
			// an ordinary column.
			columnEnumToDatabaseTable.put(getDatabaseIdEnum(currentTable), currentTable);
			
		}


	}

	
	public DatabaseRow createRowObject() {
		return new DatabaseJoinRow();
	}

	
	/**
	 * Currently, DatabaseJoiner.selects(Enum[], Object[]) puts "= <table>.<column>" for a value that
	 * is an enum from one of the joined tables rather than binding the value.  If the enum
	 * isn't from one of the joined tables, the value itself is bound as a parameter.
	 */
	public List<DatabaseRow> selects(Enum[] fieldNames, Object[] fieldValues) {	
		// Collects only the values that become "?" placeholders, in placeholder order, so the
		// bound parameters line up with the clause.
		Vector<Object> updatedFieldValues = new Vector<Object>();

		String whereClause = "";
		boolean firstClause = true;
		for (int i=0; i < fieldNames.length; i++) {
			Enum currentField = fieldNames[i];
			Object currentValue = fieldValues[i];
			if (!firstClause) {
				whereClause += " and ";
			}
			
			String rightHandSide = "";
			if (currentValue instanceof Enum) {
				@SuppressWarnings("rawtypes")
				Enum currentValueEnum = (Enum) currentValue;
				// An enum that belongs to no joined table is bound as an ordinary parameter, like
				// any non-enum value.
				DatabaseTable valueEnumTable = columnEnumToDatabaseTable.get(currentValueEnum);
				if (valueEnumTable==null) {
					rightHandSide = "?";
					updatedFieldValues.add(currentValue);
				} else {
					System.out.println("database joiner, currentValueEnum = "+currentValueEnum);
					// A TableId value becomes that table's qualified id column, found by ordinal.
					// Any other known enum becomes its owning table's qualified column.
					if (currentValueEnum instanceof TableId) {
						System.out.println("  special case");
						int tableNumber = currentValueEnum.ordinal();
						DatabaseTable tempTable = databaseTables[tableNumber];
						rightHandSide = tempTable.tableName + "." + tempTable.idFieldName;

						System.out.println("  " + rightHandSide);
						
					} else {
						System.out.println("  non-special case");
						rightHandSide = valueEnumTable.tableName + "." + currentValueEnum.toString();
						System.out.println(",  " + rightHandSide);
					}
					
				}
			} else {
				rightHandSide = "?";
				updatedFieldValues.add(currentValue);
			}
			
			// Every field must be a column of a joined table or a TableId. For anything else the
			// lookup returns null and getDatabaseIdEnum(null) throws NullPointerException.
			DatabaseTable fieldEnumTable =  columnEnumToDatabaseTable.get(currentField);
			String leftHandSide	 = "";
			if (currentField==getDatabaseIdEnum(fieldEnumTable)) {
				leftHandSide = fieldEnumTable.tableName + "." + fieldEnumTable.idFieldName;
			} else {
				leftHandSide = fieldEnumTable.tableName + "." + currentField;
			}
			
			// In EmployeeTable.main, the field is the departments TableId and the value is
			// EmployeeTable's DepartmentId. That gives " DepartmentsTest.<its
			// idFieldName>=EmployeesTest.DepartmentId" and no bound parameters.
			whereClause += " " + leftHandSide + "=" + rightHandSide;
			
			firstClause = false;
		}
	
		
		System.out.println("in get, whereClause = "+whereClause);
		Object[] updatedFieldValuesArray = updatedFieldValues.toArray();
		return selects(whereClause, updatedFieldValuesArray);
	}

	
	public List<DatabaseRow> selects(String whereClause, Object[] parameters, Modifier modifier) {
		List<DatabaseRow> results = new Vector<DatabaseRow>();
		
		try {
			// All tables are queried through the first table's connection, so they must live in
			// the same database.
			Connection connection = databaseTables[0].createDatabaseConnection();
	
			// includeId is true, so the select list starts with one id column per table, followed
			// by every combined column.
			String sqlColumnNames = enumsToString(columnNames, true, ",", false, null);
			// The above is for names and not variable place holders so "false"
	
			// Example queries
			//	  SELECT Names.id, Names.FirstName, Names.lastName, Departments.id,
			//						    Departments.DepartmentName, Departments.BuildingNumber,
			//							EmployeeTitles.id, EmployeeTitles.TitleName
			//						FROM Names, Departments, EmployeeTitles
			//						WHERE Names.DepartmentId = Departments.id AND
			//							  Names.TitleId = EmployeeTitles.id;
			String query = "SELECT ";
			
			if ((modifier != null) && modifier.distinct) {
				query += " distinct ";
			}
			
			query += sqlColumnNames + " from ";
			for (int i=0; i < databaseTables.length; i++) {
				if (i!=0) {
					query+=", ";
				}
				query += databaseTables[i].tableName;
			}
			query += " ";
			
			if (whereClause!=null) {
				query += " where " + whereClause;
			}
			
			if ((modifier!=null) && (modifier.orderByField!=null)) {
				// orderByField must be a column of a joined table, or the table lookup returns
				// null and this line throws NullPointerException.
				query += " order by " + columnEnumToDatabaseTable.get(modifier.orderByField).tableName + "." + modifier.orderByField.toString() + " " + modifier.orderBy;
			}
			
			
			PreparedStatement preparedStatement = connection.prepareStatement(query);
	
			if (parameters!=null) {
				for (int i=0; i< parameters.length; i++) {
					// JDBC parameter indexes start at 1.
					setElement(preparedStatement, i+1, parameters[i]);
				}
			}
	
			ResultSet resultSet = preparedStatement.executeQuery();
			while (resultSet.next()) {
				DatabaseJoinRow valuesHash = (DatabaseJoinRow) createRowObject();
	
				// The first databaseTables.length result columns are the ids, in table order,
				// matching the select list built by enumsToString.
				for (int i=0; i < databaseTables.length; i++) {
					int id = resultSet.getInt(i+1);
					DatabaseTable currentTable = databaseTables[i];
					valuesHash.put(getDatabaseIdEnum(currentTable), id);
				}
				
		  		// Data columns follow the ids. With two tables the ids are in columns 1 and 2, and
		  		// the first data column is 3.
		  		int i = databaseTables.length+1;
				for (Enum columnName : columnNames) {
					// Each column's type hint comes from the referenceRow of the table that owns
					// it.
					Object referenceValue = getReferenceValue(columnName);
		  			Object value = getElement(resultSet, i, referenceValue);
		  			valuesHash.put(columnName, value);
		  			i++;
				}
		  		
		  		convertHash(valuesHash);
		  		results.add(valuesHash);
			}
		  		
		  	SparkDBConnection.closeConnection(connection);
		} catch (SQLException exception) {
			ExceptionProcessor.process(exception);
		}
		return results;
	}

	
	/**
	 * A joined row has no single id, so id lookup and creating new rows are refused.
	 */
	public DatabaseRow select(int id) {
		throw new UnsupportedOperationException("DatabaseJoinRow.get not supported,  see DatabaseJoiner.join");
	}

	public DatabaseRow create() {
		throw new UnsupportedOperationException("DatabaseJoinRow.create not supported,  see DatabaseJoiner.join to create hashtables");
	}

	protected int getDatabaseId(DatabaseRow valuesHash) {
		throw new UnsupportedOperationException("DatabaseJoinRow.getDatabaseId not supported,  a joined row has multiple ids, see DatabaseJoiner.getDatabaseId(DatabaseTable, DatabaseRow valuesHash");
	}

	public Enum getDatabaseIdEnum(DatabaseTable table) {
		return databaseTableToEnumId.get(table);
	}
	
	
	/**
	 * The row must hold an Integer under the table's TableId. A missing entry throws
	 * NullPointerException when it is unboxed.
	 */
	public int getDatabaseId(DatabaseTable table, DatabaseRow valuesHash) {
		Enum tableIdEnum = getDatabaseIdEnum(table);
		int id = (Integer) valuesHash.get(tableIdEnum);
		return id;
	}
	
	
	protected void createReferenceRow() {
		// No combined reference row exists. Type hints are instead fetched per column from each
		// owning table in getReferenceValue.
		referenceRow = null;
	}

	protected Object getReferenceValue(Enum columnName) {
		DatabaseTable table = columnEnumToDatabaseTable.get(columnName);
		return table.referenceRow.get(columnName);
	}

	
	public String toString() {
		return tableName;
	}

	
	// The includeQuestionmark field is only used on calls that are part of inserts/updates so we don't use it,
	// but we should check it.
	protected String enumsToString(Enum[] passedEnums, boolean includeId, String separator, boolean includeQuestionmark, Hashtable<Enum, String> columnToFunction){
		if (includeQuestionmark) {
			System.out.println("Error in DatabaseJoiner.enumsToString: includeQuestionmark should be false.  True is implies it is used in insert/update oprations but that doesn't apply to joined tables.");
		}
		// With includeId and "," this gives, for example,
		// "EmployeesTest.<idField>,DepartmentsTest.<idField>,EmployeesTest.FirstName,...", each
		// name qualified by its owning table.
		String returnValue = "";
		if (includeId) {
			for (int i=0; i < databaseTables.length; i++) {
				if (i!=0) {
					returnValue += separator;
				}
				DatabaseTable currentTable = databaseTables[i];
				returnValue += currentTable.tableName+"."+currentTable.idFieldName;
			}
		}

		for (Enum element : passedEnums) {
			// The length check leaves out a leading separator when no id columns came first.
			if (returnValue.length()==0) {
				returnValue += columnEnumToDatabaseTable.get(element).tableName + "." + element.toString();
			} else {
				returnValue += separator + columnEnumToDatabaseTable.get(element).tableName + "." + element.toString();
			}
		}
		
		
		return returnValue;
	}

	
	public String enumToJavaScriptKey(Enum passedEnum) {
		String passedEnumName = passedEnum.toString();
		DatabaseTable enumTable = columnEnumToDatabaseTable.get(passedEnum);
		String enumTableName = enumTable.tableName;
		// For example, FirstName from EmployeesTest becomes "EmployeesTest_FirstName:".
		String returnValue = enumTableName + "_" + passedEnumName + ":";
		return returnValue;
	}
	
	public String toJsonHash(List<DatabaseRow> rows) {
		throw new UnsupportedOperationException("DatabaseJoinRow.toJsonHash not supported,  it contains multiple keys, see DatabaseTable.toJsonHash(Enum keyField, List<DatabaseRow> rows)");
	}


	
	/**
	 * Every element must be a DatabaseJoinRow, or the cast throws ClassCastException. Output order
	 * matches input order.
	 */
	public List<DatabaseRow> convert(List<DatabaseRow> joinRows, DatabaseTable table) {
		List<DatabaseRow> returnValue = new Vector<DatabaseRow>();
		
		for (int i=0; i < joinRows.size(); i++) {
			DatabaseJoinRow currentJoinRow =  (DatabaseJoinRow) joinRows.get(i);
			DatabaseRow returnRow = convert(currentJoinRow, table);
			returnValue.add(returnRow);
		}
		
		return returnValue;
	}
	
	public DatabaseRow convert(DatabaseJoinRow joinRow, DatabaseTable table) {
		DatabaseRow returnValue = table.create();

		// The table's own id comes from the joined row's TableId entry and is stored under the
		// plain DatabaseTable.Id.id key.
		returnValue.put(DatabaseTable.Id.id, joinRow.getId(table) );
		
		// Only the target table's columns are copied. Columns from the other joined tables are
		// dropped.
		for (int i=0; i < table.columnNames.length; i++) {
			Enum currentEnum = table.columnNames[i];
			Object currentValue = joinRow.get(currentEnum);
			returnValue.put(currentEnum, currentValue);
		}
		return returnValue;
	}


}
