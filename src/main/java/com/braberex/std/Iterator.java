/*
 * Adapts a java.util.Iterator to hasNext and next, passing each call straight through.
 */
package com.braberex.std;

/**
 * Haxe-style iterator over a java.util.Iterator.
 */
public class Iterator<T>
{
	private java.util.Iterator<T> it;

	public Iterator(java.util.Iterator<T> it)
	{
		this.it = it;
	}

	public boolean hasNext()
	{
		return it.hasNext();
	}

	public T next()
	{
		return it.next();
	}
}
