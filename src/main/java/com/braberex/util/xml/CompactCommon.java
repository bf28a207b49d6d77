package com.braberex.util.xml;

import com.braberex.std.Hash;
import com.braberex.std.Std;

/**
 * The table shared by CompactEncode and CompactDecode. Each MathML tag has a one-character code
 * written after a backslash ("\\F" for mfrac) and a kind that says what follows the code:
 * <ul>
 * <li>TEXT: the element's text, one character or a braced string ("\\I4", "\\I{sin}");</li>
 * <li>GENERIC: a bare group "{...}", whose tag the decoder takes from the parent (mtr inside
 * mtable, mtd inside mtr, mrow elsewhere); the code is written only for an mrow under a parent
 * with variable children ("\\C{\\W{x34}}");</li>
 * <li>LIST: a braced list of children ("\\S{x34}");</li>
 * <li>a number n &gt; 0: exactly n argument items ("\\F4{xy}").</li>
 * </ul>
 * staticInit must run before encodeTag, decodeTag, isGenericTag, isVariableChilds, isTextTag and
 * getArgumentCount are used; until then the table is empty.
 */
public class CompactCommon{
	public static final int TEXT = -1;
	public static final int GENERIC = -2;
	public static final int LIST = -3;

	private static volatile boolean initialised = false;
	private static Hash<String> codes = new Hash<String>();
	private static Hash<String> tags = new Hash<String>();
	private static Hash<Integer> kinds = new Hash<Integer>();

	/**
	 * Fills the table once; later calls return at once.
	 */
	public static synchronized void staticInit(){
		if( initialised ) return;
		// Token elements
		add("mi", "I", TEXT);
		add("mn", "N", TEXT);
		add("mo", "O", TEXT);
		add("mtext", "E", TEXT);
		// Bare groups
		add("mrow", "W", GENERIC);
		add("mtr", "L", GENERIC);
		add("mtd", "D", GENERIC);
		// Scripts and roots: fixed number of arguments
		add("mfrac", "F", 2);
		add("msup", "P", 2);
		add("msub", "B", 2);
		add("msubsup", "Q", 3);
		add("munder", "U", 2);
		add("mover", "V", 2);
		add("munderover", "X", 3);
		add("mroot", "R", 2);
		// Row-like elements: braced list of children
		add("msqrt", "S", LIST);
		add("mfenced", "C", LIST);
		add("mtable", "T", LIST);
		add("mstyle", "Y", LIST);
		add("menclose", "K", LIST);
		add("mspace", "A", LIST);
		add("mphantom", "H", LIST);
		add("maction", "G", LIST);
		// CompactEncode writes the text of mi, mn, mo and mtext only, so ms keeps no text and
		// takes the form of an empty list
		add("ms", "M", LIST);
		initialised = true;
	}

	private static void add(String tag, String code, int kind){
		codes.set(tag, code);
		tags.set(code, tag);
		kinds.set(tag, kind);
	}

	/**
	 * The one-character code of tag. A tag outside the table cannot be encoded and throws.
	 */
	public static String encodeTag(String tag){
		if( !codes.exists(tag) ) throw new Error("No compact code for <"+tag+">");
		return codes.get(tag);
	}

	/**
	 * The tag whose code is the character c. An unknown code throws.
	 */
	public static String decodeTag(int c){
		String code = Std.fromCharCode(c);
		if( !tags.exists(code) ) throw new Error("Unknown compact code \\"+code);
		return tags.get(code);
	}

	private static int getKind(String tag){
		Integer kind = kinds.get(tag);
		return kind==null ? 0 : kind.intValue();
	}

	public static boolean isGenericTag(String tag){
		return getKind(tag)==GENERIC;
	}

	/**
	 * True for the tags that take a braced list of children. Generic tags, mrow included, are
	 * not: their braces belong to the group itself.
	 */
	public static boolean isVariableChilds(String tag){
		return getKind(tag)==LIST;
	}

	public static boolean isTextTag(String tag){
		return getKind(tag)==TEXT;
	}

	/**
	 * The number of argument items of a fixed-arity tag, 0 for any other tag.
	 */
	public static int getArgumentCount(String tag){
		int kind = getKind(tag);
		return kind>0 ? kind : 0;
	}

	/**
	 * A single letter may stand bare for an mi.
	 */
	public static boolean isMi(String str){
		return str.length()==1 && WCharacterBase.isLetter(Std.charCodeAt(str, 0));
	}

	/**
	 * A nonempty run of digits may stand bare for an mn.
	 */
	public static boolean isMn(String str){
		if( str.length()==0 ) return false;
		for( int i = 0; i<str.length(); i++ ){
			if( !isDigit(Std.charCodeAt(str, i)) ) return false;
		}
		return true;
	}

	/**
	 * A single character that is neither a letter nor a digit may stand bare for an mo. The
	 * characters that structure the encoding (backslash and braces) may not.
	 */
	public static boolean isMo(String str){
		if( str.length()!=1 ) return false;
		int c = Std.charCodeAt(str, 0);
		if( c=='\\' || c=='{' || c=='}' ) return false;
		return !WCharacterBase.isLetter(c) && !isDigit(c);
	}

	public static boolean isDigit(int c){
		return WCharacterBase.isDigit(c);
	}
}
