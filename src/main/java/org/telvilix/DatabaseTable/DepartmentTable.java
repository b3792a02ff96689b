/*
 * Maps the DepartmentsTest table with name and building-number columns. getDepartment finds a
 * department by name, or creates and saves one with a random building number if none exists. main
 * exercises this lookup.
 */
package org.telvilix.DatabaseTable;

public class DepartmentTable extends DatabaseTable {
	public enum ColumnName { DepartmentName, BuildingNumber };

	public DepartmentTable() {
		super("DepartmentsTest", ColumnName.values());
	}

	/**
	 * Defaults are "None" and -1, so a building number of -1 marks a row that was never assigned
	 * one.
	 */
	public void initRow(DatabaseRow rowHash) {
		rowHash.put(ColumnName.DepartmentName, "None");
		rowHash.put(ColumnName.BuildingNumber, -1);
	}
	

	
	public DatabaseRow getDepartment(String department) {
		DatabaseRow databaseRow = select(ColumnName.DepartmentName, department);
		if (databaseRow == null) {
			databaseRow = create();
			databaseRow.put(ColumnName.DepartmentName, department);
			// Math.random is in [0,1), so after truncation the building number falls between 0 and
			// 19.
			int buildingNumber = (int) (Math.random() * 20.0);
			databaseRow.put(ColumnName.BuildingNumber, buildingNumber);
			databaseRow.dbSave();
		}
		return databaseRow;		
	}
	

	public static void main(String[] args) {
		DepartmentTable departmentTable = new DepartmentTable();
		DatabaseRow facilities = departmentTable.getDepartment("Facilities");
		System.out.println("Facilites row id is " + facilities.getId() + " and building number is " + facilities.get(ColumnName.BuildingNumber));

	}


}
