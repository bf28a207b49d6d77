package com.braberex.std;

import java.lang.reflect.Constructor;

/**
 * Haxe-style runtime type operations.
 */
public class Type
{
	/**
	 * Calls the public constructor of cls that takes as many arguments as args holds.
	 */
	public static Object createInstance(Class cls, Array args)
	{
		Object[] params = new Object[args.length()];
		args.copyInto$(params);
		try
		{
			Constructor[] cs = cls.getConstructors();
			for (int i = 0; i < cs.length; i++)
			{
				if (cs[i].getParameterCount() == params.length)
				{
					return cs[i].newInstance(params);
				}
			}
		}
		catch (Exception e)
		{
			throw new Error(e);
		}
		throw new Error("No constructor of " + cls.getName() + " takes " + params.length + " arguments");
	}

	public static Class getClass(Object o)
	{
		return o == null ? null : o.getClass();
	}
}
