/*
 * Named string parameters shared by tests, plus an expand operation on text.
 */
package com.braberex.util.test;

public interface ConfigurationManager
{
	 public void setParameter(String name,String value);
	 public String getParameter(String name);
	 public String expand(String content);
}
