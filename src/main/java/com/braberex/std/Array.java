/*
 * Growable list built on a Vector, offering push, pop, splice, concat and join alongside
 * dollar-suffixed helpers that pass straight through to the vector. get and set go through the $
 * accessors, and writing exactly one index past the end appends.
 */
package com.braberex.std;

import java.util.Vector;

public class Array<T>
{
    private Vector<T> javaVector;

    public Array()
    {
        javaVector = new Vector<T>();
    }

    // Constructor for initializing with
    // some list of eg. Strings
    public Array(T[] elements)
    {
        this();
        for (int i = 0; i < elements.length; ++i)
        	{
            push(elements[i]);
            }
        }

    /**
     * Wraps the given vector without copying, so changes through either are seen by both.
     */
    public Array(Vector<T> v)
        {
        javaVector = v;
        }


    public void insert(int i, T e)
        {
        javaVector.insertElementAt(e, i);
    }


    /**
     * Removes len elements starting at i and returns them in order; each pass reads and removes
     * index i because removal shifts the next element down, so [a,b,c,d].splice(1,2) returns [b,c]
     * and leaves [a,d].
     */
    public Array<T> splice(int i, int len)
        {
        Array<T> returnValue = new Array<T>();

        // ensure we have enough space
        returnValue.javaVector.setSize(len);
        for (int j = 0; j < len; ++j)
        {
            // insert into our new vector
            returnValue.javaVector.set(j, javaVector.get(i));
            // remove it from out source Vector
            javaVector.removeElementAt(i);
            }

        //return our filled Vector
        return returnValue;

        } // end splice

    public int length()
        {
        return javaVector.size();
        }

    public T get(int i)
    {
        return $(i);
        }

    public T $(int i)
    {
            return javaVector.get(i);
        }

    public void set(int i, T e)
        {
        $(i, e);
    }


    public void $(int i, T e)
        {
        // grow by one when setting just past the end
        if ( i==javaVector.size())
        {
            javaVector.setSize(i+1);
            }

        javaVector.set(i, e);
        }

    public Array<T> concat(Array<T> a)
        {
        Array<T> returnValue = new Array<T>();

        // The result starts from a shallow clone, so neither this array nor a changes.
        returnValue.javaVector = (Vector<T>) this.javaVector.clone();
        returnValue.javaVector.addAll(a.javaVector);

        return returnValue;
        }

    public void push(T e)
        {
        javaVector.add(e);
    }

    public T pop()
    {
        // On an empty array length()-1 is -1 and the vector throws.
        return javaVector.remove(length() - 1);
        }

    public Iterator<T> iterator()
        {
        return new Iterator<T>(javaVector.iterator());
    }

    public void copyInto$(T[] a)
        {
        javaVector.copyInto(a);
        }

    public boolean isEmpty$()
        {
        return javaVector.isEmpty();
        }

    public T peek$()
        {
        return javaVector.elementAt(length() - 1);
        }

    public int indexOf$(T o)
        {
        return javaVector.indexOf(o);
        }

    public void addAll$(Array<T> a)
        {
        javaVector.addAll(a.javaVector);
        }

    public boolean contains$(T a)
        {
            return javaVector.contains(a);
        }

    public void clear$()
        {
        javaVector.clear();
        }

    public T lastElement$()
    {
        return javaVector.lastElement();
        }
    public T firstElement$()
        {
        return javaVector.firstElement();
        }

    public T remove$(int i)
        {
        return javaVector.remove(i);
        }

    /**
     * Removes only the first element whose equals matches t and reports whether one was found.
     */
    public boolean remove(T t)
        {
        for (int i = 0; i < javaVector.size(); i++)
            if (get(i).equals(t))
                {
                javaVector.remove(i);
                return true;
                }

        return false;
        }

    /**
     * Builds the text by string concatenation, so a null element shows as "null" and an empty
     * array gives "".
     */
    public String join(String separator)
        {
        String s = "";
        for (int i = 0; i < javaVector.size(); i++)
        {
            if (i > 0)
            {
                s += separator;
            }
            s += javaVector.get(i);
        }

        return s;
        }  

}
