package com.braberex.std;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Haxe-style regular expression. Options: "i" ignores case, "m" is multiline, "g" makes replace
 * act on every match instead of the first one.
 */
public class EReg
{
	private Pattern pattern;
	private boolean global;

	public EReg(String r, String opt)
	{
		int flags = 0;
		if (opt.indexOf('i') >= 0) flags |= Pattern.CASE_INSENSITIVE;
		if (opt.indexOf('m') >= 0) flags |= Pattern.MULTILINE;
		global = opt.indexOf('g') >= 0;
		pattern = Pattern.compile(r, flags);
	}

	/**
	 * by may refer to groups as $1, $2, ...
	 */
	public String replace(String s, String by)
	{
		Matcher m = pattern.matcher(s);
		return global ? m.replaceAll(by) : m.replaceFirst(by);
	}
}
