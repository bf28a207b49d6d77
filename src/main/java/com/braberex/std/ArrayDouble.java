/*
 * Vector of boxed doubles with list helpers; $ and pop unbox to double, and the $ setter grows by
 * one only when the index equals the size.
 */
package com.braberex.std;

import java.util.Vector;

public class ArrayDouble extends Vector<Double>
{
    public void insert(int i, double e)
        {
        insertElementAt(e, i);
    }


    /**
     * Copies len elements from i into a new array, then drops that range in one call:
     * [1,2,3,4].splice(1,2) returns [2,3] and leaves [1,4].
     */
    public ArrayDouble splice(int i, int len)
        {
        ArrayDouble na = new ArrayDouble();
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

    public double $(int i)
        {
            return get(i).doubleValue();
        }

    public void $(int i, double e)
        {
        // grow by one when setting just past the end
        if ( i==size())
        {
            setSize(i+1);
            }
        set(i, e);
        }

    public ArrayDouble concat(ArrayDouble a)
        {
        // clone gives a new shallow copy, so this array is unchanged by the appended elements.
        ArrayDouble na = (ArrayDouble) clone();
        na.addAll(a);
        return na;
        }

    public void push(double e)
        {
        add(e);
    }

    public double pop()
        {
        return remove(size() - 1).doubleValue();
        }


}
