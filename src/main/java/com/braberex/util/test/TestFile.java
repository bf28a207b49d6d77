/*
 * Runs a group of child tests against one shared Assertions, keeping a TestResult per child at the
 * same index. Each child's counts are the change in the shared totals across its run.
 */
package com.braberex.util.test;

import com.braberex.std.Array;
import com.braberex.std.Std;
import com.braberex.system.StackTrace;

public class TestFile implements Test
{
	String id;
	Array<Test> v = new Array<Test>();
	Array<TestResult> vr=new Array<TestResult>();
	
	public void addObject(Object obj)
	{
		Test t=(Test)obj;
		v.push (t);
		
		vr.push(new TestResult(t));
	}
	
	public void test(Assertions ass)
	{
		int n0=0;
		int errors0=0;
		
		for (int i=0;i<v.length();i++)
		{
			Test t=v.$(i);
			String id=t.getId();
			
			// Level 1 looks the id up among children of top-level test files; a skipped child
			// keeps its earlier result.
			if (ass.ignoreTest(id,1))
			{
				Std.trace("Ignoring test: "+id);
			}
			else
			{
				TestResult r=vr.$(i);
				// Example: a child makes 3 checks with 1 error, giving r.n 3, r.errors 1 and
				// status failed; the next child is then measured from n0=3 and errors0=1.
				r.n=1;
				r.errors=0;
				r.status="ok";
				
				try
				{
					t.test(ass);
									
					// Only errors raised by this test count
					if (ass.errors-errors0>0)
					{
						r.status="failed";
					}
					
					r.errors=ass.errors-errors0;
				}
				catch(Throwable th)
				{
					// Call testAssert method to write report
					ass.testAssert(false, "<pre>" + StackTrace.getStackTrace(th) + "</pre>");
					r.errors=ass.errors-errors0;
					r.status="failed";
				}								
				
				
				r.n=ass.n-n0;
				n0=ass.n;
				errors0=ass.errors;
			}
		}
	}

	public String getId()
	{
		return id;
	}
	
	public void setId(String id)
	{
		this.id=id;
	}
	
	public int getLength()
	{
		return v.length();	
	}
	
	public Array<Test> getTests()
	{
		return v;
	}

	public Array<TestResult> getResults()
	{
		return vr;
	}

}
