package org.telvilix.DatabaseTable;

public class Modifier {

	static public enum OrderBy { Asc, Desc };
	
	// This class allows us to change the behavior of selects to 
	// allow things like ORDER BY and DISTINCT
	protected boolean distinct = false;
	protected Enum orderByField = null;
	protected OrderBy orderBy = OrderBy.Asc;

	public static Modifier distinct() {
		Modifier modifier = new Modifier();
		modifier.distinct = true;
		return modifier;
	}
	
	
	/**
	 * Sets distinct on the given modifier and returns it, which is how a modifier from orderBy
	 * gets distinct too.
	 */
	public static Modifier distinct(Modifier modifier) {
		modifier.distinct = true;
		return modifier;
	}
	
	
	public static Modifier orderBy(Enum field) {
		return orderBy(field, OrderBy.Asc);
	}

	/**
	 * Each call makes a new Modifier with distinct false.
	 */
	public static Modifier orderBy(Enum field, OrderBy orderBy) {
		Modifier modifier = new Modifier();
		modifier.orderByField = field;
		modifier.orderBy = orderBy;
		return modifier;
	}

}
