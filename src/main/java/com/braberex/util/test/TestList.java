/*
 * Loads test definitions from the XML files in a folder, runs them, and writes an HTML report and
 * an XML results file named after the qualified list name in the output folder. Files whose root
 * is a configuration are kept apart and run once before the tests to set parameters. Each
 * top-level test gets a fresh Assertions, and its counts go into the TestResult at the same index.
 * The previous XML results are read back before a run, so in only-failed mode tests that passed
 * before are skipped and keep their old results in the new report.
 */
package com.braberex.util.test;

import com.braberex.std.Array;
import com.braberex.std.Date;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.std.StringTools;
import com.braberex.std.Xml;
import com.braberex.system.PropertiesTools;
import com.braberex.system.StackTrace;
import com.braberex.system.Storage;
import com.braberex.util.xml.WXmlUtils;

public class TestList 
{
	/**
	 * Maps XML tag names to the classes the Unserializer builds for them; addClass can add or
	 * replace entries.
	 */
	Hash<Class> classes = new Hash<Class>();

	protected Array<Test> tests;
	protected Array<TestResult> results;
	
	Array<Test> configs;
	
	String name;
	String output="results";
	
	boolean failed;
	
	Object context;
	ConfigurationManager cm;
	
	String qualifiedName;
	
	String debugTest;
	
	/**
	 * Set once loadConfigs has run, so execute does not apply configurations again; resetTests
	 * clears it.
	 */
	boolean boolLoadCofigs;
	boolean onlyFailed=false;
	
	public TestList()
	{
		addClass("test", TestFile.class);
		addClass("configuration",TestConfiguration.class);
		addClass("macro",TestMacro.class);
		addClass("param",TestParam.class);
		addClass("sequence",TestSequence.class);
		
		resetTests();
	}
	
	public void resetTests()
	{
		tests=new Array<Test>();
		results=new Array<TestResult>();
		configs=new Array<Test>();		
		
		boolLoadCofigs=false;
	}
	
	public void loadTestList(String name,String folder)
	{
		Storage st=Storage.newStorage(folder);
		// Only names ending in ".xml" are loaded, in the order list returns them; a null listing
		// loads nothing.
		String[] ss=st.list();
		
		setName(name);
		
		if (ss!=null)
		{
			for (int i=0;i<ss.length;i++)
			{
				String file=ss[i];
				
				if (StringTools.endsWith(file,".xml"))
				{
					loadTestImpl(st,ss[i]);
				}
			}
		}
	}
	
	public void addClass(String tag,Class cls)
	{
		classes.set(tag,cls);
	}
	
	/**
	 * Takes effect only when com.braberex.util.test.debug is "true"; execute then runs only the test
	 * with that id.
	 */
	public void setDebugTest(String name)
	{
		String v=PropertiesTools.getSystemProperty("com.braberex.util.test.debug");
		if (v!=null && v.equals("true"))
		{
			debugTest=name;
		}
	}
	
	public void loadConfigs()
	{
		boolLoadCofigs=true;
		
		for (int i=0;i<configs.length();i++)
		{
			Test config=configs.$(i);
					
			// Configurations get no id or output dir, only the base dir, context and configuration
			// manager.
			Assertions ass=new Assertions();
			ass.setBaseDir(output);
			ass.setContext(context);
			ass.setConfigurationManager(cm);
			config.test(ass);
		}
	}
	
	public void execute()
	{
	
		int accumErrors=0;
		int accumN=0;
		
		if (!boolLoadCofigs)
		{	
			loadConfigs();
		}
		
		// Tests added since the last run get a fresh TestResult, keeping results index-aligned
		// with tests before the old report is read into it.
		while (tests.length()>results.length())
		{
			Test t=tests.$(results.length());
			results.push(new TestResult(t));
		}
		readXMLResult();
		
		Storage storeOut=Storage.newStorage(output);
		storeOut.mkdirs();
		
		// Write results html
		String htmlOutFile=output+"/"+qualifiedName+".html";
		Storage htmlOut=Storage.newStorage(htmlOutFile);
		htmlOut.write("<html><head><META http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head><body>");
		
		
		this.failed=false;
		
		for (int i=0;i<tests.length();i++)
		{
			Test test=tests.$(i);
			TestResult result=results.$(i);
			String id=test.getId();

			// When a debug test is set, every other test is left out of the HTML report entirely.
			if (debugTest==null || debugTest.equals(id))
			{
				
				Assertions ass=new Assertions();
				
				ass.setOutputDir(id);
				ass.setBaseDir(output);
				ass.setContext(context);
				ass.setConfigurationManager(cm);
				ass.setId(id);
				ass.setTestList(this);
				ass.setOnlyFailed(isOnlyFailed());
				
				
				// Level 0 looks the id up among top-level tests.
				if (ass.ignoreTest(id,0))
				{
					Std.trace("Ignoring test: "+id);
				}
				else
				{
					//Run a test	
					Date date0=Date.now();
				
					boolean ok;
					try
					{
						test.test(ass);
						
						ok=true;
					}
					catch(Throwable th)
					{
						ok=false;
					
						htmlOut.append("<pre>"+StackTrace.getStackTrace(th)+"</pre>");

						Std.trace(StackTrace.getStackTrace(th));
					}
					
					Date date1=Date.now();
					
					
					// Elapsed wall time in milliseconds between the two Date readings.
					double milli=date1.getTime()-date0.getTime();
									
					Std.trace("Time: "+milli+" ms");
					
					String status;
					if (!ok)
					{
						this.failed=true;
	
						status="failed";
					}
					else
					{
						if (ass.errors>0)
						{
							this.failed=true;
	
							status="failed";
						}
						else
						{
							status="ok";							
						}
					}
					
					result.n=ass.n;
					result.errors=ass.errors;
					result.status=status;
					// The whole XML file is rewritten after each test, so a run cut short still
					// leaves the results of the tests finished so far.
					writeXMLReport();
									
	
					// prepare html report
					htmlOut.append("<b>"+id+"</b> ");
					if (status.equals("ok"))
					{
						htmlOut.append("<font color='green'>OK</font>");
					}
					else
					{
						htmlOut.append("<font color='red'>failed</font>");	
					}
	
					
					accumErrors+=ass.errors;
					accumN+=ass.n;
					
					htmlOut.append(" "+ass.errors+"/"+ass.n+" ");
					
					htmlOut.append("<font color='#a0a0a0'> "+milli+" ms</font>");
					
					htmlOut.append("<br>");
	
					// An empty message is printed as "Undefined error" so that its line is not
					// blank.
					for (int j=0;j<ass.v.length();j++)
					{
						String message=ass.v.$(j);						
							
						htmlOut.append("&nbsp;&nbsp;");
						if (message.length()>0)
						{
							htmlOut.append(message);	
						}
						else
						{
							htmlOut.append("Undefined error");
						}
						htmlOut.append( "<br/>" );
					}
				}

			}
	
			
		}

		htmlOut.append("<br/>");
		htmlOut.append(accumErrors+" errors of "+accumN+" tests");
		htmlOut.append("</body></html>");

		Std.trace("Output file: "+htmlOutFile);
		
	}
	
	private void loadTestImpl(Storage parent,String name)
	{
		Std.trace("Loading "+name+"...");
		
		Storage st=Storage.newStorageWithParent(parent,name);
		String str=st.read();
		Xml xml=WXmlUtils.parseXML(str);
		Unserializer un=new Unserializer(classes);
		un.setContext(context);
		
		Test obj=(Test)un.unserialize(xml);
		
		if (obj instanceof TestFile)
		{
			TestFile tf=(TestFile)obj;
			Std.trace("Number of tests: "+tf.getLength());
		}
		
		// The file name, including ".xml", becomes the id used in reports and result lookups.
		obj.setId(name);
	
		if (obj instanceof TestConfiguration)
		{
			configs.push(obj);
		}
		else
		{
			tests.push(obj);
		}
	}

	public void addTest(Test obj)
	{
		tests.push(obj);
	}
	
	public TestFile loadTest(String str)
	{
		Xml xml=WXmlUtils.parseXML(str);
		Unserializer un=new Unserializer(classes);
		un.setContext(context);
		
		Test obj=(Test)un.unserialize(xml);
		// The id is the list name, not a file name; the parsed root must map to TestFile or the
		// cast throws ClassCastException.
		obj.setId(name);
		
		return (TestFile)obj;
	}
	
	public void raiseExceptionOnError()
	{
		if (failed)
		{
			// Meant to be called after execute; each execute resets failed at its start.
			throw new Error("Failed test.");
		}
	}

	public void setContext(Object obj) 
	{
		this.context=obj;
	}
	
	public void setConfigurationManager(ConfigurationManager cm)
	{
		this.cm=cm;		 
	} 
	
	public void setName(String name)
	{
		this.name=name;
		
		qualifiedName=name;
		
		// Try to get qualify name system property
		String v=PropertiesTools.getSystemProperty("com.braberex.util.test.qualifyName");
		if (v!=null)
		{
			if (v.length()>0)
			{
				// Example: name "suite" and property "linux" give "suite.linux", so the report is
				// "results/suite.linux.html"; an empty property leaves "suite".
				qualifiedName+="."+v;
			}
		}
	}
	
	public Array<Test> getTests()
	{
		return tests;
	}
	
	public void writeXMLReport()
	{
		// Write report
		Storage xmlOut=Storage.newStorage(output+"/"+qualifiedName+".xml");
		xmlOut.write("<test-results>");
		for (int i=0;i<tests.length();i++)
		{
			Test test=tests.$(i);
			TestResult result=results.$(i);
			
			String id=test.getId();
			
			// A TestFile's child results are nested inside its own entry, which readXml reads back
			// as level 1.
			xmlOut.append("<test-result id=\""+id+"\">");
	
			// Write children results if it is a test file
			if (test instanceof TestFile)
			{
				TestFile tf=(TestFile)test;
				Array<Test> at=tf.getTests();
				Array<TestResult> ar=tf.getResults();
				
				for (int j=0;j<ar.length();j++)
				{
					Test item=at.$(j);
					TestResult r=ar.$(j);
					
					xmlOut.append("<test-result id=\""+item.getId()+"\">");
					
					xmlOut.append("<ntests>"+r.n+"</ntests>");
					xmlOut.append("<nerrors>"+r.errors+"</nerrors>");
					xmlOut.append("<status>"+r.status+"</status>");
					
					xmlOut.append("</test-result>");
				}
			}
			
			xmlOut.append("<ntests>"+result.n+"</ntests>");
			xmlOut.append("<nerrors>"+result.errors+"</nerrors>");
			xmlOut.append("<status>"+result.status+"</status>");
			
					
			xmlOut.append("</test-result>");
		}
		
		xmlOut.append("</test-results>");
	}
	
	public void readXMLResult()
	{
		Storage xmlIn=Storage.newStorage(output+"/"+qualifiedName+".xml");
		if (!xmlIn.exists()) return;
		
		String str=xmlIn.read();
		
		Xml xml=Xml.parse(str);
		Xml elem=xml.firstElement();
		
		// The root is read at level -1, its entries at level 0 and nested entries at level 1; the
		// root has no id, so getTestFrom returns null for it.
		readXml(elem,-1);
	}
	
	private void readXml(Xml elem,int level)
	{
		String id=elem.get("id");
		
		if (elem.nodeName.equals("test-result") || elem.nodeName.equals("test-results"))
		{
			TestResult t=getTestFrom(id,level);
			if (t!=null)
			{
				t.n=Std.parseInt(readXmlText(elem,"ntests"));
				t.errors=Std.parseInt(readXmlText(elem,"nerrors"));
				t.status=readXmlText(elem,"status");
			}
			
			Iterator<Xml> children=elem.elements();
			while(children.hasNext())
			{
				Xml c=children.next();
				readXml(c,level+1);	
			}
		}
		
	}
	
	private String readXmlText(Xml elem,String name)
	{
		Array<Xml> xs= WXmlUtils.getElementsByTagName(elem.iterator(),name);
		
		// Returns null when the element has no child of that name.
		if (xs==null || xs.length()==0) return null;
		else return WXmlUtils.getElementContent(xs.$(0));
	}
	
	public TestResult getTestFrom(String id,int level)
	{
		
		if (id==null || id.length()==0) return null;
		
		// Only two levels exist, top-level tests and children of test files; deeper entries are
		// never matched.
		if (level>1) return null;
		
		
		for (int i=0;i<tests.length();i++)
		{
			Test test=tests.$(i);
			
			String id0= test.getId();
						
			if (level==0)
			{
				if (id0!=null && id.equals(id0))
					return results.$(i);
			}
			else if (level==1 && test instanceof TestFile)
			{
				// Level 1 ids are looked up among the children of top-level TestFiles only.
				TestFile tf=(TestFile)test;
			
				Array<Test> at=tf.getTests();
				Array<TestResult> ar=tf.getResults();
				
				
				for (int j=0;j<at.length();j++)
				{
					Test t=at.$(j);
					
					String id1=t.getId();
					if (id1!=null && id.equals(id1))
						return ar.$(j);
				}
			}
		}
		
		return null;
	}

	public boolean isOnlyFailed() {
		return onlyFailed;
	}

	public void setOnlyFailed(boolean onlyFailed) {
		this.onlyFailed = onlyFailed;
	}
	
	public void setOutputFolder(String output)
	{
		this.output=output;
	}

}
