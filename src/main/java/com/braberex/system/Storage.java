/*
 * Reads and writes text or bytes at a location that is a file path, a classpath resource name or a
 * URL. Factory methods fix the kind once, and every operation branches on it. Files go through
 * java.io.File, resources through Class.getResource, and URLs through URLConnection. Child and
 * parent locations are derived by joining or trimming path text within the same kind. Text is
 * always read and written as UTF-8, and I/O failures are rethrown as Error.
 */
package com.braberex.system;

import com.braberex.std.StringTools;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * A location backed by a file, a classpath resource or a URL. type decides which field holds it,
 * and write, list and mkdirs throw an Error for anything but a file, as exists does for a URL.
 */
public class Storage {

	private File file;
	private String resourceName;
	private String url;	
	/**
	 * Optional class for resource lookups in readResource and readBinary; names then resolve
	 * relative to its package unless they start with "/".
	 */
	private Class cls;
	
	private int type;
	private static int TYPE_FILE=0;
	private static int TYPE_RESOURCE=1;
	private static int TYPE_URL=2;
	
	private Storage(){}
	static public Storage newStorage(String name){
		Storage s=new Storage();
		s.file=new File(name);
		s.type=TYPE_FILE;
		return s;
	}
	static public Storage newStorageWithParent(Storage parent,String name){
		Storage s=new Storage();
		s.type=parent.type;
		if (parent.type==TYPE_FILE) {
			s.file=new File(parent.file,name);
		}
		else if (parent.type==TYPE_RESOURCE) {
			s.resourceName=parent.resourceName;
			if (s.resourceName.length()>0 && !s.resourceName.endsWith("/")) s.resourceName+="/";
			s.resourceName+=name;
		}
		else if (parent.type==TYPE_URL) {
			
			try {	
				String url= new URL(new URL(parent.url),name).toExternalForm();
				return newUrlStorage(url);
			}catch (MalformedURLException ex) {
				throw new Error(ex);
			}
		}
		return s;
	}
	static public Storage newResourceStorage(String name){
		Storage s=new Storage();
		s.type=TYPE_RESOURCE;
		s.resourceName=name;
		return s;
	}
	static public Storage newUrlStorage(String url){
		Storage s=new Storage();
		s.type=TYPE_URL;
		s.url=url;
		return s;
	}
	public void setResourceClass(Class cls)
	{
		this.cls = cls;
	}	
	public String[] list(){
		if (type==TYPE_RESOURCE) notImplemented();
		if (type==TYPE_URL) notImplemented();
		String[] ss= file.list();
		// File.list returns null for a missing path or a non-directory; that case becomes an empty
		// array.
		if (ss==null) ss=new String[0];
		return ss;
	}
	public String read(){
		if (type==TYPE_FILE) return readFile();
		if (type==TYPE_RESOURCE) return readResource();
		return readURL();
	}
    private String readResource()
    {
    	try
    	{
    		URL resource;
    		if(cls != null) {
    			resource = cls.getResource(resourceName);
    		}
    		else
    		{
    			// Without a class, the leading "/" makes the name absolute from the classpath
    			// root.
    			resource = getClass().getResource("/" + resourceName);
    		} 
    		if(resource == null) 
    		{
    			throw new Exception("Resource not available");
    		}
    		
    		URLConnection connection = resource.openConnection();
    		// Turns off caching for this connection, so each read opens the resource afresh.
    		connection.setUseCaches(false);
    		   
    		return readInputStream(connection.getInputStream());
    	}
    	catch(Exception e)
    	{
    		throw new Error(e);
    	}
    }
    private String readURL(){
			try {
				URL url = new URL(this.url);
				URLConnection c = url.openConnection();
				InputStream is = c.getInputStream();
				return readInputStream(is);

			} catch (IOException e) {
                throw new Error(e);
			}
    }
    /**
     * Always decodes as UTF-8 and closes the stream, also when reading fails.
     */
    private String readInputStream(InputStream is) throws IOException
    {
		try (is) {
			Reader r;
			r = new BufferedReader(new InputStreamReader(is, "utf-8"));
			char[] buf = new char[4096];
			int n;
			StringBuffer sb = new StringBuffer();
			while((n = r.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
			return sb.toString();
		}
    }
    private String readFile(){
		try (FileInputStream fis = new FileInputStream(file))
		{
			InputStreamReader sr = new InputStreamReader(fis, "utf-8");
			StringBuffer sb = new StringBuffer();
			char[] buffer = new char[1024];
			int n;
			do
			{
				n = sr.read(buffer);
				if ( n > 0 ) sb.append(buffer, 0, n);
			} while ( n > 0 );
			return sb.toString();    		
		} 
		catch (Exception e) 
		{
			throw new Error(e);
		}
	}
	public void write(String s){
		 writeOrAppend(s,false);
	}
	public void writeBinary(byte[] b){
		if (type==TYPE_RESOURCE) notImplemented();
		if (type==TYPE_URL) notImplemented();
		try (OutputStream os=new BufferedOutputStream(new FileOutputStream(file))) {
			os.write(b);
		}catch (Exception ex) {
			throw new Error(ex);
		}
	}
	public byte[] readBinary(){
		try {
			if (type==TYPE_RESOURCE) {
				InputStream istr;
				if(cls != null) istr=cls.getResourceAsStream(resourceName);
				else istr=getClass().getResourceAsStream("/"+resourceName);				
				// A missing resource yields null, whereas a missing file throws an Error raised
				// from FileInputStream.
				if (istr==null) return null;
				return readBinaryInputStream(istr);
			}
			if (type==TYPE_URL) notImplemented();
			
			FileInputStream fis = new FileInputStream(file);
			return readBinaryInputStream(fis);		
		} catch (Exception ex) { throw new Error(ex); }
	}
	byte[] readBinaryInputStream(InputStream is) throws IOException{		
		try (is) {
			// available() only sizes the initial buffer; the loop still reads until the end of the
			// stream.
			ByteArrayOutputStream baos=new ByteArrayOutputStream(is.available());
			byte[] bs=new byte[1024];
			int n;
			while((n = is.read(bs)) != -1) {
				baos.write(bs, 0, n);
			}
			return baos.toByteArray();
		}
	}
	public void append(String s){
		writeOrAppend(s,true);
	}
	private void writeOrAppend(String s,boolean append){
		if (type==TYPE_RESOURCE) notImplemented();
		if (type==TYPE_URL) notImplemented();
		try (FileOutputStream fos = new FileOutputStream(file,append)) {
			OutputStreamWriter osw = new OutputStreamWriter(new BufferedOutputStream(fos),"utf-8");
			osw.write(s);
			// Closing the writer flushes its encoder and the BufferedOutputStream; closing only
			// fos in the try would drop the buffered text.
			osw.close();
		} catch (Exception e) {
			throw new Error(e);
		}
	}
	public boolean isDirectory(){
		if (type==TYPE_FILE) return file.isDirectory();
		// Resources and URLs have no directory lookup, so a trailing "/" in the name is taken to
		// mean a directory.
		return StringTools.endsWith(type==TYPE_URL ? url : resourceName,"/");
	}
	public boolean exists(){
		if (type==TYPE_FILE) return file.exists();
		if (type==TYPE_URL) notImplemented();
		// The lookup always starts at the classpath root, whatever class setResourceClass gave.
		return getClass().getResource("/"+resourceName)!=null;
	}
	public void mkdirs(){
		if (type==TYPE_RESOURCE) notImplemented();
		if (type==TYPE_URL) notImplemented();
		file.mkdirs();
	}

	static public String getCurrentPath(){
		return System.getProperty("user.dir");
	}
	
	public Storage getParent(){
		// The path is made absolute first, so a relative name such as "x.txt" still has a parent
		// directory.
		if (type==TYPE_FILE) return newStorage(file.getAbsoluteFile().getParent());
		String parentName;
		if (type==TYPE_RESOURCE) parentName=resourceName;
		else parentName=url;
		// One trailing "/" is trimmed and the name is then cut after the last remaining "/". So
		// "a/b/c/" and "a/b/c" both give "a/b/", and a name with no "/" gives "".
		if (StringTools.endsWith(parentName,"/")) parentName=parentName.substring(0,parentName.length()-1);
		parentName=parentName.substring(0,parentName.lastIndexOf("/")+1);
		
		if (type==TYPE_RESOURCE) return Storage.newResourceStorage(parentName);
		if (type==TYPE_URL) return Storage.newUrlStorage(parentName);
		return null;
	}
	public static String loadFile(String fileName){
		Storage s=newStorage(fileName);
		return s.read();
	}
	public static String loadResource(String name){
		Storage s=newResourceStorage(name);
		return s.read();
	}
	private void notImplemented(){
		throw new Error("Operation not available on this Storage");
	}
	@Override
	public String toString(){
		if (type==TYPE_FILE) return file.toString();
		if (type==TYPE_RESOURCE) return resourceName;
		if (type==TYPE_URL) return url;
		return null;
	}
}
