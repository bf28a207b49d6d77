/*
 * A configuration entry whose run pushes each stored parameter, in the order added, into the
 * configuration manager.
 */
package com.braberex.util.test;

import com.braberex.std.Array;

public class TestConfiguration implements Test
{
	Array<TestParam> ps=new Array<TestParam>();
	Array<TestMacro> ms=new Array<TestMacro>();
	
	public void addParam(Object v)
	{
		TestParam tp=(TestParam)v;
		ps.push(tp);
	}
	
	public void addMacro(Object v)
	{
		TestMacro tm=(TestMacro)v;
		ms.push(tm);
	}

	
	public String getId()
	{
		return null;
	}

	public void setId(String id)
	{
	}

	public void test(Assertions ass)
	{
		for (int i=0;i<ps.length();i++)
		{
			TestParam p=ps.$(i);
			// Needs a configuration manager on the Assertions; a later parameter with the same
			// name is set after an earlier one.
			ass.getConfigurationManager().setParameter(p.getName(),p.getValue());
		}
	}

}
