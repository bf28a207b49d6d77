/*
 * Drives TestList end to end on a temp folder. It loads config.xml as configuration and the other
 * xml files in the folder as tests, maps element names to caller test classes, runs them, and
 * writes suite.html and suite.xml under the output folder. Check counts its runs in a static map
 * and asserts a parameter, while Boom always throws. With only-failed set, a run uses the report
 * left in the same output folder, reruns just the tests that failed, and keeps earlier results in
 * suite.xml.
 */
package com.braberex.util.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braberex.std.Array;
import com.braberex.std.Xml;
import com.braberex.util.xml.WXmlUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TestListTest
{
	/**
	 * The caller's configuration manager.
	 */
	public static class Params implements ConfigurationManager
	{
		/**
		 * Holds the parameters in a plain map; expand returns content unchanged, so no text is
		 * substituted.
		 */
		Map<String,String> values=new HashMap<String,String>();

		public void setParameter(String name,String value)
		{
			values.put(name,value);
		}

		public String getParameter(String name)
		{
			return values.get(name);
		}

		public String expand(String content)
		{
			return content;
		}
	}

	/**
	 * Runs per Check id, shared by every Check and both tests, so each test clears it before
	 * running; String.valueOf records a missing id as "null".
	 */
	static Map<String,Integer> runs=new HashMap<String,Integer>();

	/**
	 * Caller test: &lt;check id=".." param=".." expect=".."/&gt; checks a configuration parameter.
	 */
	public static class Check implements com.braberex.util.test.Test
	{
		String id,param,expect;

		public void setId(String id)
		{
			this.id=id;
		}

		public String getId()
		{
			return id;
		}

		public void setParam(String param)
		{
			this.param=param;
		}

		public void setExpect(String expect)
		{
			this.expect=expect;
		}

		public void test(Assertions ass)
		{
			// merge starts a count at 1 or adds 1 to an existing count.
			runs.merge(String.valueOf(id),1,Integer::sum);
			// The message is "param " plus the name; the report prefixes it with "For id=" and the
			// file name, not the check id.
			ass.testAssert(expect.equals(ass.getConfigurationManager().getParameter(param)),"param "+param);
		}
	}

	/**
	 * Caller test that throws.
	 */
	public static class Boom implements com.braberex.util.test.Test
	{
		String id;

		public void setId(String id)
		{
			this.id=id;
		}

		public String getId()
		{
			return id;
		}

		public void test(Assertions ass)
		{
			// A file whose root is a single test element takes the file name as that test's id, as
			// the "boom crash.xml" report shows.
			throw new IllegalStateException("boom "+id);
		}
	}

	private static void write(Path dir,String name,String content) throws Exception
	{
		Files.writeString(dir.resolve(name),content);
	}

	private static TestList list(Path dir,Path out,boolean onlyFailed)
	{
		TestList tl=new TestList();
		tl.addClass("check",Check.class);
		tl.addClass("boom",Boom.class);
		tl.setConfigurationManager(new Params());
		tl.setOutputFolder(out.toString());
		tl.setOnlyFailed(onlyFailed);
		// The list name "suite" gives the report file names suite.html and suite.xml.
		tl.loadTestList("suite",dir.toString());
		return tl;
	}

	private static Xml result(Xml parent,String id)
	{
		// Returns the test-result element whose id attribute matches; failing to find one fails
		// the calling test.
		Array<Xml> xs=WXmlUtils.getElementsByTagName(parent.elements(),"test-result");
		for (int i=0;i<xs.length();i++)
		{
			if (id.equals(xs.$(i).get("id"))) return xs.$(i);
		}
		throw new AssertionError("no result "+id);
	}

	private static String text(Xml result,String name)
	{
		return WXmlUtils.getElementContent(WXmlUtils.getElementsByTagName(result.elements(),name).$(0));
	}

	/**
	 * One parameter, greeting=hello, and a macro with two sequences, only the second of which has
	 * an output.
	 */
	private static final String CONFIG="<configuration><param name=\"greeting\" value=\"hello\"/>"
		+"<macro><sequence><input>1</input></sequence><sequence><input>2</input><output>3</output></sequence></macro>"
		+"</configuration>";

	@Test
	public void loadsRunsAndReports(@TempDir Path dir) throws Exception
	{
		write(dir,"config.xml",CONFIG);
		write(dir,"single.xml","<check param=\"greeting\" expect=\"hello\"/>");
		write(dir,"crash.xml","<boom/>");
		write(dir,"file.xml","<test><check id=\"good\" param=\"greeting\" expect=\"hello\"/>"
			+"<check id=\"bad\" param=\"greeting\" expect=\"bye\"/><boom id=\"b1\"/></test>");
		// A non-xml file that is not valid XML must not be loaded, so only single, crash and file
		// become tests.
		write(dir,"notes.txt","not a test <");
		runs.clear();

		TestList tl=list(dir,dir.resolve("results"),false);
		assertEquals(3,tl.getTests().length());
		TestConfiguration config=(TestConfiguration)tl.configs.$(0);
		assertEquals(2,config.ms.$(0).ss.length());
		tl.execute();

		String html=Files.readString(dir.resolve("results/suite.html"));
		// The numbers are errors/tests: file.xml fails the bad check and the b1 crash, and
		// crash.xml failed before counting any test.
		assertTrue(html.contains("<b>single.xml</b> <font color='green'>OK</font> 0/1 "),html);
		assertTrue(html.contains("<b>file.xml</b> <font color='red'>failed</font> 2/3 "),html);
		assertTrue(html.contains("<b>crash.xml</b> <font color='red'>failed</font> 0/0 "),html);
		assertTrue(html.contains("&nbsp;&nbsp;For id=file.xml. param greeting<br/>"),html);
		assertTrue(html.contains("boom b1"),html);
		assertTrue(html.contains("<pre>")&&html.contains("IllegalStateException: boom crash.xml"),html);
		// The totals are 1 test from single.xml plus 3 from file.xml, with both errors coming from
		// file.xml.
		assertTrue(html.endsWith("<br/>2 errors of 4 tests</body></html>"),html);

		Xml root=Xml.parse(Files.readString(dir.resolve("results/suite.xml"))).firstElement();
		assertEquals("ok",text(result(root,"single.xml"),"status"));
		Xml file=result(root,"file.xml");
		assertEquals("failed",text(file,"status"));
		assertEquals("3",text(file,"ntests"));
		assertEquals("2",text(file,"nerrors"));
		assertEquals("ok",text(result(file,"good"),"status"));
		assertEquals("failed",text(result(file,"bad"),"status"));
		assertEquals("1",text(result(file,"b1"),"nerrors"));
		assertThrows(Error.class,tl::raiseExceptionOnError);

		// A clean run does not throw, though the earlier report's file.xml results now match no test.
		Files.delete(dir.resolve("file.xml"));
		Files.delete(dir.resolve("crash.xml"));
		TestList clean=list(dir,dir.resolve("results"),false);
		clean.execute();
		clean.raiseExceptionOnError();
		html=Files.readString(dir.resolve("results/suite.html"));
		// The rewritten report lists only what this run loaded.
		assertTrue(html.contains("<b>single.xml</b> <font color='green'>OK</font>")&&!html.contains("file.xml"),html);
	}

	@Test
	public void onlyFailedRerunSkipsWhatPassed(@TempDir Path dir) throws Exception
	{
		write(dir,"config.xml",CONFIG);
		write(dir,"a.xml","<test><check id=\"a1\" param=\"greeting\" expect=\"hello\"/></test>");
		write(dir,"b.xml","<test><check id=\"b1\" param=\"greeting\" expect=\"hello\"/>"
			+"<check id=\"b2\" param=\"greeting\" expect=\"bye\"/></test>");
		runs.clear();
		Path out=dir.resolve("results");

		// The first run finds no earlier report and runs all three checks once; the second reruns
		// only b2, which had failed.
		list(dir,out,true).execute();
		TestList second=list(dir,out,true);
		second.execute();

		assertEquals(Map.of("a1",1,"b1",1,"b2",2),runs);
		assertThrows(Error.class,second::raiseExceptionOnError);
		// suite.xml keeps the skipped results from the earlier run, while suite.html lists only
		// b.xml, the one file that reran.
		Xml root=Xml.parse(Files.readString(out.resolve("suite.xml"))).firstElement();
		assertEquals("ok",text(result(root,"a.xml"),"status"));
		Xml b=result(root,"b.xml");
		assertEquals("ok",text(result(b,"b1"),"status"));
		assertEquals("failed",text(result(b,"b2"),"status"));
		String html=Files.readString(out.resolve("suite.html"));
		assertTrue(!html.contains("a.xml")&&html.contains("<b>b.xml</b> <font color='red'>failed</font> 1/1 "),html);

		// Without only-failed everything runs again.
		list(dir,out,false).execute();
		assertEquals(Map.of("a1",2,"b1",2,"b2",3),runs);
	}
}
