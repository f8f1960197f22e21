package com.draravel.shortcuts.core;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
	/**
	 * Replaces each occurrence of source with target, left to right, and returns null for null
	 * input. For example, "a,b" with "," and "&comma;" gives "a&comma;b".
	 */
	private static String replace(String aString, String source, String target) {
		if (aString == null) {
			return null;
		}
		String normalString = "";
		int position = 0;
		int length = aString.length();

		int previous = 0;
		int spacer = source.length();

		while (((position + spacer) - 1 < length) && (aString.indexOf(source, position) > -1)) {
			position = aString.indexOf(source, previous);
			normalString = normalString + aString.substring(previous, position) + target;
			position = position + spacer;
			previous = position;
		}
		return normalString + aString.substring(position, aString.length());
	}

	/**
	 * Pack strings to a one String, May be use ',' as delimeter
	 * 
	 * @param strings
	 * @return
	 */
	public static String pack(List<String> strings) {
		// The delimiter inside each item is escaped before joining. A null or empty item is
		// written as " " so it survives the split, and unpack turns it back into "". So ["a,b",
		// ""] packs to "a&comma;b, ".
		return pack(strings, ",", "&comma;");
	}

	/**
	 * A null or empty string gives an empty list. A literal " " item comes back as "".
	 */
	public static List<String> unpack(String s) {
		return unpack(s, ",", "&comma;");
	}

	private static List<String> unpack(String s, String split, String replacement)
	{ // split must be regexp-compatible
		List<String> strings = new ArrayList<String>();
		if (s == null || s.length() == 0) {
			return strings;
		}
		// String.split reads the delimiter as a regular expression, and "," matches literally.
		String[] strs = s.split(split);
		for (int i = 0; i < strs.length; i++) {
			String string = replace(strs[i], replacement, split);
			if (" ".equals(string))
				string = "";
			strings.add(string);
		}

		return strings;
	}

	private static String pack(List<String> strings, String split, String replacement) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < strings.size(); i++) {
			String string = strings.get(i);
			if (string == null || string.length() == 0)
				string = " ";
			buf.append(replace(string, split, replacement));
			if (i < strings.size() - 1)
				buf.append(split);
		}
		return buf.toString();
	}

}
