/*
 * Declares an empty public class with no fields or methods.
 */
package com.braberex.plugin.tester;

public class TestConfiguration 
{
}
