package org.telvilix.DatabaseTable;

/*
Class that prepares Where clause corresponding to an array of parameters
*/

public class Where {
    protected String clause = null;
    /**
     * values stays null when the clause has no parameters.
     */
    protected Object[] values = null;
    public Where (String clause){
        this.clause = clause;
    }
    public Where (String clause, Object[] values){
        this.clause = clause;
        this.values = values;
    }
    /**
     * The clause is built from the enum parameters. values is stored in the order given.
     */
    public Where (Enum[] parameters, Object[] values){
        this.values = values;
        clause = DatabaseTable.enumsToWhereString(parameters);
    }
} // end of class
