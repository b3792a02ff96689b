package org.telvilix.DatabaseTable.JUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.telvilix.DatabaseTable.DatabaseJoiner;
import org.telvilix.DatabaseTable.DatabaseTable.DatabaseRow;
import org.telvilix.DatabaseTable.DepartmentTable;
import org.telvilix.DatabaseTable.EmployeeTable;
import org.telvilix.DatabaseTable.EmployeeTable.Title;
import org.telvilix.DatabaseTable.ExceptionProcessor;
import org.telvilix.DatabaseTable.ExceptionProcessor.DatabaseTableException;
import org.telvilix.DatabaseTable.Modifier;
import org.telvilix.DatabaseTable.Where;

// Needs the schema loaded (schema.sql); each test works on rows named after its own unique value
public class DatabaseTableTest {
	private final String unique = "T" + System.nanoTime();
	private final DepartmentTable departmentTable = new DepartmentTable();
	private final EmployeeTable employeeTable = new EmployeeTable();

	@Before
	public void throwErrors() {
		ExceptionProcessor.setPolicy(ExceptionProcessor.Policy.Throw);
	}

	private DatabaseRow saveDepartment(int buildingNumber) {
		DatabaseRow department = departmentTable.create();
		department.put(DepartmentTable.ColumnName.DepartmentName, unique);
		department.put(DepartmentTable.ColumnName.BuildingNumber, buildingNumber);
		assertTrue(department.dbSave());
		return department;
	}

	// The join of EmployeeTable.main, narrowed to this test's employees
	private List<DatabaseRow> joinByDepartment(DatabaseJoiner joiner) {
		Enum[] left = {joiner.getDatabaseIdEnum(departmentTable), EmployeeTable.ColumnName.FirstName};
		Object[] right = {EmployeeTable.ColumnName.DepartmentId, unique};
		return joiner.selects(left, right);
	}

	@Test
	public void getDepartmentCreatesOnceThenFinds() {
		DatabaseRow created = departmentTable.getDepartment(unique);
		DatabaseRow found = departmentTable.getDepartment(unique);
		assertTrue(created.getId() > 0);
		assertEquals(created.getId(), found.getId());
		assertEquals(created.get(DepartmentTable.ColumnName.BuildingNumber), found.get(DepartmentTable.ColumnName.BuildingNumber));
		assertEquals(1, departmentTable.selects(new Enum[] {DepartmentTable.ColumnName.DepartmentName}, new Object[] {unique}).size());
	}

	@Test
	public void updateEmployeeChangesTheSameRow() {
		DatabaseRow first = employeeTable.updateEmployee(unique, "Smith", unique, Title.Worker);
		DatabaseRow second = employeeTable.updateEmployee(unique, "Smith", unique, Title.Manager);
		assertEquals(first.getId(), second.getId());
		assertEquals(Title.Manager, employeeTable.select(first.getId()).get(EmployeeTable.ColumnName.Title));
	}

	@Test
	public void joinGivesBothIdsAndDepartmentColumns() {
		DatabaseRow employee = employeeTable.updateEmployee(unique, "Jones", unique, Title.President);
		DatabaseRow department = departmentTable.getDepartment(unique);
		DatabaseJoiner joiner = new DatabaseJoiner(employeeTable, departmentTable);
		List<DatabaseRow> joinedRows = joinByDepartment(joiner);
		assertEquals(1, joinedRows.size());
		DatabaseRow joinedRow = joinedRows.get(0);
		assertEquals(employee.getId(), joiner.getDatabaseId(employeeTable, joinedRow));
		assertEquals(department.getId(), joiner.getDatabaseId(departmentTable, joinedRow));
		assertEquals(unique, joinedRow.get(DepartmentTable.ColumnName.DepartmentName));
		assertEquals(department.get(DepartmentTable.ColumnName.BuildingNumber), joinedRow.get(DepartmentTable.ColumnName.BuildingNumber));
		assertEquals(Title.President, joinedRow.get(EmployeeTable.ColumnName.Title));
	}

	@Test
	public void saveAndSelectKeepEachType() {
		DatabaseRow department = saveDepartment(12);
		assertEquals(12, departmentTable.select(department.getId()).get(DepartmentTable.ColumnName.BuildingNumber));

		DatabaseRow employee = employeeTable.create();
		employee.put(EmployeeTable.ColumnName.FirstName, unique);
		employee.put(EmployeeTable.ColumnName.DepartmentId, department.getId());
		employee.put(EmployeeTable.ColumnName.Title, Title.Manager);
		assertTrue(employee.dbSave());
		DatabaseRow read = employeeTable.select(employee.getId());
		assertTrue(read instanceof EmployeeTable.EmployeeRow);
		assertEquals(unique, read.get(EmployeeTable.ColumnName.FirstName));
		assertEquals(department.getId(), read.get(EmployeeTable.ColumnName.DepartmentId));
		assertEquals(Title.Manager, read.get(EmployeeTable.ColumnName.Title));

		// No department yet: saved as NULL, read back as the reference value
		DatabaseRow unassigned = employeeTable.create();
		assertTrue(unassigned.dbSave());
		assertEquals(DepartmentTable.class, employeeTable.select(unassigned.getId()).get(EmployeeTable.ColumnName.DepartmentId));
	}

	@Test
	public void secondSaveUpdatesInsteadOfInserting() {
		DatabaseRow department = saveDepartment(1);
		int id = department.getId();
		department.put(DepartmentTable.ColumnName.BuildingNumber, 7);
		assertTrue(department.dbSave());
		assertEquals(id, department.getId());
		List<DatabaseRow> rows = departmentTable.selects(new Enum[] {DepartmentTable.ColumnName.DepartmentName}, new Object[] {unique});
		assertEquals(1, rows.size());
		assertEquals(7, rows.get(0).get(DepartmentTable.ColumnName.BuildingNumber));
	}

	@Test
	public void selectsOrdersByModifier() {
		saveDepartment(1);
		saveDepartment(3);
		saveDepartment(2);
		List<DatabaseRow> rows = departmentTable.selects("DepartmentName=?", new Object[] {unique},
				Modifier.orderBy(DepartmentTable.ColumnName.BuildingNumber, Modifier.OrderBy.Desc));
		assertEquals(3, rows.size());
		for (int i=0; i < 3; i++) {
			assertEquals(3 - i, rows.get(i).get(DepartmentTable.ColumnName.BuildingNumber));
		}
	}

	@Test
	public void duplicateSavesACopyAsANewRow() {
		DatabaseRow department = saveDepartment(4);
		int id = department.getId();
		DatabaseRow copy = department.dbDuplicate();
		assertTrue(copy.getId() > id);
		assertEquals(id, department.getId());
		assertEquals(4, departmentTable.select(copy.getId()).get(DepartmentTable.ColumnName.BuildingNumber));
		assertEquals(2, departmentTable.selects(new Enum[] {DepartmentTable.ColumnName.DepartmentName}, new Object[] {unique}).size());
	}

	@Test
	public void deleteRemovesTheRow() {
		DatabaseRow department = saveDepartment(5);
		assertTrue(department.dbDelete());
		assertNull(departmentTable.select(department.getId()));
	}

	@Test
	public void selectsByWhereFromEnums() {
		saveDepartment(8);
		saveDepartment(9);
		Enum[] fields = {DepartmentTable.ColumnName.DepartmentName, DepartmentTable.ColumnName.BuildingNumber};
		List<DatabaseRow> rows = departmentTable.selects(new Where(fields, new Object[] {unique, 9}));
		assertEquals(1, rows.size());
		assertEquals(9, rows.get(0).get(DepartmentTable.ColumnName.BuildingNumber));
	}

	@Test
	public void toJsonHashByIdForATableAndByKeyFieldForAJoin() {
		String quoted = unique + " \"A\\B\"\n</b>";
		String quotedJson = unique + " \\\"A\\\\B\\\"\\u000a\\u003c/b\\u003e";
		DatabaseRow department = departmentTable.getDepartment(quoted);
		int departmentId = department.getId();
		Object buildingNumber = department.get(DepartmentTable.ColumnName.BuildingNumber);
		List<DatabaseRow> departments = departmentTable.selects(new Where("DepartmentName=?", new Object[] {quoted}));
		assertEquals("{" + departmentId + ":{id:" + departmentId + ", DepartmentName:\"" + quotedJson + "\", BuildingNumber:" + buildingNumber + "}}",
				departmentTable.toJsonHash(departments));

		int employeeId = employeeTable.updateEmployee(unique, "Lee", quoted, Title.Worker).getId();
		DatabaseJoiner joiner = new DatabaseJoiner(employeeTable, departmentTable);
		assertEquals("{" + employeeId + ":{EmployeesTest_id:" + employeeId + ", DepartmentsTest_id:" + departmentId
				+ ", EmployeesTest_FirstName:\"" + unique + "\", EmployeesTest_LastName:\"Lee\", EmployeesTest_DepartmentId:" + departmentId
				+ ", EmployeesTest_Title:\"Worker\", DepartmentsTest_DepartmentName:\"" + quotedJson + "\", DepartmentsTest_BuildingNumber:" + buildingNumber + "}}",
				joiner.toJsonHash(joiner.getDatabaseIdEnum(employeeTable), joinByDepartment(joiner)));
	}

	@Test
	public void convertedJoinRowsSaveToTheirTable() {
		int employeeId = employeeTable.updateEmployee(unique, "Lee", unique, Title.Worker).getId();
		DatabaseJoiner joiner = new DatabaseJoiner(employeeTable, departmentTable);
		DatabaseRow employee = joiner.convert(joinByDepartment(joiner), employeeTable).get(0);
		assertTrue(employee instanceof EmployeeTable.EmployeeRow);
		assertEquals(employeeId, employee.getId());

		employee.put(EmployeeTable.ColumnName.Title, Title.Manager);
		assertTrue(employee.dbSave());
		assertEquals(Title.Manager, employeeTable.select(employeeId).get(EmployeeTable.ColumnName.Title));
		assertEquals(1, employeeTable.selects(new Enum[] {EmployeeTable.ColumnName.FirstName}, new Object[] {unique}).size());
	}

	@Test
	public void sqlErrorsThrowOrGiveEmptyResults() {
		try {
			departmentTable.selects("NoSuchColumn=?", new Object[] {1});
			fail("a bad where clause should throw under Policy.Throw");
		} catch (DatabaseTableException expected) {
		}

		ExceptionProcessor.setPolicy(ExceptionProcessor.Policy.Log);
		assertTrue(departmentTable.selects("NoSuchColumn=?", new Object[] {1}).isEmpty());
		DatabaseRow tooLong = departmentTable.create();
		tooLong.put(DepartmentTable.ColumnName.DepartmentName, String.format("%300s", unique));
		assertFalse(tooLong.dbSave());
		assertEquals(-1, tooLong.getId());
	}
}
