/*
 * Sends exceptions from the table code through one global policy. Under Log, the exception is
 * logged with log4j and the caller continues; under Throw, it is rethrown wrapped in the unchecked
 * DatabaseTableException. setPolicy changes the behaviour for every later call.
 */
package org.telvilix.DatabaseTable;

import org.apache.log4j.Logger;

public class ExceptionProcessor {
	
	static public enum Policy {Log, Throw};
	
	/**
	 * The policy is static, so one setting applies to every caller.
	 */
	private static Policy policy = Policy.Log;
	
	@SuppressWarnings("serial")
	static public class DatabaseTableException extends RuntimeException {
		public DatabaseTableException(String message, Exception exception) {
			super(message, exception);
		}
	}
	
	private ExceptionProcessor() {
	}
	
	static public void setPolicy(Policy passedPolicy) {
		policy = passedPolicy;
	}
	
	static public Policy getPolicy() {
		return policy;
	}
	
	static public void process(Exception e) {
		process("Error in org.camputit.DatabaseTable code", e);
	}
	
	static public void process(String message, Exception e) {
		// Wrapping in a RuntimeException lets the exception pass out of methods that declare no
		// checked exceptions.
		if (policy == Policy.Throw) {
			throw new DatabaseTableException(message, e);
		}
		
		Logger logger = Logger.getLogger(ExceptionProcessor.class);
		// The logger gets the cause itself, so the stack trace is recorded and the method then
		// returns normally.
		logger.error(e.getMessage(), e);
	}

}
