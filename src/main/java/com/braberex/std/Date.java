/*
 * Holds the moment it was created; getTime gives milliseconds since the epoch as a double.
 */
package com.braberex.std;

public class Date 
{
	private java.util.Date date;
	
	private Date(java.util.Date d)
	{
		date = d;
	}
	
	public static Date now() 
	{
		return new Date(new java.util.Date());
	}
	
	public double getTime()
	{
		return date.getTime();
	}
}
