package com.braberex.util.test;

/**
 * One case of a TestMacro: holds what its &lt;sequence&gt; element contains, as the Unserializer
 * hands it over (the XML of each child element, or the text).
 */
public class TestSequence
{
	private String value = "";

	public void setValue(String value)
	{
		this.value += value;
	}
}
