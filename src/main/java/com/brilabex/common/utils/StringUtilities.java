package com.brilabex.common.utils;

import com.brilabex.common.RESTAPIConstants;
import com.brilabex.common.exceptions.InvalidRequestException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Comparator;

/**
 * Basic tools for working with strings
 */
public final class StringUtilities {
	/** Character Set for Hex characters. */
	private static char[] HEXDIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'A',
			'B', 'C', 'D', 'E', 'F' };

	/** a list of any lucene reserved characters */
	private static String LUCENE_SPECIAL_CHARACTERS = "+-&&||!(){}[]^\"~*?:\\/";

	/**
	 * Private Constructor - do not want this class to be created directly
	 */
	private StringUtilities() {
	}

	/**
	 * Checks if an input string is numeric
	 * 
	 * @param value
	 *            String to check
	 * @return True if numeric, otherwise false
	 */
	static public boolean isNumeric(String value) {
		// Only digits, '+' and '-' are accepted, in any position. "1.5" gives false, while ""
		// gives true. Character.isDigit also accepts non-ASCII digits.
		boolean result = false;

		for (Character c : value.toCharArray()) {
			if (!Character.isDigit(c) && c != '+' && c != '-')
				return false;
		}

		result = true;
		return result;
	}

	/**
	 * Parses a String to a double.
	 * 
	 * @param value
	 *            String to convert
	 * @return Double
	 */
	static public Double toDouble(String value) {
		// Every character except digits, '.', '+' and '-' is dropped before parsing. "$1,234.50"
		// gives 1234.5, but "1e3" becomes "13". If nothing remains, parseDouble throws
		// NumberFormatException.
		StringBuilder sb = new StringBuilder();

		for (Character c : value.toCharArray()) {
			if (Character.isDigit(c) || c == '.' || c == '+' || c == '-')
				sb.append(c);
		}

		return Double.parseDouble(sb.toString());
	}

	/**
	 * Returns an HTML source without special characters not supported by client
	 * browsers.
	 * 
	 * @param source
	 *            HTML source
	 * @return HTML Source without special characters.
	 */
	public static String fixHTMLEncoding(String source) {
		// XML defines no &nbsp; entity, so it becomes its numeric reference. Only the exact
		// spellings "<br>" and "<BR>" are self-closed.
		return source.replaceAll("&nbsp;", "&#160;").replaceAll("<br>", "<br/>")
				.replaceAll("<BR>", "<BR/>");
	}

	/**
	 * Decodes a string if it is URL encoded
	 * 
	 * @param source
	 *            String to decode
	 * @return Decoded string
	 */
	public static String decodeString(String source) {
		// URLDecoder turns '+' into a space, so literal '+' signs are shielded as %2B first.
		// "a+b%20c" gives "a+b c". A malformed % escape throws IllegalArgumentException, which is
		// not caught here.
		try {
			// / decode after + signs have been replaced, convert back after URL encoding
			source = URLDecoder.decode(source.replace("+", "%2B"), "UTF8").replace("%2B", "+");
		} catch (UnsupportedEncodingException e) {
		}

		return source;
	}

	/**
	 * URL encodes a provided string using the UTF-8 character set
	 * 
	 * @param source
	 *            URL string
	 * @return Encoded string
	 */
	public static String encodeString(String source) {
		try {
			// Form encoding turns a space into '+': "a b&c" gives "a+b%26c".
			source = URLEncoder.encode(source, "UTF8");
		} catch (UnsupportedEncodingException e) {
		}

		return source;
	}

	/**
	 * Converts a string to a boolean.
	 * <dl>
	 * <dt>True formats:</dt>
	 * <dd>literal true, or any numeric expression that does not evaluate to zero.</dd>
	 * <dt>False formats:</dt>
	 * <dd>literal false, or numeric expression that evaluates to zero.</dd>
	 * </dl>
	 * 
	 * @param value
	 * @return
	 *         <ul>
	 *         <li>true if the input is "true", or is numeric and its value is <b>not</b> "0".</li>
	 *         <li>false if the input is null, an empty string, "false", any other non-numeric string, or if the numeric expression evaluates to "0".</li>
	 *         </ul>
	 */
	static public boolean parseBoolean(String value) {
		boolean result = false;

		// null and "" give false. "true" and "false" match in any case.
		if (value != null && value.length() != 0) {
			if (value.equalsIgnoreCase("true"))
				result = true;
			else if (value.equalsIgnoreCase("false"))
				result = false;
			else if (isNumeric(value) && isNumber(value) && Double.parseDouble(value) != 0)
				result = true;
			else
				result = false;
		}

		return result;
	}

	/**
	 * Parses an integer. Returns a 'false' (0) on failure.
	 * 
	 * @param value
	 *            String to convert to an integer
	 * @return 0 on error
	 */
	static public int parseInt(String value) {
		// null, non-numeric or out-of-int-range input all give 0, the same result as "0".
		int i = 0;
		if (value != null) {
			try {
				i = Integer.parseInt(value);
			} catch (Exception e) {
			}
		}
		return i;
	}

	/**
	 * Reads a string from a file.
	 * 
	 * @param file
	 *            File pointer
	 * @return String contents of the file
	 * @throws Exception
	 */
	public static String readFromFile(File file) throws Exception {
		StringBuilder fileData = new StringBuilder();
		// FileReader decodes with the platform default charset, unlike readFromStream, which
		// always uses UTF-8.
		BufferedReader reader = new BufferedReader(new FileReader(file));
		char[] buf = new char[1024];
		int numRead = 0;
		while ((numRead = reader.read(buf)) != -1) {
			fileData.append(buf, 0, numRead);
		}
		reader.close();
		return fileData.toString();
	}

	/**
	 * Reads a string from an input stream. The stream is closed after reading.
	 * 
	 * @param stream
	 *            Input stream to read from
	 * @return String read from the stream
	 * @throws Exception
	 */
	public static String readFromStream(InputStream stream) throws Exception {
		return readFromStream(stream, true);
	}

	/**
	 * Reads a string from an input stream. May be set to close the input stream as well
	 * 
	 * @param stream
	 *            Input stream to read from
	 * @param withClose
	 *            Determines if the stream will be closed
	 * @return String read from the stream
	 * @throws Exception
	 */
	public static String readFromStream(InputStream stream, boolean withClose) throws Exception {
		int length = 8192;
		StringBuffer buffer = new StringBuffer();
		// Always decoded as UTF-8. Errors while closing are swallowed so the text already read is
		// still returned.
		InputStreamReader isr = new InputStreamReader(stream, "UTF-8");
		Reader in = new BufferedReader(isr, length);
		int ch;
		while ((ch = in.read()) > -1) {
			buffer.append((char) ch);
		}
		// When withClose is false, the caller keeps ownership of the stream and must close it.
		if (withClose) {
			try {
				in.close();
				stream.close();
			} catch (Exception e) {
			}
		}

		return buffer.toString();
	}

	/**
	 * Reads a string from an reader. The reader is closed after reading.
	 * 
	 * @param reader
	 *            Reader to read from
	 * @return String read from the reader
	 * @throws Exception
	 */
	public static String readFromReader(Reader reader) throws Exception {
		return readFromReader(reader, true);
	}

	/**
	 * Reads a string from an reader. May be set to close the reader as well
	 * 
	 * @param reader
	 *            Reader to read from
	 * @param withClose
	 *            Determines if the reader will be closed
	 * @return String read from the reader
	 * @throws Exception
	 */
	public static String readFromReader(Reader reader, boolean withClose) throws Exception {
		int length = 8192;
		StringBuilder sb = new StringBuilder();
		char[] chars = new char[length];

		while (true) {
			int data = reader.read(chars, 0, length);
			// Only -1 ends the loop. The reader is closed only on that path and only when
			// withClose is set.
			if (data == -1) {
				if (withClose) {
					try {
						reader.close();
					} catch (Exception e) {
					}
				}
				return sb.toString();
			}
			sb.append(chars, 0, data);
		}
	}

	/**
	 * Capitalizes the supplied string
	 */
	public static String capitalize(String source) {
		// An empty string comes back empty; a single character is upper-cased.
		return source.length() > 1 ? Character.toUpperCase(source.charAt(0)) + source.substring(1) : source.toUpperCase();
	}

	/**
	 * Converts the supplied string to camel case
	 */
	public static String toCamelCase(String source) {
		// Only the first character is lowered, so "MyName" gives "myName". Separators are left as
		// they are.
		return source.length() > 1 ? Character.toLowerCase(source.charAt(0)) + source.substring(1) : source.toLowerCase();
	}

	/**
	 * Capitalizes the first letter of the supplied string
	 * 
	 * @param source
	 *            Source string
	 * @return Capitalized string
	 */
	public static String toCapitalized(String source) {
		// The rest is lowered too, so "hELLO" gives "Hello".
		return source.length() > 1 ? Character.toUpperCase(source.charAt(0)) + source.substring(1).toLowerCase() : source.toUpperCase();
	}

	/**
	 * Adds pluralizing characters to the supplied string
	 * 
	 * @param source
	 *            Source string
	 * @return Pluralized string
	 */
	public static String toPlural(String source) {
		// Case-sensitive: only a lowercase trailing 'y' becomes "ies". "Category" gives
		// "Categories", "Thing" gives "Things".
		return source.endsWith("y") ? source.substring(0, source.length() - 1) + "ies" : source + "s";
	}

	/**
	 * Converts the supplied string to a list containing splitting on commas or semicolons
	 * 
	 * @param source
	 *            Source string
	 * @return Array of strings
	 */
	public static String[] stringToList(String source) {

		String[] list;
		// Any ';' makes it the only separator, so "a,b;c" gives ["a,b", "c"]. Items are not
		// trimmed, and split drops trailing empties, so "a;b;" gives ["a", "b"].
		if (isNullOrEmpty(source)) {
			list = new String[] {};
		} else if (source.indexOf(';') >= 0) {
			list = source.split(";");
		} else {
			list = source.split(",");
		}
		return list;
	}

	/**
	 * Determines if the supplied string is a number
	 * 
	 * @param s
	 * @return True if the string is a number
	 */
	public static boolean isNumber(String s) {
		boolean result = false;
		// Accepts anything Double.parseDouble does, including "1e3", "NaN", "Infinity" and
		// surrounding whitespace. null gives false.
		try {
			Double.parseDouble(s);
			result = true;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Converts a string into an integer
	 */
	public static Integer parseInteger(String s) {
		// Throws NumberFormatException on bad input instead of defaulting like parseInt.
		return Integer.parseInt(s);
	}

	/**
	 * Converts a string into a double
	 */
	public static Double parseDouble(String s) {
		return Double.parseDouble(s);
	}

	/**
	 * Indicates whether or not a string is non empty.
	 * 
	 * @param s
	 *            string to evaluate
	 * @return True if not empty
	 */
	public static boolean isNonEmpty(String s) {
		return s != null && s.length() > 0;
	}

	/**
	 * Indicates whether or not a string is null or empty
	 */
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Indicates whether or not a string is null or empty or a wildcard string
	 */
	public static boolean isNullOrEmptyOrWildcard(String s) {
		// Only the exact string "*" counts as the wildcard.
		return s == null || s.length() == 0 || s.equals("*");
	}

	/**
	 * Check if two strings are equivalent (null safe)
	 * 
	 * @param s1
	 *            string to evaluate
	 * @param s2
	 *            string to evaluate
	 * @return True if the strings are equivalent
	 */
	public static boolean areEquivalent(String s1, String s2) {
		boolean result = false;
		// Two nulls are equivalent; null and any string, including "", are not.
		if (s1 == null) {
			if (s2 == null) {
				result = true;
			} else {
				result = false;
			}
		} else {
			if (s2 != null) {
				result = s1.equals(s2);
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Uses the hex digits array to validate the contents of the supplied string
	 * 
	 * @param value
	 * @param length
	 * @throws Exception
	 */
	public static void validateHexString(String value, int length) throws Exception {
		// A length of 0 accepts any length, but an empty string is always rejected. Digits match
		// in either case.
		if (StringUtilities.isNullOrEmpty(value))
			throw new InvalidRequestException("Invalid Hex String", RESTAPIConstants.StatusCode.STATUS_NOT_ACCEPTABLE);
		else if (length != 0 && value.length() != length)
			throw new InvalidRequestException("Invalid Hex String Length", RESTAPIConstants.StatusCode.STATUS_NOT_ACCEPTABLE);

		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			boolean wasHex = false;
			for (char digit : HEXDIGITS) {
				if (c == digit) {
					wasHex = true;
					break;
				}
			}
			if (!wasHex)
				throw new InvalidRequestException("Invalid Hex String Content", RESTAPIConstants.StatusCode.STATUS_NOT_ACCEPTABLE);
		}
	}

	/**
	 * Converts an array of bytes into a hex string
	 * */
	public static String toHexString(byte[] bytes) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < bytes.length; ++i) {
			// Adding 0x100 forces three hex digits, and substring(1) keeps the last two with any
			// leading zero. 0x0A gives "10a", then "0a"; byte -1 gives "1ff", then "ff". Output is
			// lowercase.
			result.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
		}
		return result.toString();
	}

	/**
	 * Escape the passed string for all lucene special characters
	 * 
	 * @param term
	 *            term to escape
	 * @return Term with all lucene special characters escaped
	 */
	public static String escapeLuceneTerm(String term) {
		// '&' and '|' are escaped individually, so "a&&b" gives "a\&\&b".
		return escapeSpecialCharacters(term, LUCENE_SPECIAL_CHARACTERS, '\\');
	}

	/**
	 * Escape the passed string for the special characters that are passed in
	 * 
	 * @param stringValue
	 *            input string
	 * @param specialChars
	 *            special characters that need to be replaced in the input string
	 * @param escapeChar
	 *            escape character that is prefixed to any characters
	 * @return Term with all special characters escaped
	 */
	public static String escapeSpecialCharacters(String stringValue, String specialChars, char escapeChar) {
		// iterate over the term, escaping any special character
		StringBuilder sb = new StringBuilder((int) (stringValue.length() * 1.2));
		// The 1.2 factor only sizes the builder's starting capacity; it grows when more escapes
		// are needed.
		for (int i = 0; i < stringValue.length(); i++) {
			char termChar = stringValue.charAt(i);
			if (specialChars.indexOf(termChar) >= 0) {
				sb.append(escapeChar); // append the escape character
			}
			sb.append(termChar);
		}
		return sb.toString();
	}

	/**
	 * Remove any characters from the string which are in the removeString
	 * 
	 * @param term
	 *            input term
	 * @param removeString
	 *            any character present in this string are removed from the term
	 * @return String without removeString characters
	 */
	public static String removeCharacters(String term, String removeString) {
		StringBuilder sb = new StringBuilder(term.length());
		for (int i = 0; i < term.length(); i++) {
			char termChar = term.charAt(i);
			if (!(removeString.indexOf(termChar) >= 0)) {
				sb.append(termChar);
			}
		}
		return sb.toString();
	}

	/**
	 * Stateless, so one instance is shared by all callers. A null string throws
	 * NullPointerException.
	 */
	private static Comparator<String> _ignoreCaseComparator = new Comparator<String>() {
		@Override
		public int compare(String string1, String string2) {
			return string1.compareToIgnoreCase(string2);
		}
	};

	public static Comparator<String> getIgnoreCaseComparator() {
		return _ignoreCaseComparator;
	}
}
