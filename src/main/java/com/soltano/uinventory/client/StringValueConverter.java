/*
 * Escapes a string for quoted, XML-like text: backslashes are doubled, double quotes get a
 * backslash, & and < become entities, and convertValue also turns each newline character into a
 * backslash followed by n.
 */
package com.soltano.uinventory.client;

import java.util.regex.Pattern;

public class StringValueConverter implements ValueConverter {

	/**
	 * NEWLINE is a regex matching the newline character; ESCAPED_NEWLINE is a replacement
	 * producing backslash and n.
	 */
	private static final String NEWLINE = "\\n";
	private static final String ESCAPED_NEWLINE = "\\\\n";
	
	static final String SNG_BACKSLASH = "\\\\";
	/**
	 * As a replacement string this yields two backslashes for each one matched.
	 */
	static final String DBL_BACKSLASH =  "\\\\\\\\";
	
	static Pattern m_backslashPattern = Pattern.compile("\\\\");
	static Pattern m_quotePattern = Pattern.compile("\"");
	static Pattern m_ampersandPattern = Pattern.compile("&");	
	static Pattern m_lessThanPattern = Pattern.compile("<");	

	
	/**
	 * For example c:\x becomes c:\\x; the indexOf checks skip the regex when the character is
	 * absent.
	 */
	static String fixBackslashes(String aString) {
		if (aString.indexOf('\\') == -1) return aString;
		return m_backslashPattern.matcher(aString).replaceAll(DBL_BACKSLASH);
	}
	
	static String fixQuotes(String aString) {
		if (aString.indexOf('\"') == -1) return aString;
		// The replacement inserts a backslash before each quote, so say "hi" becomes say \"hi\".
		return m_quotePattern.matcher(aString).replaceAll("\\\\\"");
		
	}
	
	/**
	 * Runs before fixLessThan so the & in &lt; is not escaped again: "a<b & c" gives "a&lt;b &amp;
	 * c".
	 */
	static String fixAmps(String aString) {
		if (aString.indexOf('&') == -1) return aString;
		return m_ampersandPattern.matcher(aString).replaceAll("&amp;");
	}
	
	static String fixLessThan(String aString) {
		if (aString.indexOf('<') == -1) return aString;
		return m_lessThanPattern.matcher(aString).replaceAll("&lt;");
	}
	
	public static String escapeSensitiveChars(String aString) {
		// Backslashes are doubled first so the backslashes that fixQuotes adds are not doubled
		// again.
		return fixLessThan(fixAmps(fixQuotes(fixBackslashes(aString))));
	}
	
	public StringValueConverter()
	{}

	@Override
	public String convertValue(String value) 
	{
		value=fixLessThan(fixAmps(fixQuotes(fixBackslashes(value))));
		
		// Runs after the backslash step, so the inserted backslash stays single: a line break
		// between a and b becomes a, backslash, n, b.
		return value.replaceAll(NEWLINE, ESCAPED_NEWLINE);
	}

}
