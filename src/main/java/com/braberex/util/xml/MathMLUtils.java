package com.braberex.util.xml;

import com.braberex.std.Array;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.std.Xml;

/**
 * MathML utility methods.
 */
public class MathMLUtils {

	private final static String contentTagsString =
		//Content MathML tags
		"ci@cn@apply@integers@reals@rationals@naturalnumbers@complexes@primes@"+
		//Content MathML constants
		"exponentiale@imaginaryi@notanumber@true@false@emptyset@pi@eulergamma@infinity";
		
	private static Array<String> contentTags;

	private final static String presentationTagsString =
		//Presentation MathML tags
		"mrow@mn@mi@mo@mfrac@mfenced@mroot@maction@mphantom@msqrt@mstyle@msub@msup@msubsup@munder@mover@munderover@menclose@mspace@mtext@"+
		//Presentation MathML token elements
		"ms";
		
	private static Array<String> presentationTags;
	
	/**
	 * Returns whether <code>mathml</code> is a valid Presentation MathML expression. The
	 * method is based in a white list of tag names for Presentation MathML.
	 * 
	 * @param mathml a MathML expression
	 * @return whether <code>mathml</code> is a valid Presentation MathML expression.
	 */
	public static boolean isPresentationMathML(String mathml){
		// The list is built on first use. Later calls reuse the same split array.
		if(presentationTags==null){
			presentationTags = Std.split(presentationTagsString, "@");
		}
		return isMathMLType(mathml, false, presentationTags);
	}

	/**
	 * Returns whether <code>mathml</code> is a valid Content MathML expression. The
	 * method is based in a white list of tag names for Content MathML.
	 * 
	 * @param mathml a MathML expression 
	 * @return whether <code>mathml</code> is a valid Content MathML expression.
	 */
	public static boolean isContentMathML(String mathml){
		if(contentTags==null){
			contentTags = Std.split(contentTagsString, "@");
		}		
		return isMathMLType(mathml, true, contentTags);
	}

	/*
	 * Common implementation for Presentation MathML & Content MathML.
	 */
	private static boolean isMathMLType(String mathml, boolean content, Array<String> tags){
		Xml node = WXmlUtils.parseXML(mathml);
		// A parsed document is unwrapped to its first element, so the math check sees the root
		// tag.
		if (node.nodeType == Xml.Document){
			node = node.firstElement();
		}
		if (node.nodeName.equals("math")){
			Iterator<Xml> elements = node.elements();
			// A math root with two or more child elements counts as presentation and not content,
			// without scanning its tags.
			if (elements.hasNext() && elements.next() != null && elements.hasNext())
				return !content;
		}
		// One whitelisted tag anywhere in the tree is enough for a true result.
		return isMathMLTypeImpl(node, tags);
	}
	
	private static boolean isMathMLTypeImpl(Xml node, Array<String> tags){
		if (node.nodeType == Xml.Element){
			// Returning here also skips the annotation's whole subtree, so tags inside annotations
			// never count.
			if (node.nodeName.equals("annotation-xml") || node.nodeName.equals("annotation"))
				return false;
			Iterator<String> i = tags.iterator();
			while (i.hasNext()){
				if (node.nodeName.equals(i.next()))
					return true;
			}
		}
		Iterator<Xml> j = node.elements();
		while (j.hasNext()){
			if (isMathMLTypeImpl(j.next(), tags))
				return true;
		}
		return false;
	}
	
}
