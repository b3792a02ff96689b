/*
 * Maps the EmployeesTest table and pairs it with DepartmentTable. updateEmployee resolves or
 * creates the department by name, then finds the employee by first and last name or creates one.
 * It sets the department id and title and saves the row. main runs one update, then joins
 * employees to departments on DepartmentId and prints each joined row.
 */
package org.telvilix.DatabaseTable;

import java.util.List;

public class EmployeeTable extends DatabaseTable {
	public enum ColumnName { FirstName, LastName, DepartmentId, Title };
	public enum Title { Worker, Manager, President }

	public class EmployeeRow extends DatabaseRow {
	
	}
	
	public EmployeeTable() {
		super("EmployeesTest", ColumnName.values());
	}

	
	/**
	 * DepartmentId defaults to the DepartmentTable Class object rather than a number, and Title
	 * defaults to Worker.
	 */
	protected void initRow(DatabaseRow valuesHash) {
		valuesHash.put(ColumnName.FirstName, "");
		valuesHash.put(ColumnName.LastName, "");
		valuesHash.put(ColumnName.DepartmentId, DepartmentTable.class);
		valuesHash.put(ColumnName.Title, Title.Worker);
	}
	
	/**
	 * Returning EmployeeRow lets updateEmployee cast the results of select and create to
	 * EmployeeRow.
	 */
	@Override
	public DatabaseRow createRowObject() {
		return new EmployeeRow();
	}
		
	public EmployeeRow updateEmployee(String firstName, String lastName, String department, Title title) {
		DepartmentTable departmentTable = new DepartmentTable();
		// getDepartment saves a missing department before returning it, so the row already has an
		// id to read.
		DatabaseRow departmentRow = departmentTable.getDepartment(department);
	
		int departmentId = departmentRow.getId();
		EmployeeTable employeeTable = new EmployeeTable();
		Enum[] searchFields = {EmployeeTable.ColumnName.FirstName, EmployeeTable.ColumnName.LastName };
		String[] searchValues = {firstName, lastName};
		
		// The lookup is by first and last name together. A match is updated in place instead of
		// being duplicated.
		EmployeeRow employee = (EmployeeRow) employeeTable.select(searchFields, searchValues);
		if (employee==null) {
			employee = (EmployeeRow) employeeTable.create();
			employee.put(ColumnName.FirstName, firstName);
			employee.put(ColumnName.LastName, lastName);
		}

		employee.put(ColumnName.DepartmentId, departmentId);
	    employee.put(ColumnName.Title, title);
		// New and existing rows both go through dbSave, so department and title changes are
		// persisted either way.
		employee.dbSave();
		
		return employee;
	}
	

	
	public static void main(String[] args) {
		EmployeeTable employeeTable = new EmployeeTable();
		DepartmentTable departmentTable = new DepartmentTable();
		
		
		employeeTable.updateEmployee("Steve", "McDonald", "Facilities", Title.Worker);
		
		DatabaseJoiner joiner = new DatabaseJoiner(employeeTable, departmentTable);
		
		// Pairs the departments TableId with EmployeeTable's DepartmentId enum. selects turns this
		// pair into a column-to-column join condition with no bound values.
		Enum[] left = {joiner.getDatabaseIdEnum(departmentTable)};
		Enum[] right = {EmployeeTable.ColumnName.DepartmentId};
		
		List<DatabaseRow> joinedRows = joiner.selects(left, right);

			
		for (DatabaseRow currentRow : joinedRows) {
			System.out.println(
					 currentRow.get(EmployeeTable.ColumnName.FirstName) + " " +
					 currentRow.get(EmployeeTable.ColumnName.LastName) + " (employeeId=" +
					 joiner.getDatabaseId(employeeTable, currentRow) + ", title = " +
					 currentRow.get(EmployeeTable.ColumnName.Title) + ") "+
					" is in " + currentRow.get(DepartmentTable.ColumnName.DepartmentName) + " which is in building number " +
					currentRow.get(DepartmentTable.ColumnName.BuildingNumber) + "."
					);	
		}
		
	}
	
	
	
}
