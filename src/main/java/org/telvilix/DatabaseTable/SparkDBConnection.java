/*
 * Opens a JDBC connection to a MySQL server whose URL, user name and password come from a
 * properties file read through Config, and exposes it in the public conn field. The no-argument
 * constructor uses fixed file and key names, while the four-argument one takes them as parameters.
 * Both follow the same steps. A failed connect is handed to ExceptionProcessor, which may throw
 * under its policy; otherwise conn is left null, so callers must check it.
 */
package org.telvilix.DatabaseTable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class SparkDBConnection {
    public Connection conn;

    public SparkDBConnection(){
        Config conf = new Config("spark.properties");
        String sparkDatabaseServer = conf.get("SparkDatabaseServer");
        String sparkDatabaseUserName = conf.get("SparkDatabaseUserName");
        String sparkDatabasePassword = conf.get("SparkDatabasePassword");

        // Initialize MySQL db connection
        try {
            // Loads the driver so it registers with DriverManager; any failure is swallowed and
            // only surfaces as the SQLException from getConnection.
            Class.forName("com.mysql.jdbc.Driver").newInstance();
        }
        catch (Exception e) { }
        // Keeps conn null if getConnection throws and ExceptionProcessor returns.
        conn = null;
        try{
            conn = DriverManager.getConnection(sparkDatabaseServer, sparkDatabaseUserName, sparkDatabasePassword);
        }
        catch (SQLException ex){
            // The message carries the server and user name but not the password.
            ExceptionProcessor.process("in DparkDBConection constructor, server = " + sparkDatabaseServer
                    + ", user name = " + sparkDatabaseUserName, ex);
        }        
    } // end of constructor
    
        public SparkDBConnection(String configFileName, String serverReference, String usernameReference, String passwordReference){
        // Each reference is a key looked up in the given file.
        Config conf = new Config(configFileName);
        String sparkDatabaseServer = conf.get(serverReference);
        String sparkDatabaseUserName = conf.get(usernameReference);
        String sparkDatabasePassword = conf.get(passwordReference);

        // Initialize MySQL db connection
        try {
            Class.forName("com.mysql.jdbc.Driver").newInstance();
        }
        catch (Exception e) { }
        conn = null;
        try{
            conn = DriverManager.getConnection(sparkDatabaseServer, sparkDatabaseUserName, sparkDatabasePassword);
        }
        catch (SQLException ex){
            ExceptionProcessor.process("in DparkDBConection constructor, server = " + sparkDatabaseServer
                    + ", user name = " + sparkDatabaseUserName, ex);
        }        
    } // end of constructor
    
    /**
     * A null connection is skipped, and close failures go to ExceptionProcessor instead of
     * propagating directly.
     */
    public static void closeConnection(Connection connection) {
        try {
            if (connection != null) {
                connection.close();
            }
        }
        catch (Exception e) {
            ExceptionProcessor.process(e);
        }
    }   
    
} // end of class
