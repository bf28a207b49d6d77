/*
 * Vector of boxed ints with list helpers; $ and pop unbox to int, and the $ setter grows by one
 * only when the index equals the size.
 */
package com.braberex.std;

import java.util.Vector;

public class ArrayInt extends Vector<Integer>
{
    public void insert(int i, int e)
        {
        insertElementAt(e, i);
    }


    /**
     * Copies len elements from i into a new array, then drops that range: [5,6,7].splice(0,2)
     * returns [5,6] and leaves [7].
     */
    public ArrayInt splice(int i, int len)
        {
        ArrayInt na = new ArrayInt();
        na.setSize(len);
        for (int j = 0; j < len; ++j)
        {
            na.set(j, get(j + i));
            }
        removeRange(i, i + len);
        return na;
    }

    public int length()
        {
        return size();
        }

    public int $(int i)
        {
            return get(i).intValue();
        }

    public void $(int i, int e)
        {
        // grow by one when setting just past the end
        if ( i==size())
        {
            setSize(i+1);
            }
        set(i, e);
        }

    public ArrayInt concat(ArrayInt a)
        {
        // clone gives a new shallow copy, so this array is unchanged by the appended elements.
        ArrayInt na = (ArrayInt) clone();
        na.addAll(a);
        return na;
        }

    public void push(int e)
        {
        add(e);
    }

    public int pop()
        {
        return remove(size() - 1).intValue();
        }


}
