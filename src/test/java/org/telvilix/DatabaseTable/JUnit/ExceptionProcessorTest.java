/*
 * Checks that ExceptionProcessor.process follows the static policy set by setPolicy: under Log it
 * returns, and under Throw it raises DatabaseTableException. The policy is shared static state, so
 * each test sets it first rather than relying on test order.
 */
package org.telvilix.DatabaseTable.JUnit;

import org.telvilix.DatabaseTable.ExceptionProcessor;
import org.junit.Assert;
import org.junit.Test;

public class ExceptionProcessorTest {
    @Test
    public void exceptionCaughtTest(){
        ExceptionProcessor.setPolicy(ExceptionProcessor.Policy.Log);
        RuntimeException testException = new RuntimeException("text exception"); 
        try{
            ExceptionProcessor.process(testException);
            Assert.assertTrue("Exception should not be raised",true);
        }
        catch(ExceptionProcessor.DatabaseTableException e){
            Assert.assertTrue("Exception should not be raised",false);
        }    
    }
    
    @Test
    (expected = ExceptionProcessor.DatabaseTableException.class)
    public void exceptionNotCaughtTest(){
        ExceptionProcessor.setPolicy(ExceptionProcessor.Policy.Throw);
        RuntimeException testException = new RuntimeException("text exception"); 
        ExceptionProcessor.process(testException);
        // Runs only if process returned, which fails the test.
        Assert.assertTrue("Exception should be raised",false);
    }
    
} // end of class
