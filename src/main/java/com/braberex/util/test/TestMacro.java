package com.braberex.util.test;

import com.braberex.std.Array;

/**
 * Test that uses a macro. To test the class, use the sequences XMLs. 
 *
 */
public class TestMacro implements Test
{
	Array<TestSequence> ss = new Array<>();
	
	// sequence that is repeat in this test. 
	TestSequence seq;
	
	/**
	 * One sequence (test case) to be executed for this test. It assumes that 
	 * all the sequences have the same process to test, all of them must have
	 * the same input tag (but with different data). 
	 */
	public void addSequence(Object seq)
	{
		// The cast throws ClassCastException for any argument that is not a TestSequence;
		// sequences are kept in the order added.
		ss.push((TestSequence) seq);
	}

	public String getId() {
		return null;
	}

	public void setId(String id) {
	}

	public void test(Assertions ass) {
	}

}
