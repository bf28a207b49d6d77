package com.braberex.std;

import java.util.LinkedHashMap;

/**
 * Haxe-style string-keyed map. Keys are given back in the order they were first set.
 */
public class Hash<T>
{
	private LinkedHashMap<String, T> map = new LinkedHashMap<String, T>();

	public void set(String key, T value)
	{
		map.put(key, value);
	}

	public T get(String key)
	{
		return map.get(key);
	}

	public boolean exists(String key)
	{
		return map.containsKey(key);
	}

	public Iterator<String> keys()
	{
		return new Iterator<String>(map.keySet().iterator());
	}
}
