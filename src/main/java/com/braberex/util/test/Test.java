/*
 * A runnable test with an id that reports through Assertions.
 */
package com.braberex.util.test;

public interface Test
{
	public void setId(String id);
	public String getId();
	public void test(Assertions ass);	
}
