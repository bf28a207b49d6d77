package com.braberex.util.test;

/**
 * A configuration parameter, loaded from &lt;param name="..." value="..."/&gt;.
 */
public class TestParam
{
	private String name;
	private String value;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
