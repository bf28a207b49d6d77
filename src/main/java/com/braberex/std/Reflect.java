package com.braberex.std;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Haxe-style reflection. A field is answered only when it is a public method of the object.
 */
public class Reflect
{
	public static Object field(Object o, String name)
	{
		Method[] ms = o.getClass().getMethods();
		for (int i = 0; i < ms.length; i++)
		{
			if (ms[i].getName().equals(name))
			{
				return ms[i];
			}
		}
		return null;
	}

	public static Object callMethod(Object o, Object method, Array args)
	{
		Object[] params = new Object[args.length()];
		args.copyInto$(params);
		try
		{
			return ((Method) method).invoke(o, params);
		}
		catch (InvocationTargetException e)
		{
			throw new Error(e.getCause());
		}
		catch (IllegalAccessException e)
		{
			throw new Error(e);
		}
	}
}
