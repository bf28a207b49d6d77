/*
 * Turns a MathML string into a short escape-based text by walking the parsed tree depth first and
 * appending to one buffer. encode parses the string, and encodeXml resets the buffer and
 * last-character state before starting at the document element. encodeXmlImpl sends the token
 * elements mi, mn, mo and mtext to their own writers, and wraps every other element in markers
 * built by getBeginTag. All output goes through add, which records the last character so doMn can
 * see when a bare number would run into an earlier digit. main checks each case by decoding it
 * back with CompactDecode, then prints the size ratio.
 */
package com.braberex.util.xml;

import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;
import com.braberex.std.Xml;
import com.braberex.util.test.Assertions;

public class CompactEncode{
	/**
	 * Output buffer for the current encodeXml call; it is replaced at the start of each call.
	 */
	StringBuf sb;
	/**
	 * Code of the last character written by add, 0 before any output; only doMn reads it.
	 */
	int lastChar;
	public CompactEncode(){
		// Runs CompactCommon's setup before any encode can use its tag checks.
		CompactCommon.staticInit();
	}
		
	public String encode(String str){
		return encodeXml(WXmlUtils.parseXML(str));
	}
	
	/**
	 * Both fields are reset here, so one instance can encode several documents in turn. Calls must
	 * not overlap, because the state lives in fields.
	 */
	public String encodeXml(Xml xml){
		sb = new StringBuf();
		lastChar = 0;
		// "ROOT" matters only as the parent name seen by getBeginTag's mrow check for the top
		// element.
		encodeXmlImpl("ROOT", WXmlUtils.getDocumentElement(xml));
		return sb.toString();
	}
	
	private void encodeXmlImpl(String parent, Xml xml){
		// Only elements are encoded, so text and other node kinds produce no output here. Token
		// text is read instead by the do* writers through WXmlUtils.getText.
		if( xml.nodeType == Xml.Element ){
			if( xml.nodeName.equals("mi") ){
				doMi(xml);
				return;
			}
			if( xml.nodeName.equals("mn") ){
				doMn(xml);
				return;
			}
			if( xml.nodeName.equals("mo") ){
				doMo(xml);
				return;
			}
			if( xml.nodeName.equals("mtext") ){
				doMtext(xml);
				return;
			}

			// Counts element children only, so whitespace text between tags does not count.
			int nelems = countElements(xml);
			doBeginTag(parent,xml,nelems);
			//Ignore text if there are other elements
			boolean ignoreText = nelems>0;
			Iterator<Xml> cs = xml.iterator();
			while( cs.hasNext() ){
				Xml c = cs.next();
				if( ignoreText && c.nodeType == Xml.PCData ) continue;
				// Passes this element's own name as parent, so a child mrow can decide whether it
				// needs an explicit marker.
				encodeXmlImpl(xml.nodeName, c);
			}
			// The closing brace comes from recomputing the same begin tag, so braces stay
			// balanced.
			doEndTag(parent,xml,nelems);
		}
	}
	
	/**
	 * math gives an empty string, so the root adds no brackets. A generic tag gives just "{",
	 * except an mrow under a parent with variable children, which also gets its own code:
	 * "\\C{\\W{x34}}" as against "\\C{x34}". Any other tag gives a backslash and its code, plus
	 * "{" when it takes variable children. For example, mfrac gives "\\F" and its children follow
	 * directly, as in "\\F4\\N{3444}".
	 */
	private String getBeginTag(String parent, Xml xml, int nelems){
		if( xml.nodeName.equals("math") ) return "";
		if( CompactCommon.isGenericTag(xml.nodeName) ){
			String s = "";
			if( xml.nodeName.equals("mrow") && CompactCommon.isVariableChilds(parent) ){
				s += "\\";
				s += CompactCommon.encodeTag(xml.nodeName);
			}
			return s+"{";
		}
		String s = "\\";
		s += CompactCommon.encodeTag(xml.nodeName);
		if( CompactCommon.isVariableChilds(xml.nodeName) ) {
			s += "{";
		}
		return s;
	}
	
	private void doBeginTag(String parent, Xml xml, int nelems){
		String s = getBeginTag(parent, xml, nelems);
		add(s);
	}
	
	/**
	 * Must receive the same parent and node as the matching doBeginTag call, or the brace decision
	 * can differ.
	 */
	private void doEndTag(String parent, Xml xml, int nelems){
		String s = getBeginTag(parent, xml, nelems);
		if( s.endsWith("{") ) add("}");
	}
	
	/**
	 * b says whether the token may stand bare. With b, one character is written bare and longer
	 * text as \tag{text}: <mi>x</mi> gives "x" and <mi>sin</mi> gives "\\I{sin}". Without b, one
	 * character follows the tag directly and longer text is braced: <mi>4</mi> gives "\\I4".
	 */
	private void doText(String tag, boolean b, Xml node, String text){
		String str = WXmlUtils.getText(node);
		if( b ){
			if( str.length()==1 ) add(str);
			else{
				add("\\"+tag); add("{"); add(str); add("}");
			}
		}
		else{
			if( str.length()==1 ){
				add("\\"+tag); add(str);
			}
			else{
				add("\\"+tag+"{"); add(str); add("}");
			}
		}
	}
	
	private void doMi(Xml node){
		String str = WXmlUtils.getText(node);
		doText(CompactCommon.encodeTag("mi"),CompactCommon.isMi(str),node,str);
	}

	private void doMo(Xml node){
		String str = WXmlUtils.getText(node);
		doText(CompactCommon.encodeTag("mo"),CompactCommon.isMo(str),node,str);
	}
	
	private void doMtext(Xml node){
		String str = WXmlUtils.getText(node);
		// mtext never stands bare, so " 34 yes " becomes "\\E{ 34 yes }" and even one character
		// keeps its tag.
		doText(CompactCommon.encodeTag("mtext"),false,node,str);
	}
	
	/**
	 * A number accepted by isMn is written bare unless the previous output character is a digit.
	 * In that case it is braced so the two numbers don't merge: <mn>3444</mn><mn>4</mn> gives
	 * "3444\\N{4}". After "}" a number stays bare, as in "\\F\\S{34}24". Any other content is
	 * tagged: <mn>x</mn> gives "\\Nx".
	 */
	private void doMn(Xml node){
		String str = WXmlUtils.getText(node);
		String mn = CompactCommon.encodeTag("mn");
		if( CompactCommon.isMn(str) ){
			// lastChar is 0 at the start, so a leading number such as "100" in "100.001" is
			// written bare.
			if( !CompactCommon.isDigit(lastChar) ) add(str);
			else{
				add("\\"+mn); add("{"); add(str); add("}");
			}
		}
		else{
			if( str.length()==1 ){
				add("\\"+mn); add(str);
			}
			else{
				add("\\"+mn+"{"); add(str); add("}");
			}
		}
	}
	
	private int countElements(Xml xml){
		int nelems = 0;
		Iterator<Xml> e = xml.elements();
		while( e.hasNext() ){ nelems++; e.next(); }
		return nelems;
	}
	
	/**
	 * An empty string, such as math's begin tag, appends nothing and leaves lastChar unchanged.
	 */
	private void add(String str){
		sb.add(str);
		int n = str.length();
		if( n>0 ) lastChar = Std.charCodeAt(str,n-1);
	}
	
	/**
	 * Each case must encode to the expected string and decode back to equal XML. The first failure
	 * throws Error and skips the rest. The last line prints total encoded length over total input
	 * length.
	 */
	public static void main(String [] arg){
		test(
		"<math>  <mi>x</mi><mi>sin</mi><mi>4</mi> <mi>4.x</mi> </math>",
		"x\\I{sin}\\I4\\I{4.x}");
		test(
		"<math>  <mi>x</mi><mn>3444</mn><mi>y</mi> <mn>4.3</mn> </math>",
		"x3444y\\N{4.3}");
		test(
		"<math>  <mn>x</mn><mn>3444</mn><mn>4</mn> <mn>4.3</mn> </math>",
		"\\Nx3444\\N{4}\\N{4.3}");
		test(
		"<math>  <mn>100</mn> <mo>.</mo> <mn>001</mn> </math>",
		"100.001");
		test(
		"<math>  <mfrac><mn>4</mn><mn>3444</mn></mfrac>  </math>",
		"\\F4\\N{3444}");
		test(
		"<math>  <mfrac><mn>4</mn><mrow> <mi>x</mi> <mi>y</mi> </mrow> </mfrac>  </math>",
		"\\F4{xy}");
		test(
		"<math>  <mfrac><mn>4</mn><mrow> <mi>xy</mi> </mrow> </mfrac>  </math>",
		"\\F4{\\I{xy}}");
		test(
		"<math>  <msup><mi>x</mi><mn>100</mn></msup> <mn>8</mn> </math>",
		"\\Px100\\N{8}");
		test(
		"<math>  <msup><mi>x</mi><mn>100</mn></msup> <mo>+</mo> <mn>245</mn></math>",
		"\\Px100+245");
		test(
		"<math>  <mo>-</mo> <mo>while</mo> <mo>e</mo> <mo>++</mo> </math>",
		"-\\O{while}\\Oe\\O{++}");
		test(
		"<math>  <mfrac><mn>4</mn><mrow><mn>3444</mn><mi>x</mi></mrow></mfrac>  </math>",
		"\\F4{3444x}");
		test(
		"<math>  <mtable><mtr><mtd><mn>4</mn></mtd><mtd><mn>100</mn></mtd></mtr></mtable>  </math>",
		"\\T{{{4}{100}}}");
		test(
		"<math>  <mtable><mtr><mtd><mn>4</mn></mtd><mtd><mn>100</mn><mi>x</mi><mi>y</mi></mtd></mtr></mtable>  </math>",
		"\\T{{{4}{100xy}}}");
		test(
		"<math>  <mtable><mtr><mtd><mn>4</mn></mtd><mtd><mn>100</mn><mi>x</mi><mi>y</mi></mtd></mtr></mtable>  <mn>24</mn> </math>",
		"\\T{{{4}{100xy}}}24");
		test(
		"<math>  <mtable> <mtr><mtd><mi>xy</mi></mtd></mtr><mtr><mtd><mn>4</mn></mtd><mtd><mn>100</mn><mi>x</mi><mi>y</mi></mtd></mtr></mtable>  <mn>24</mn> </math>",
		"\\T{{{\\I{xy}}}{{4}{100xy}}}24");
		test(
		"<math>  <mtext> 34 yes </mtext>  </math>",
		"\\E{ 34 yes }");
		test(
		"<math>  <mfrac> <msqrt> <mn>34</mn> </msqrt> <mn>24</mn> </mfrac> </math>",
		"\\F\\S{34}24");
		test(
		"<math>  <mfrac> <msqrt> <mi>x</mi> <mn>34</mn> </msqrt> <mn>24</mn> </mfrac> </math>",
		"\\F\\S{x34}24");
		test(
		"<math>  <mfrac> <msqrt> <mi>x</mi> <mn>34</mn> </msqrt> <mn>24</mn> </mfrac> <mn>10</mn> </math>",
		"\\F\\S{x34}24\\N{10}");
		test(
		"<math>  <mfenced> <mi>x</mi> <mn>34</mn> </mfenced> </math>",
		"\\C{x34}");
		test(
		"<math>  <mfenced> <mrow> <mi>x</mi> <mn>34</mn> </mrow> </mfenced> </math>",
		"\\C{\\W{x34}}");
		test(
		"<math>  <mfenced> <msup> <mi>x</mi> <mn>10</mn> </msup> </mfenced> </math>",
		"\\C{\\Px10}");
		test(
		"<math>  <mfenced> <mi>x</mi> </mfenced> </math>",
		"\\C{x}");
		test(
		"<math >\n" + 
		"\t<mi>x</mi>\n" + 
		"\t<mo>=</mo>\n" + 
		"\t<mfrac>\n" + 
		"\t\t<mfenced >\n" + 
		"\t\t\t<mtable>\n" + 
		"\t\t\t\t<mtr>\n" + 
		"\t\t\t\t\t<mtd>\n" + 
		"\t\t\t\t\t\t<msup>\n" + 
		"\t\t\t\t\t\t\t<mi>x</mi>\n" + 
		"\t\t\t\t\t\t\t<mrow>\n" + 
		"\t\t\t\t\t\t\t\t<mn>1</mn>\n" + 
		"\t\t\t\t\t\t\t\t<mo>+</mo>\n" + 
		"\t\t\t\t\t\t\t\t<mn>1</mn>\n" + 
		"\t\t\t\t\t\t\t</mrow>\n" + 
		"\t\t\t\t\t\t</msup>\n" + 
		"\t\t\t\t\t\t<mo>+</mo>\n" + 
		"\t\t\t\t\t\t<mn>1</mn>\n" + 
		"\t\t\t\t\t</mtd>\n" + 
		"\t\t\t\t\t<mtd>\n" + 
		"\t\t\t\t\t\t<mn>0</mn>\n" + 
		"\t\t\t\t\t</mtd>\n" + 
		"\t\t\t\t\t<mtd>\n" + 
		"\t\t\t\t\t\t<mi>a</mi>\n" + 
		"\t\t\t\t\t\t<mi>b</mi>\n" + 
		"\t\t\t\t\t\t<mi>c</mi>\n" + 
		"\t\t\t\t\t\t<mi>d</mi>\n" + 
		"\t\t\t\t\t\t<mi>e</mi>\n" + 
		"\t\t\t\t\t\t<mi>f</mi>\n" + 
		"\t\t\t\t\t\t<mi>g</mi>\n" + 
		"\t\t\t\t\t</mtd>\n" + 
		"\t\t\t\t\t<mtd>\n" + 
		"\t\t\t\t\t\t<mi>a</mi>\n" + 
		"\t\t\t\t\t\t<mo>+</mo>\n" + 
		"\t\t\t\t\t\t<mn>1</mn>\n" + 
		"\t\t\t\t\t</mtd>\n" + 
		"\t\t\t\t</mtr>\n" + 
		"\t\t\t\t<mtr>\n" + 
		"\t\t\t\t\t<mtd>\n" + 
		"\t\t\t\t\t\t<mn>0</mn>\n" + 
		"\t\t\t\t\t</mtd>\n" + 
		"\t\t\t\t\t<mtd>\n" + 
		"\t\t\t\t\t\t<msup>\n" + 
		"\t\t\t\t\t\t\t<mi>x</mi>\n" + 
		"\t\t\t\t\t\t\t<mrow>\n" + 
		"\t\t\t\t\t\t\t\t<mn>2</mn>\n" + 
		"\t\t\t\t\t\t\t\t<mo>+</mo>\n" + 
		"\t\t\t\t\t\t\t\t<mn>1</mn>\n" + 
		"\t\t\t\t\t\t\t</mrow>\n" + 
		"\t\t\t\t\t\t</msup>\n" + 
		"\t\t\t\t\t\t<mo>-</mo>\n" + 
		"\t\t\t\t\t\t<mn>1</mn>\n" + 
		"\t\t\t\t\t</mtd>\n" + 
		"\t\t\t\t\t<mtd>\n" + 
		"\t\t\t\t\t\t<mi>a</mi>\n" + 
		"\t\t\t\t\t\t<mi>b</mi>\n" + 
		"\t\t\t\t\t\t<mi>c</mi>\n" + 
		"\t\t\t\t\t\t<mi>d</mi>\n" + 
		"\t\t\t\t\t\t<mi>e</mi>\n" + 
		"\t\t\t\t\t\t<mi>f</mi>\n" + 
		"\t\t\t\t\t\t<mi>g</mi>\n" + 
		"\t\t\t\t\t</mtd>\n" + 
		"\t\t\t\t\t<mtd>\n" + 
		"\t\t\t\t\t\t<mi>b</mi>\n" + 
		"\t\t\t\t\t\t<mo>+</mo>\n" + 
		"\t\t\t\t\t\t<mn>1</mn>\n" + 
		"\t\t\t\t\t</mtd>\n" + 
		"\t\t\t\t</mtr>\n" + 
		"\t\t\t\t<mtr>\n" + 
		"\t\t\t\t\t<mtd>\n" + 
		"\t\t\t\t\t\t<mi>a</mi>\n" + 
		"\t\t\t\t\t</mtd>\n" + 
		"\t\t\t\t\t<mtd>\n" + 
		"\t\t\t\t\t\t<mstyle >\n" + 
		"\t\t\t\t\t\t\t<mfrac>\n" + 
		"\t\t\t\t\t\t\t\t<mn>1</mn>\n" + 
		"\t\t\t\t\t\t\t\t<mn>2</mn>\n" + 
		"\t\t\t\t\t\t\t</mfrac>\n" + 
		"\t\t\t\t\t\t</mstyle>\n" + 
		"\t\t\t\t\t</mtd>\n" + 
		"\t\t\t\t\t<mtd>\n" + 
		"\t\t\t\t\t\t<mi>a</mi>\n" + 
		"\t\t\t\t\t\t<mi>b</mi>\n" + 
		"\t\t\t\t\t\t<mi>c</mi>\n" + 
		"\t\t\t\t\t\t<mi>d</mi>\n" + 
		"\t\t\t\t\t\t<mi>e</mi>\n" + 
		"\t\t\t\t\t\t<mi>f</mi>\n" + 
		"\t\t\t\t\t\t<mi>g</mi>\n" + 
		"\t\t\t\t\t</mtd>\n" + 
		"\t\t\t\t\t<mtd>\n" + 
		"\t\t\t\t\t\t<mi>c</mi>\n" + 
		"\t\t\t\t\t\t<mo>+</mo>\n" + 
		"\t\t\t\t\t\t<mn>1</mn>\n" + 
		"\t\t\t\t\t</mtd>\n" + 
		"\t\t\t\t</mtr>\n" + 
		"\t\t\t\t<mtr>\n" + 
		"\t\t\t\t\t<mtd>\n" + 
		"\t\t\t\t\t\t<mi>b</mi>\n" + 
		"\t\t\t\t\t</mtd>\n" + 
		"\t\t\t\t\t<mtd>\n" + 
		"\t\t\t\t\t\t<msup>\n" + 
		"\t\t\t\t\t\t\t<mi>x</mi>\n" + 
		"\t\t\t\t\t\t\t<mn>4</mn>\n" + 
		"\t\t\t\t\t\t</msup>\n" + 
		"\t\t\t\t\t\t<mo>-</mo>\n" + 
		"\t\t\t\t\t\t<msup>\n" + 
		"\t\t\t\t\t\t\t<mi>x</mi>\n" + 
		"\t\t\t\t\t\t\t<mn>2</mn>\n" + 
		"\t\t\t\t\t\t</msup>\n" + 
		"\t\t\t\t\t\t<mo>+</mo>\n" + 
		"\t\t\t\t\t\t<mn>4</mn>\n" + 
		"\t\t\t\t\t</mtd>\n" + 
		"\t\t\t\t\t<mtd>\n" + 
		"\t\t\t\t\t\t<mi>a</mi>\n" + 
		"\t\t\t\t\t\t<mi>b</mi>\n" + 
		"\t\t\t\t\t\t<mi>c</mi>\n" + 
		"\t\t\t\t\t\t<mi>d</mi>\n" + 
		"\t\t\t\t\t\t<mi>e</mi>\n" + 
		"\t\t\t\t\t\t<mi>f</mi>\n" + 
		"\t\t\t\t\t\t<mi>g</mi>\n" + 
		"\t\t\t\t\t</mtd>\n" + 
		"\t\t\t\t\t<mtd>\n" + 
		"\t\t\t\t\t\t<mi>d</mi>\n" + 
		"\t\t\t\t\t\t<mo>+</mo>\n" + 
		"\t\t\t\t\t\t<mn>1</mn>\n" + 
		"\t\t\t\t\t</mtd>\n" + 
		"\t\t\t\t</mtr>\n" + 
		"\t\t\t</mtable>\n" + 
		"\t\t</mfenced>\n" + 
		"\t\t<mrow>\n" + 
		"\t\t\t<mo>-</mo>\n" + 
		"\t\t\t<mn>24</mn>\n" + 
		"\t\t\t<mo>+</mo>\n" + 
		"\t\t\t<mi>c</mi>\n" + 
		"\t\t</mrow>\n" + 
		"\t</mfrac>\n" + 
		"</math>",
		"x=\\F\\C{\\T{{{\\Px{1+1}+1}{0}{abcdefg}{a+1}}{{0}{\\Px{2+1}-1}{abcdefg}{b+1}}{{a}{\\Y{\\F1\\N{2}}}{abcdefg}{c+1}}{{b}{\\Px4-\\Px2+4}{abcdefg}{d+1}}}}{-24+c}");
		System.out.println(cmml/(double)mml);
	}
	/**
	 * Running total of input lengths over all test calls.
	 */
	static int mml = 0;
	/**
	 * Running total of encoded lengths over all test calls.
	 */
	static int cmml = 0;
	/**
	 * Uses a fresh encoder per case, so no buffer or lastChar value carries over between cases.
	 */
	private static void test(String str, String output){
		CompactEncode ce = new CompactEncode();
		String enc = ce.encode(str);
		mml += str.length(); cmml += enc.length();
		System.out.println(enc);
		if( !enc.equals(output) ) throw new Error(enc+"!="+output);
		// Round trip: the encoded text is decoded and compared as XML, so whitespace differences
		// in the input don't fail the case.
		CompactDecode cd = new CompactDecode();
		Xml xml = cd.compactDecode(enc);
		Assertions ass = new Assertions();
		ass.testAssertXML(str,xml.toString(),"Original","Return","Differnt");
		if( ass.errors>0 ) throw new Error(str+"!="+xml.toString());
	}
}
