/*
 * Byte-level counterpart of the image check for SWF files, reporting through a shared Assertions:
 * testCount counts the check and addError records failures. file1 is the baseline and file2 the
 * target. Copies saved for the report are counter-numbered .swf files in the Assertions output
 * folder, shown as embedded movies.
 */
package com.braberex.util.test;

import com.braberex.std.Std;
import com.braberex.system.PropertiesTools;
import com.braberex.system.Storage;

public class JavaSWFAssertion
{
	Assertions ass;
	
	public JavaSWFAssertion(Assertions a)
	{
		ass=a;
	}
	
	public void testAssert(String file1, String file2,String text)
	{
		ass.testCount();
		// Same creation-mode switch as the image check: only "true" enables it.
		String out=PropertiesTools.getSystemProperty("com.braberex.util.test.assertions.images.create");
		boolean bout=out!=null && out.equals("true");
		
		//Open targets files
		
		Storage stor2=Storage.newStorage(file2);
		Storage stor1=Storage.newStorage(file1);
		
		byte[] img2;
		if (stor2.exists())
		{
			img2=readFile(file2);
		}
		else
		{
			img2=null;
		}

		byte[] img1;
		if (stor1.exists())
		{
			img1=readFile(file1);
		}
		else
		{
			img1=null;
		}
		
		//Look for the target image
		if (!stor2.exists())
		{
			
			String error="Missing file "+file2;
			if (img1!=null)
			{
				String relative=saveImage(img1);
			
				error+=getFlashScript(relative);
			}
			
			// addError counts the failure; this message has no id prefix, unlike the comparison
			// failure below.
			ass.addError(error);
			
			return;
		}
		
		// Creation mode writes the target bytes as the new baseline, creating its parent folder
		// first, and records no error.
		if (bout)
		{
			Storage stor=Storage.newStorage(file1);
			Storage dir=stor.getParent();
			dir.mkdirs();

			
			saveImage(img2,file1);
			

			Std.trace("Output file: "+file1);

			return;
		}
		
		//Look for base image
		if (!stor1.exists())
		{
			String error="Missing file "+file1;
			if (img2!=null)
			{
				String relative=saveImage(img2);
					
				error+=getFlashScript(relative);
			}
		
			ass.addError(error);
			return;
		}
		
		//Compare them
		boolean same=compareImage(img1,img2);
		if (!same)
		{
			// Both files are copied into the report folder so the embedded movies point at paths
			// relative to the report.
			String s1=saveImageFile(file1);
			String s2=saveImageFile(file2);
			
			
			ass.addError("For id="+ass.id+". "+text+" "+getFlashScript(s1)+" "+getFlashScript(s2));
		}
	}
	
   	private String saveImageFile(String file)
   	{
   		byte[] img=readFile(file);
   		
   		String ret=saveImage(img);
   		
   		return ret;

   	}
    
	public void saveImage(byte[] data,String fileName)
	{
		Storage.newStorage(fileName).writeBinary(data);
	}
	
	public byte[] readFile(String fileName)
	{
		return Storage.newStorage(fileName).readBinary();
	}
	
	private String saveImage(byte[] img)
   	{
   		
		// getFile fills the relative path that getRelativeFile returns next, so these two calls
		// must stay in this order.
		saveImage(img,ass.getFile(".swf"));
   		
   		return ass.getRelativeFile();
   	}
   	
   	private String getFlashScript(String s1)
   	{
		// A fixed 100 by 50 box; the path is inserted both as the movie parameter and as the embed
		// source.
		String s="<object style=\"border:1px solid #d0d0d0\" classid=\"clsid:d27cdb6e-ae6d-11cf-96b8-444553540000\" width=\"100\" height=\"50\" codebase=\"http://fpdownload.macromedia.com/pub/shockwave/cabs/flash/swflash.cab#version=8,0,0,0\" id=\"f1\" align=\"middle\">";
		s+="<param name=\"allowScriptAccess\" value=\"sameDomain\" />";
		s+="<param name=\"movie\" value=\""+s1+"\" /><param name=\"quality\" value=\"high\" /><param name=\"bgcolor\" value=\"#ffffff\" />";
		s+="<embed style=\"border:1px solid #d0d0d0\" src=\""+s1+"\" width=\""+100+"\" height=\""+50+"\" quality=\"high\" bgcolor=\"#ffffff\" name=\"f1\" align=\"middle\" allowScriptAccess=\"sameDomain\" type=\"application/x-shockwave-flash\" pluginspage=\"http://www.macromedia.com/go/getflashplayer\" />";
		s+="</object>";	
		
		return s;
   	}		
   	
	public boolean compareImage(byte[] img1, byte[] img2)
	{
		// Both arrays are non-null here because both files exist; a length mismatch fails before
		// any byte is compared.
		if (img1.length!=img2.length) return false;
		
		for (int i=0;i<img1.length;i++)
		{
			if (img1[i]!=img2[i]) return false;
		}
		
		return true;
	}

}
