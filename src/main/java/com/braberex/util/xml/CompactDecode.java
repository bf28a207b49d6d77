package com.braberex.util.xml;

import com.braberex.std.Std;
import com.braberex.std.Xml;

/**
 * Turns the compact form written by CompactEncode back into MathML. The string is a sequence of
 * items: a tagged item ("\\" followed by a code of CompactCommon), a bare group "{...}", a run of
 * digits (an mn), a single letter (an mi) or any other single character (an mo).
 */
public class CompactDecode{
	String str;
	int pos;
	Xml doc;

	public CompactDecode(){
		CompactCommon.staticInit();
	}

	/**
	 * Returns the math element that str stands for. Malformed input (an unknown code, an
	 * unmatched brace, missing arguments) throws an Error. Per-instance state lives in str and
	 * pos, so one instance must not run two decodes at the same time.
	 */
	public Xml compactDecode(String str){
		this.str = str;
		pos = 0;
		doc = Xml.createDocument();
		Xml math = doc.createElement$("math");
		doc.addChild(math);
		while( pos<str.length() ){
			if( peek()=='}' ) throw new Error("Unexpected } at "+pos);
			decodeItem(math);
		}
		return math;
	}

	private int peek(){
		if( pos>=str.length() ) throw new Error("Unexpected end of compact MathML");
		return Std.charCodeAt(str, pos);
	}

	private int next(){
		int c = peek();
		pos++;
		return c;
	}

	private void decodeItem(Xml parent){
		int c = next();
		if( c=='\\' ){
			decodeTagged(parent);
		}
		else if( c=='{' ){
			String tag = "mrow";
			if( parent.nodeName.equals("mtable") ) tag = "mtr";
			else if( parent.nodeName.equals("mtr") ) tag = "mtd";
			Xml e = addElement(parent, tag);
			decodeList(e);
		}
		else if( CompactCommon.isDigit(c) ){
			int start = pos-1;
			while( pos<str.length() && CompactCommon.isDigit(Std.charCodeAt(str, pos)) ) pos++;
			addText(addElement(parent, "mn"), Std.substr(str, start, pos-start));
		}
		else{
			String s = Std.fromCharCode(c);
			addText(addElement(parent, CompactCommon.isMi(s) ? "mi" : "mo"), s);
		}
	}

	/**
	 * Reads what follows the backslash: the code, then the text, the braced list or the fixed
	 * number of arguments that the tag takes.
	 */
	private void decodeTagged(Xml parent){
		String tag = CompactCommon.decodeTag(next());
		Xml e = addElement(parent, tag);
		if( CompactCommon.isTextTag(tag) ){
			if( peek()=='{' ){
				int end = str.indexOf('}', pos);
				if( end<0 ) throw new Error("Missing } after "+pos);
				addText(e, Std.substr(str, pos+1, end-pos-1));
				pos = end+1;
			}
			else{
				addText(e, Std.fromCharCode(next()));
			}
		}
		else if( CompactCommon.isVariableChilds(tag) || CompactCommon.isGenericTag(tag) ){
			if( next()!='{' ) throw new Error("Expected { after \\"+CompactCommon.encodeTag(tag)+" at "+(pos-1));
			decodeList(e);
		}
		else{
			int n = CompactCommon.getArgumentCount(tag);
			for( int i = 0; i<n; i++ ){
				if( peek()=='}' ) throw new Error("Missing argument of <"+tag+"> at "+pos);
				decodeItem(e);
			}
		}
	}

	/**
	 * Reads items into e up to the closing brace, which it consumes.
	 */
	private void decodeList(Xml e){
		while( peek()!='}' ){
			decodeItem(e);
		}
		pos++;
	}

	private Xml addElement(Xml parent, String tag){
		Xml e = doc.createElement$(tag);
		parent.addChild(e);
		return e;
	}

	private void addText(Xml e, String text){
		if( text.length()>0 ) e.addChild(WXmlUtils.createPCData(doc, text));
	}
}
