package org.telvilix.DatabaseTable;

import java.util.logging.Logger;

    /*
    Use this class to instantiate logger.
     */
public class SparkLogger {
    private SparkLogger(){}
    public static Logger get(){
        // Every call returns the shared "Spark" logger, so its settings apply to all callers.
        return Logger.getLogger("Spark");
    }
} // end of class
