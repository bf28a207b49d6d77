/*
 * Turns a Throwable's printed stack trace into a String by printing to an in-memory writer.
 */
package com.braberex.system;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTrace
{
	public static String getStackTrace(Throwable t)
	{
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
