package com.braberex.util.test;

/**
 * The outcome of one test: n checks, of which errors failed, and status "ok" or "failed" (null
 * until it runs).
 */
public class TestResult
{
	public Test test;
	public int n;
	public int errors;
	public String status;

	public TestResult(Test test)
	{
		this.test = test;
	}
}
