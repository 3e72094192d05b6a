/*
 * Declares a single hook that runs a self test against a given target object.
 */
package com.lornerex.solution.test;

public interface ISelfTest {
	
	void selfTest(Object target);
}
