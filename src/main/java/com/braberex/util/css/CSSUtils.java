/*
 * Converts between CSS-style text and the values the style code uses. It turns "#rgb" and
 * "#rrggbb" colours into ints and back, and "Npx" and "N%" sizes into numbers. hashToCss and
 * cssToHash are a pair: keys are camelCase in the map and hyphenated in the text, and multi-word
 * fontFamily values are quoted on output and unquoted on input. Input in a rejected shape returns
 * 0.
 */
package com.braberex.util.css;

import com.braberex.common.WInteger;
import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;
import com.braberex.std.StringTools;

public class CSSUtils {
	public static int colorToInt(String color) {
		if (color == null) {
			return 0;
		}
		color = color.trim();
		int colorLength = color.length();
		if (colorLength == 0) {
			return 0;
		}
		if (color.charAt(0) != '#') {
			return 0;
		}
		// Short form doubles each digit, so "#1af" becomes "11aaff"; long form just drops the '#'.
		// Any other length gives 0.
		if (colorLength == 4) {
			color = "" + color.charAt(1) + color.charAt(1) + color.charAt(2) + color.charAt(2) + color.charAt(3) + color.charAt(3);
		} else if (colorLength == 7) {
			color = Std.substr(color, 1, 6);
		} else {
			return 0;
		}
		return WInteger.parseHex(color);
	}
	
	public static String intToColor(int color) {
		return "#" + WInteger.toHex(color, 6);
	}
	
	public static int pixelsToInt(String pixels) {
		if (pixels == null) {
			return 0;
		}
		pixels = pixels.trim();
		if (StringTools.endsWith(pixels, "px")) {
			return Std.parseInt(Std.substr(pixels, 0, pixels.length() - 2));
		} else {
			int parsedPixels = Std.parseInt(pixels);
			// Bare numbers must print back exactly as written, so text such as "012" or "12.5"
			// gives 0. The "px" branch above has no such check.
			if (pixels.equals("" + parsedPixels)) {
				return parsedPixels;
			} else {
				return 0;
			}
		}
	}
	
	public static double percentageToFloat(String percentage) {
		if (percentage == null) {
			return 0;
		}
		percentage = percentage.trim();
		if (StringTools.endsWith(percentage, "%")) {
			// The number is not scaled: "50%" passes "50" to parseFloat.
			return Std.parseFloat(Std.substr(percentage, 0, percentage.length() - 1));
		} else {
			return 0;
		}
	}
	
	public static String hashToCss(Hash<String> hash) {
		if (hash == null) {
			return "";
		}
		StringBuf sb = new StringBuf();
		{
			Iterator<String> i = hash.keys();
			Array<String> skeys = new Array<String>();
			while (i.hasNext()) {
				skeys.push(i.next());
			} 
			// Sorting makes the output independent of hash order. For example {fontSize:"12px",
			// color:"#f00"} gives "color:#f00;font-size:12px", with no trailing ';'.
			sort(skeys);
			for (int i1 = 0; i1 < skeys.length(); i1++) {
				String key = skeys.$(i1);
				if (i1 > 0) {
					sb.add(";");
				}
				sb.add(camelCaseToHyphenDelimited(key));
				sb.add(":");
				String value = hash.get(key);
				// Single quotes keep a spaced family name as one token, and cssToHash strips them
				// again.
				if (key.equals("fontFamily") && value.indexOf(" ") != -1) {
					value = "'" + value + "'";
				}
				sb.add(value);
			}
		}
		return sb.toString();
	}
	
	public static Hash<String> cssToHash(String css) {
		String[] ss = css.split(";");
		Hash<String> h = new Hash<String>();
		for (int i = 0; i < ss.length; i++) {
			String[] kv = ss[i].split(":");
			// Pieces without a ':' are skipped, and only the first two parts are kept, so "a:b:c"
			// stores "b" under key "a".
			if (kv.length >= 2) {
				kv[0] = hyphenDelimitedToCamelCase(kv[0].trim());
				kv[1] = kv[1].trim();
				if (kv[0].equals("fontFamily") && isMultipleWordValue(kv[1])) {
					// Drops the first and last character, i.e. the matching outer quotes.
					kv[1] = Std.substr(kv[1], 1, kv[1].length() - 2);
				}
				h.set(kv[0], kv[1]);
			}
		}
		return h;
	}
	
	private static boolean isMultipleWordValue(String value) {
		if (StringTools.startsWith(value, "\"") && StringTools.endsWith(value, "\"")) {
			return true;
		}
		else {
			if (StringTools.startsWith(value, "'") && StringTools.endsWith(value, "'")) {
				return true;
			}
		}
		return false;
	}
	
	public static String camelCaseToHyphenDelimited(String camel) {
		int upperACode = Std.charCodeAt("A", 0);
		int upperZCode = Std.charCodeAt("Z", 0);
		String hyphen = "";
		for (int i = 0; i < camel.length(); i++) {
			int code = Std.charCodeAt(camel, i);
			String character = Std.substr(camel, i, 1);
			// Only ASCII A to Z are treated as capitals: "fontFamily" becomes "font-family", and a
			// leading capital gives a leading hyphen, so "Color" becomes "-color".
			if (upperACode <= code && code <= upperZCode) {
				hyphen = hyphen + "-" + character.toLowerCase();
			} else {
				hyphen = hyphen + character;
			}
		}
		return hyphen;
	}
	
	public static String hyphenDelimitedToCamelCase(String hyphen) {
		Iterator<String> i = Std.split(hyphen, "-").iterator();
		if (!i.hasNext())
			return "";
		String camel = i.next();
		while (i.hasNext()) {
			String word = i.next();
			// The first segment keeps its case and later ones are capitalised, so "max-WIDTH"
			// becomes "maxWidth". Empty segments from "--" are skipped.
			if (word.length() > 0)
				camel += Std.substr(word, 0, 1).toUpperCase() + Std.substr(word, 1).toLowerCase();
		} 
		return camel;
	}
	
	/**
	 * In-place exchange sort with quadratic comparisons, ordered by String.compareTo, so uppercase
	 * letters sort before lowercase.
	 */
	public static void sort(Array<String> array) {
		int n = array.length();
		for (int i = 0; i < n; i++) {
			for (int j = i+1; j < n; j++) {
				String s1 = array.$(i);
				String s2 = array.$(j);
				if (s1.compareTo(s2) > 0) {
					array.$(i, s2);
					array.$(j, s1);
				}
			}
		}
	}
}
