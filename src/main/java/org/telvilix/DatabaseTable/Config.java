/*
 * Loads a properties resource through the current thread's context class loader and answers string
 * lookups from it. getInstance builds one shared instance from spark.properties on its first call
 * and returns that same instance on every later call.
 */
package org.telvilix.DatabaseTable;

import java.io.InputStream;
import java.util.Properties;

public class Config {
	private Properties props;
	
	public Config(String propsFile) {
		try {
		    ClassLoader loader = Thread.currentThread().getContextClassLoader(); 
		    InputStream propsIn = loader.getResourceAsStream(propsFile); 
		    Properties props = new Properties(); 
		    props.load(propsIn);
		    propsIn.close();
		    this.props = props;

		} catch (Exception e) {
			// A missing resource makes getResourceAsStream return null, so load fails and lands
			// here. props then stays null, and under the Log policy any later get throws
			// NullPointerException.
			ExceptionProcessor.process(e);
		}
	}
	
	public String get(String key) {
		return props.getProperty(key);
	}
	
	private static Config instance = null;
	public static Config getInstance() {
		if (instance==null) {
			instance = new Config("spark.properties");
		}
		return instance;
	}
}
