/*
 * Drives one onSerialize method per SerializableImpl in four modes. READ walks a parsed Xml tree
 * using a cursor (element, children iterator, lookahead child) plus three parallel stacks. WRITE
 * builds a new Xml tree. REGISTER captures a type's first tag name to map tags to prototypes.
 * CACHE suppresses output nested inside an element. Types must be registered before read(), and
 * every successful beginTag must be paired with endTag, because endTag is what restores the cursor
 * and advances to the next sibling.
 */
package com.braberex.util.xml;

import com.braberex.std.Array;
import com.braberex.std.BaseCode;
import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;
import com.braberex.std.StringTools;
import com.braberex.std.Xml;

public class XmlSerializer
{
	
	public static final int MODE_READ = 0;
	public static final int MODE_WRITE = 1;
	public static final int MODE_REGISTER = 2;
	public static final int MODE_CACHE = 3;	
	
	/**
	 * One of the MODE_ constants. It selects what every beginTag, endTag and content call does.
	 */
	protected int mode;
	protected Xml element;
	protected Iterator<Xml> children;
	/**
	 * Lookahead child of element. Null means either not fetched yet or no children remain;
	 * currentChild tells the two apart.
	 */
	protected Xml child;
	
	// Parent nodes
	protected Array<Xml> elementStack;
	/**
	 * Pushed and popped in step with elementStack and childStack, so the three stacks always have
	 * equal depth.
	 */
	protected Array<Iterator<Xml>> childrenStack;
	protected Array<Xml> childStack;

	/**
	 * Maps a tag name to a prototype whose newInstance() is filled by readNode.
	 */
	protected Hash<SerializableImpl> tags = new Hash<SerializableImpl>();
	/**
	 * Raw strings queued by rawXml. Each one's index becomes the id of its placeholder element.
	 */
	protected Array<String> rawxmls;
	protected String currentTag;

	protected boolean cache;
	/**
	 * Depth of tags opened while in CACHE mode. At zero, the next endTag closes the cached element
	 * and returns to WRITE.
	 */
	protected int cacheTagStackCount;
	
	protected Array<String> ignore;
	/**
	 * Nesting depth inside a tag listed in ignore. While it is above zero, no elements, attributes
	 * or text are written.
	 */
	protected int ignoreTagStackCount;
	
	public XmlSerializer()
	{
		elementStack = new Array<Xml>();
		childrenStack = new Array<Iterator<Xml> >();
		childStack = new Array<Xml>();
		cacheTagStackCount = 0;
		ignoreTagStackCount = 0;
	}
	
	public int getMode() {
		return mode;
	}

	/**
	 * Parses the whole string and starts the cursor at the document node. readNode then builds the
	 * object for the first element child, whose tag must already be registered.
	 */
	public SerializableImpl read(String xml)
	{
		Xml document = Xml.parse(xml);
		setCurrentElement(document);
		mode = MODE_READ;

		return readNode();
	}

	/**
	 * After the tree is printed, each placeholder is spliced back as text. Example: rawXml("<b/>")
	 * as the first call adds <rawXml id="0"/>. The search finds its start, end is the first '>'
	 * after it, and that span is replaced by "<b/>".
	 */
	public String write(SerializableImpl s)
	{
		mode = MODE_WRITE;
		element = Xml.createDocument();
		rawxmls = new Array<String>();
		s.onSerialize(this);
		String res = element.toString();
		for (int i = 0; i < rawxmls.length(); i++)
		{
			int start = res.indexOf("<rawXml id=\"" + i + "\"");
			if (start != -1)
			{
				int end = res.indexOf(">", start);
				res = Std.substr(res, 0, start) + rawxmls.$(i) + Std.substr(res, end + 1);
			}
		}
		return res;
	}

	/**
	 * In READ mode the tag is opened if present, and desired is returned to report it; if it is
	 * absent, current comes back unchanged. In other modes the tag is opened only when current
	 * already equals desired. Example: current 0, desired 2 in WRITE gives no tag and returns 0.
	 */
	public int beginTagIf(String tag, int current, int desired)
	{
		if (mode == MODE_READ) 
		{
			if (beginTag(tag))
			{
				return desired;
			}
		}
		else if (current == desired)
		{
			beginTag(tag);
		}
		return current;
	}

	public boolean beginTagIfBool(String tag, boolean current, boolean desired)
	{
		if (mode == MODE_READ) 
		{
			if (beginTag(tag))
			{
				return desired;
			}
		}
		else if (current == desired)
		{
			beginTag(tag);
		}
		return current;
	}

	/**
	 * In READ mode the tag matches only when the lookahead child is an element with exactly this
	 * name. On a match the cursor is saved and moves into that child. Every non-read mode returns
	 * true. In WRITE mode, once an ignored tag is entered, nested tags only raise the counter.
	 */
	public boolean beginTag(String tag)
	{
		if (mode == MODE_READ)
		{
			if (currentChild() == null || currentChild().nodeType != Xml.Element || !tag.equals((currentChild().nodeName)))
			{		
				return false;
			}
			pushState();
			setCurrentElement(currentChild());
		}
		else if (mode == MODE_WRITE)
		{
			if (!isIgnoreTag(tag) && ignoreTagStackCount <= 0) {
				Xml child = element.createElement$(tag);
				element.addChild(child);
				element = child;
			} else {
				ignoreTagStackCount ++;
			}
		}
		else if (mode == MODE_REGISTER)
		{
			if (currentTag == null)
			{
				currentTag = tag;
			}
		}
		else if (mode == MODE_CACHE) 
		{
			cacheTagStackCount++;
		}
		return true;
	}

	/**
	 * In READ mode popState restores the parent cursor, and nextChild then moves past the element
	 * just consumed. In CACHE mode, reaching depth zero leaves the cached element and resumes
	 * writing.
	 */
	public void endTag() 
	{
		if (mode == MODE_READ)
		{
			element = element.parent$();
			popState();
			nextChild();
		} 
		else if (mode == MODE_WRITE) 
		{
			if (ignoreTagStackCount > 0) {
				ignoreTagStackCount--;
			} else {
				element = element.parent$();
			}
		}
		else if (mode == MODE_CACHE) 
		{
			if (cacheTagStackCount > 0)
			{
				cacheTagStackCount--;
			}
			else
			{
				mode = MODE_WRITE;
				element = element.parent$();			
			}
		}
	}

	/**
	 * In READ mode a missing attribute yields def. In WRITE mode a null value, a value equal to
	 * def, or a position inside an ignored tag writes nothing. The value is always returned
	 * unchanged.
	 */
	public String attributeString(String name, String value, String def)
	{
		if (mode == MODE_READ)
		{
			value = WXmlUtils.getAttribute(element, name);
			if (value == null)
			{
				value = def;
			}
		}		
		else if (mode == MODE_WRITE && value != null)
		{
			// Only write attributes that differ from the default value
			if (!value.equals(def) && ignoreTagStackCount == 0) {
				WXmlUtils.setAttribute(element, name, value);
			}
		}
		return value;
	}

	/**
	 * When caching is on, this attribute is still written; the switch to CACHE then drops
	 * everything nested in the current element until its matching endTag.
	 */
	public String cacheAttribute(String name, String value, String def) {
		if (mode == MODE_WRITE) {
			if (cache) {
				value = attributeString(name, value, def );
				mode = MODE_CACHE;
				cacheTagStackCount = 0;
			}
		} else {
			value = attributeString(name, value, def );
		}
		return value;
	}

	public boolean attributeBoolean(String name, boolean value, boolean def)
	{
		return parseBoolean(attributeString(name, booleanToString(value), booleanToString(def)));
	}

	public int attributeInt(String name, int value, int def)
	{
		// Both ints go through their string form. Example: value 5 and def 0 write "5", and in
		// READ mode a missing attribute parses "0".
		return Std.parseInt(attributeString(name, value+"", def+""));
	}

	public int[] attributeIntArray(String name, int[] value, int[] def)
	{
		return stringToArray(attributeString(name, arrayToString(value), arrayToString(def)));
	}

	
	/**
	 * Joins the values with commas, so {1,2,3} becomes "1,2,3"; null stays null so that
	 * attributeString writes nothing.
	 */
	private String arrayToString(int[] a) {
		if (a == null) {
			return null;
		}
		StringBuf sb = new StringBuf();
		for (int i = 0; i < a.length; i++) {
			if (i != 0) {
				sb.add(",");
			}
			sb.add(a[i]+"");
		}
		return sb.toString();
	}

	private int[] stringToArray(String s) {
		if (s == null) {
			return null;
		}
		String[] ss = s.split(",");
		int[] a = new int[ss.length];
		for (int i = 0; i < ss.length; i++) {
			a[i] = Std.parseInt(ss[i]);
		}
		return a;
	}

	public double attributeFloat(String name, double value, double def)
	{
		return Std.parseFloat(attributeString(name, value+"", def+""));
	}

	/**
	 * In READ mode the text of all descendant CDATA and PCDATA nodes is concatenated, and the
	 * argument is ignored.
	 */
	public String textContent(String content)
	{
		if (mode == MODE_READ)
		{
			content = getXmlTextContent(element);
		}
		else if (mode == MODE_WRITE && content != null && ignoreTagStackCount == 0)
		{
			// && binds tighter than ||, so CDATA is chosen when the length is over 100, or when
			// the text both starts with '<' and ends with '>'.
			Xml textNode;
			/*
			 * Use CDATA when length > 100, or when content is xml
			 */
			if (content.length() > 100 || StringTools.startsWith(content, "<") && StringTools.endsWith(content, ">")) {
				textNode = element.createCData$(content);
			} else {
				textNode = WXmlUtils.createPCData(element, content);
			}
			element.addChild(textNode);
		}
		return content;
	}

	public Bytes base64Content(Bytes data)
	{
		// Uses the standard Base64 alphabet. In READ mode the text of the current element is
		// decoded, and the data argument is replaced.
		BaseCode b64 = new BaseCode(Bytes.ofString("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"));
		if (mode == MODE_READ)
		{
			String content = textContent(null);
			data = b64.decodeBytes(Bytes.ofString(content));
		}
		else if (mode == MODE_WRITE)
		{
			textContent(b64.encodeBytes(data).toString());
		}
		return data;
	}

	/**
	 * Writes a numbered placeholder element that write() later replaces with the raw string. In
	 * REGISTER mode the tag name is taken from the string without parsing it.
	 */
	public String rawXml(String xml)
	{
		if (mode == MODE_READ)
		{
			throw new Error("Should not use rawXml() function on read operation!");
		}
		else if (mode == MODE_WRITE)
		{
			Xml raw = element.createElement$("rawXml");
			raw.set("id", "" + rawxmls.length());
			rawxmls.push(xml);
			element.addChild(raw);
		}
		else if (mode == MODE_REGISTER)
		{
			currentTag = getMainTag(xml);
		}
		return xml;
	}

	public boolean booleanContent(boolean content)
	{
		return parseBoolean(textContent(booleanToString(content)));
	}

	public double floatContent(double d)
	{
		return Std.parseFloat(textContent(d+""));		
	}

	/**
	 * Recurses depth-first. Node types other than text, CDATA, element and document contribute "".
	 */
	private static String getXmlTextContent(Xml element)
	{
		if (element.nodeType == Xml.CData || element.nodeType == Xml.PCData)
		{
			return WXmlUtils.getNodeValue(element);
		}
		else if (element.nodeType == Xml.Document || element.nodeType == Xml.Element)
		{
			StringBuf sb = new StringBuf();
			Iterator<Xml> children = element.iterator();
			while (children.hasNext())
			{
				Xml child = children.next();
				sb.add(getXmlTextContent(child));
			}
			return sb.toString();
		}
		return "";
	}

	/**
	 * In READ mode whichever registered tag is current gets read, whatever s's type is; the cast
	 * is unchecked. readNode does not move the cursor itself: the node's own beginTag/endTag pair
	 * consumes the child.
	 */
	public <T extends SerializableImpl> T serializeChild(T s)
	{
		if (mode == MODE_READ)
		{
			Xml child = currentChild();
			if (child != null)
			{
				s = (T) readNode();
			}
			else
			{
				s = null;
			}
		}
		else if (mode == MODE_WRITE && s != null)
		{
			s.onSerialize(this);
		}
		return s;
	}
	
	/**
	 * In READ mode a null tagName accepts any element. The loop ends only because each element's
	 * onSerialize opens and closes its tag, which advances currentChild.
	 */
	public <T extends SerializableImpl> Array<T> serializeArray(Array<T> array, String tagName)
	{
		if (mode == MODE_READ)
		{
			array = new Array<T>();
			Xml child = currentChild();
			while (child != null && (tagName == null || tagName.equals(child.nodeName)))
			{
				T elem = (T) readNode();
				array.push(elem);
				child = currentChild();
			}
		}
		else if (mode == MODE_WRITE && array != null && array.length() > 0)
		{
			Iterator<T> items = array.iterator();
			while (items.hasNext())
			{
				T item = items.next();
				item.onSerialize(this);
			}
		}
		return array;
	}
	
	public <T extends SerializableImpl> T serializeChildName(T s, String tagName)
	{
		if (mode == MODE_READ)
		{
			Xml child = currentChild();
			if (child != null && child.nodeName.equals(tagName))
			{
				s = serializeChild(s);
			}
		}
		else if (mode == MODE_WRITE)
		{
			s = serializeChild(s);
		}
		return s;
	}

	/**
	 * In WRITE mode the wrapper element is created directly, not through beginTag, so the ignore
	 * list does not apply to it; element is restored afterwards. In REGISTER mode the wrapper name
	 * becomes the registered tag.
	 */
	public <T extends SerializableImpl> Array<T> serializeArrayName(Array<T> array, String tagName)
	{
		if (mode == MODE_READ)
		{
			if (beginTag(tagName))
			{
				array = serializeArray(array, null);
				endTag();
			}
		}
		else if (mode == MODE_WRITE && array != null && array.length() > 0)
		{
			Xml element = this.element;
			this.element = element.createElement$(tagName);
			element.addChild(this.element);
			array = serializeArray(array, null);
			this.element = element;
		}
		else if (mode == MODE_REGISTER)
		{
			beginTag(tagName);
		}
		return array;
	}

	public void register(SerializableImpl elem)
	{
		tags.set(getTagName(elem), elem);
	}

	/**
	 * Runs onSerialize against this serializer in REGISTER mode. The first beginTag name, or the
	 * main tag given to rawXml, becomes the key. The previous mode is restored.
	 */
	public String getTagName(SerializableImpl elem)
	{
		int mode = this.mode;
		this.mode = MODE_REGISTER;
		this.currentTag = null;
		elem.onSerialize(this);
		this.mode = mode;
		return currentTag;
	}

	/**
	 * Throws an Error for an unregistered name. The current child must be non-null.
	 */
	private SerializableImpl readNode()
	{
		if (!tags.exists(currentChild().nodeName))			
		{
			throw new Error("Tag " + currentChild().nodeName + " not registered.");
		}
		SerializableImpl model = tags.get(currentChild().nodeName);
		return readNodeModel(model);
	}

	private SerializableImpl readNodeModel(SerializableImpl model)
	{
		SerializableImpl node = model.newInstance();
		node.onSerialize(this);
		return node;	
	}
	
	private void setCurrentElement(Xml element)
	{
		this.element = element;
		// elements() yields only element children, so text nodes never reach the lookahead.
		children = this.element.elements();
		child = null;
	}

	private Xml nextChild()
	{
		if (children.hasNext())
		{
			child = children.next();
		}
		else
		{
			child = null;
		}
		return child;
	}

	/**
	 * Fetches lazily. Repeated calls return the same child until nextChild or endTag moves the
	 * cursor.
	 */
	private Xml currentChild()
	{
		if (child == null && children.hasNext())
		{
			child = children.next();
		}
		return child;
	}
	
	private void pushState()
	{
		elementStack.push(element);
		childrenStack.push(children);
		childStack.push(child);
	}
	
	private void popState()
	{
		element = elementStack.pop();
		children = childrenStack.pop();
		child = childStack.pop();		
	}
	
	private static boolean parseBoolean(String s)
	{
		// Case-insensitive "true", or exactly "1", gives true; any other string gives false.
		return s.toLowerCase().equals("true") || s.equals("1");
	}
	
	private static String booleanToString(boolean b)
	{
		return b ? "true" : "false";
	}

	public String childString(String name, String value, String def)
	{
		// WRITE skips the element when both strings are null, or when value equals def. With value
		// null and def "x", the element is still opened, but textContent(null) adds no text, so an
		// empty element is written.
		if (mode != MODE_WRITE || ((value != null || def != null) && !(value != null && value.equals(def)))) {
			if (beginTag(name))
			{
				value = textContent(value);
				endTag();
			}
		}
		return value;
	}
	

	public int childInt(String name, int value, int def)
	{
		return Std.parseInt(childString(name, value + "", def + ""));
	}

	public void setCached(boolean cache) {
		this.cache = cache;
	}

	public void beginCache()
	{
		if (cache && mode == MODE_WRITE) {
			mode = MODE_CACHE;
		}
	}

	public void endCache() {
		if (mode == MODE_CACHE) {
		mode = MODE_WRITE;
		}
	}
	/**
	 * Gets the first tag of the xml without extracting it as a Xml object
	 * Useful for not parsing really large xml elements (formulas)
	 */
	protected String getMainTag(String xml) {
		// Find start
		int i = 0;
		// Skips declarations and markup that start with "<?" or "<!". Example: "<?xml?><math
		// a='1'>" stops with i just after the '<' of math.
		do {
			i = xml.indexOf("<", i);
			i++;
			// Ignore ! and ? on tag <?xml ... or <!xml ...
			int c = Std.charCodeAt(xml, i);
			if (c != '!' && c != '?') {
				break;
			}
		} while (true);
		// Find end
		String[] end = { ">", " ", "/" };
		// The name ends at the earliest '>', space or '/' found after i, or at the end of the
		// string if none occurs; here that gives "math".
		int min = xml.length();
		for (int j=0; j<end.length; j++) {
			int n = xml.indexOf(end[j], i);
			if (n != -1 && n < min) {
				min = n;
			}
		}
		return Std.substr(xml, i, min - i);
	}

	public Xml serializeXml(String tag, Xml elem) {
		if (mode == MODE_READ) {
			// In READ mode the current child is taken as it is (any name when tag is null) and the
			// cursor moves past it without descending.
			if (tag == null || (currentChild() != null && currentChild().nodeName.equals(tag))) {
				elem = currentChild();
				nextChild();
			} 
		} else if (mode == MODE_WRITE) {
			if (elem != null) {
				Xml imported = WXmlUtils.importXml(elem, element);
				element.addChild(imported);
			}
		} else if (mode == MODE_REGISTER) {
			beginTag(tag);
		}
		return elem;
	}
	
	public void setIgnoreTags(Array<String> ignore){
		this.ignore = ignore;
	}
	
	private boolean isIgnoreTag(String s){
		if (ignore != null){
			Iterator<String> i = ignore.iterator();
			while (i.hasNext()){
				if (i.next().equals(s)){
					return true;
				}
			}
		}
		return false;
	}
		
	/**
	 * Compares code units up to the shorter length, then falls back to the length difference.
	 * Example: "ab" against "abc" gives -1.
	 */
	public static int compareStrings(String a, String b) {
		int an = a.length();
		int bn = b.length();
		int n = (an > bn) ? bn : an;
		for (int i = 0; i < n; i++) {
			int c = Std.charCodeAt(a, i) - Std.charCodeAt(b, i);
			if (c != 0) {
				return c;
			}
		}
		return a.length() - b.length();
	}
}
