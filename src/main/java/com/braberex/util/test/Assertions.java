/*
 * Collects check results for one running test: each check adds to n, and each failure adds to
 * errors and pushes an HTML message onto v for the report. XML and image checks also write
 * evidence files under basePath/output/id and link them by paths relative to basePath. Callers set
 * the base dir, output dir and id before the first check that writes a file, since getFile builds
 * paths from them. The images-create system property makes image checks write the target image as
 * the new baseline instead of comparing.
 */
package com.braberex.util.test;

import com.braberex.std.Array;
import com.braberex.std.Std;
import com.braberex.std.Xml;
import com.braberex.system.PropertiesTools;
import com.braberex.util.graphics.ImageBuilderInterface;
import com.braberex.util.graphics.ImageInterface;
import com.braberex.util.graphics.ImageTools;
import com.braberex.system.Storage;
import com.braberex.util.xml.WXmlUtils;

public class Assertions
{
	/**
	 * Number of checks made; paired with errors to give the "errors/n" figures in the report.
	 */
	public int n;
	public int errors;
	/**
	 * Messages for failed checks, later written straight into the HTML report, so they may hold
	 * links and image tags.
	 */
	public Array<String> v=new Array<String>();

	/**
	 * Static, so file numbers keep growing across every Assertions in the process and no two saved
	 * files in one run share a name.
	 */
	static int counter=0;

	
	//This is the running test id
	public String id;

	public String output=".";
	
	public String basePath =".";
	
	//Output file 
	private String fullFile, // full path
		relativeFile; //relative to output dir
	private Object context;
	private TestList testList;
	private ConfigurationManager cm;
	private boolean onlyFailed=false;
	
	public void setOutputDir(String output)
	{
		this.output=output;
	}
	
	public void setBaseDir(String basePath)
	{
		this.basePath=basePath;
	}
	
	public void setId(String id)
	{
		this.id=id;
	}
	
	public void testAssert(boolean condition,String str)
	{
		n++;
		
		if (!condition)
		{
			errors++;

			// The id prefix lets a message be traced to its test in the combined report.
			v.push("For id="+id+". "+str);
		}
	}
	
	public void testAssertXML(String str1,String str2,String otitle,String ctitle,String text)
	{
		n++;
		
		XmlComparer xc=new XmlComparer();
		
		Xml xml1=WXmlUtils.parseXML(str1);
		Xml xml2=WXmlUtils.parseXML(str2);
		
		// On a mismatch three files are written, each under a fresh counter number: an HTML page
		// of the comparer's detail, then both inputs as XML.
		if (!xc.compare(xml1,xml2))
		{			
			errors++;

			
			String comparisonFile=saveFile(wrapHtml(xc.detail(otitle,ctitle)),".html");
			String file1=saveFile(str1,".xml");
			String file2=saveFile(str2,".xml");

			
			v.push("For id="+id+". "+text+" <a href='"+comparisonFile+"'>Comparison</a> <a href='"+file1+"'>File1</a> <a href='"+file2+"'>File2</a>");
		}
	}
	
	private String wrapHtml(String html)
	{
		return "<html><head><META http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head><body>"+html+"</body></html>";
	}
	   
	private String saveFile(String str,String extension)
	{
		// Called only for its side effect of filling fullFile and relativeFile, which the next
		// lines use.
		getFile(extension);
		
		Storage s=Storage.newStorage(fullFile);
		s.write(str);
		
		return relativeFile;
	}
	
	public void testAssertImages(ImageBuilderInterface ibi,String file1,String file2,String text)
	{
		n++;
		
		// The builder's first format decides both how images are compared and how they are shown
		// in the HTML.
		String format=ibi.getFormats()[0];
		ImageTools it=new ImageTools(ibi);

		
		String out=PropertiesTools.getSystemProperty("com.braberex.util.test.assertions.images.create");
		// Only the exact string "true" turns on baseline creation; any other value or an absent
		// property compares as usual.
		boolean bout=out!=null && out.equals("true");
		
		//Open targets files
		
		Storage stor2=Storage.newStorage(file2);
		Storage stor1=Storage.newStorage(file1);
		
		ImageInterface img2;
		if (stor2.exists())
		{
			img2=it.loadFromFile(file2);
		}
		else
		{
			img2=null;
		}

		ImageInterface img1;
		if (stor1.exists())
		{
			img1=it.loadFromFile(file1);
		}
		else
		{
			img1=null;
		}
		
		//Look for the target image
		if (!stor2.exists())
		{
			errors++;
			
			
			String error="Missing file "+file2;
			if (img1!=null)
			{
				String relative=saveImage(it,img1);
			
				error+=" "+htmlImage(format, relative);
			}
			
			v.push(error);
			
			clearSafeImage(img1);
			clearSafeImage(img2);
			
			return;
		}
		
		// Creation mode overwrites file1 with the target image and counts the check without an
		// error.
		if (bout)
		{
			it.saveToFile(img2,file1);

			Std.trace("Output file: "+file1);

			clearSafeImage(img1);
			clearSafeImage(img2);
			
			return;
		}
		
		//Look for base image
		if (!stor1.exists())
		{
			errors++;

			
			String error="Missing file "+file1;
			if (img2!=null)
			{
				String relative=saveImage(it,img2);
					
				error+=" "+htmlImage(format, relative);
			}
		
			v.push(error);

			clearSafeImage(img1);
			clearSafeImage(img2);

			return;
		}
		
		//Compare them
		boolean same=compareImages(it,img1,img2);
		// When difference returns null only the text " different sizes " is shown; copies of both
		// files are saved so the report links work without the originals.
		if (!same)
		{
			errors++;

			
			ImageInterface img=it.difference(img1,img2);
			String difference;
			if (img != null)
			{
				String relative=saveImage(it,img);
				difference=htmlImage(format,relative);

				clearSafeImage(img);
			}
			else
			{
				difference=" different sizes ";
			}
			
			String s1=saveImageFile(it,file1);
			String s2=saveImageFile(it,file2);
			
			
			v.push("For id="+id+". "+text+difference+" "+htmlImage(format,s1)+" "+htmlImage(format,s2));
		}

		// Every path through this method releases the images it loaded.
		clearSafeImage(img1);
		clearSafeImage(img2);

	}
	
   	private String htmlImage(String format,String s1)
   	{
   		// PNG output is shown inline; any other format becomes a plain link.
   		if (format.equals("png"))
   		{
   			return "<img style=\"border:1px solid #d0d0d0\" src='"+s1+"'/>";
   		}
   		else
   		{
   			return "<a href='"+s1+"'/>file</a>";
   		}
   	}
   	
   	private String saveImage(ImageTools it,ImageInterface img)
   	{
   		// Saves under a new counter-numbered name whose extension is the builder's first format,
   		// then returns the relative path getFile just set.
   		it.saveToFile(img,getFile("."+it.getImageBuilderInterface().getFormats()[0]));
   		return relativeFile;
   	}
   	
   	private String saveImageFile(ImageTools it,String file)
   	{
   		ImageInterface img=it.loadFromFile(file);
   		
   		String ret=saveImage(it, img);
   		
   		clearSafeImage(img);
   		
   		return ret;

   	}
   	
	/**
	 * Example: basePath "results", output "a.xml", id "a.xml", counter 7 and extension ".html"
	 * give "results/a.xml/a.xml/7.html" and the relative path "a.xml/a.xml/7.html", which resolves
	 * from a report written in basePath.
	 */
	public String getFile(String extension)
	{
		//Create the output dir
		String dirPath=basePath+"/"+output+"/"+id;
		Storage s=Storage.newStorage(dirPath);
		s.mkdirs();
		
		fullFile=basePath +"/"+output+"/"+id+"/"+counter+extension;
		relativeFile=output+"/"+id+"/"+counter+extension;

		
		counter++;
		
		
		return fullFile;		
	}
	
	
	public void addError(String str)
	{
		errors++;
		v.push(str);
	}
	
	public void testCount()
	{
		n++;
	}
	
	public String getRelativeFile()
	{
		return relativeFile;
	}
	
	
	private boolean compareImages(ImageTools it,ImageInterface img1, ImageInterface img2)
	{
		String fmt=it.getImageBuilderInterface().getFormats()[0];
		
		// PNG images are compared by ImageTools; other formats are encoded and compared byte by
		// byte, failing at once on a length difference.
		if (fmt.equals("png"))
		{
			return it.compare(img1,img2);
		}
		else
		{
			byte[] b1=img1.save(fmt).getData();
			byte[] b2=img2.save(fmt).getData();
			
			if (b1.length!=b2.length) return false;
			
			
			for (int i=0;i<b1.length;i++)
			{
				if (b1[i]!=b2[i]) return false;
			}
			
			return true;
		}
	}
	
	private void clearSafeImage(ImageInterface img)
    {
    	if (img!=null)
    	img.destroy();
    }

	public Object getContext()
	{
		return context;
	}

	public void setContext(Object context)
	{
		this.context = context;
	}

	public ConfigurationManager getConfigurationManager()
	{
		return cm;
	}

	public void setConfigurationManager(ConfigurationManager cm)
	{
		this.cm = cm;
	}

	public TestList getTestList() {
		return testList;
	}

	public void setTestList(TestList testList) {
		this.testList = testList;
	}
	
	public boolean ignoreTest(String id,int level)
	{
		// A test is skipped only in only-failed mode and only when its earlier result at this
		// level has status "ok"; an unknown id or a missing status runs it.
		if (!isOnlyFailed()) return false;
		
		if (testList!=null)
		{
			TestResult tr=testList.getTestFrom(id,level);
			if (tr!=null)
			{
				if (tr.status!=null)
				{
					return tr.status.equals("ok");
				}
			}
		}
		return false;
	}

	public boolean isOnlyFailed() {
		return onlyFailed;
	}

	public void setOnlyFailed(boolean onlyFailed) {
		this.onlyFailed = onlyFailed;
	}
	
	public void addAttachment(String name,String file)
	{
		// Remove base directory from file name
		// So path is relative to report location
		int pos=file.indexOf("/");
		// Drops everything up to and including the first slash, so "results/x/log.txt" becomes
		// "x/log.txt"; with no slash pos is -1 and the name is kept whole. Attachments count
		// neither as checks nor as errors.
		file=Std.substr(file,pos+1);
		
		v.push("<a href=\""+file+"\">"+name+"</a>");
	}
}
