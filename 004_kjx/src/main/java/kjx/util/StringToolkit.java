package kjx.util;

import java.util.HashMap;
import java.util.Properties;

/**
 * String manipulation class.
 */
public class StringToolkit {
	private static final String PADDING = "                                                  ";
	public static final int TYPE_BOOLEAN = 0;
	public static final int TYPE_BYTE = 1;
	public static final int TYPE_CHARACTER = 2;
	public static final int TYPE_DOUBLE = 3;
	public static final int TYPE_FLOAT = 4;
	public static final int TYPE_INTEGER = 5;
	public static final int TYPE_LONG = 6;
	public static final int TYPE_SHORT = 7;
	public static final String TYPE_STRING_BOOLEAN = "boolean";
	public static final String TYPE_STRING_BYTE = "byte";
	public static final String TYPE_STRING_CHARACTER = "char";
	public static final String TYPE_STRING_DOUBLE = "double";
	public static final String TYPE_STRING_FLOAT = "float";
	public static final String TYPE_STRING_INTEGER = "int";
	public static final String TYPE_STRING_LONG = "long";
	public static final String TYPE_STRING_SHORT = "short";
	/**
	 * Maps each TYPE_STRING_* name to its TYPE_* id. Lookups are case-sensitive, so "Int" is
	 * unknown.
	 */
	private static final HashMap typeNameMap = new HashMap();
	static {
		typeNameMap.put(TYPE_STRING_BOOLEAN, new Integer(StringToolkit.TYPE_BOOLEAN));
		typeNameMap.put(TYPE_STRING_BYTE, new Integer(StringToolkit.TYPE_BYTE));
		typeNameMap.put(TYPE_STRING_CHARACTER, new Integer(StringToolkit.TYPE_CHARACTER));
		typeNameMap.put(TYPE_STRING_DOUBLE, new Integer(StringToolkit.TYPE_DOUBLE));
		typeNameMap.put(TYPE_STRING_FLOAT, new Integer(StringToolkit.TYPE_FLOAT));
		typeNameMap.put(TYPE_STRING_INTEGER, new Integer(StringToolkit.TYPE_INTEGER));
		typeNameMap.put(TYPE_STRING_LONG, new Integer(StringToolkit.TYPE_LONG));
		typeNameMap.put(TYPE_STRING_SHORT, new Integer(StringToolkit.TYPE_SHORT));
	}
	
	/**
	 * An unknown type name resolves to -1, and the int overload then returns the value as an
	 * unparsed string.
	 */
	public static Object toType(String pValue, String pType) {
		return toType(pValue, getTypeID(pType));
	}
	
	/**
	 * Results are boxed. The numeric types throw NumberFormatException on bad text. Boolean never
	 * fails: it gives true only for "true", ignoring case.
	 */
	public static Object toType(String pValue, int pType) {
		switch(pType) {
		case TYPE_BOOLEAN:
			return Boolean.parseBoolean(pValue);
		case TYPE_BYTE:
			return Byte.parseByte(pValue);
		case TYPE_CHARACTER:
			// Only the first character is kept ("xyz" gives 'x'). An empty string throws
			// StringIndexOutOfBoundsException.
			return new Character(pValue.charAt(0));
		case TYPE_DOUBLE:
			return Double.parseDouble(pValue);
		case TYPE_FLOAT:
			return Float.parseFloat(pValue);
		case TYPE_INTEGER:
			return Integer.parseInt(pValue);
		case TYPE_LONG:
			return Long.parseLong(pValue);
		case TYPE_SHORT:
			return Short.parseShort(pValue);
		default:
			return pValue;
		}
	}
	
	/**
	 * Returns -1 for null or unknown names, which toType treats as "leave as String".
	 */
	public static int getTypeID(String pTypeString) {
		Integer wType = (Integer)typeNameMap.get(pTypeString);
		if(wType == null) return -1;
		return wType.intValue();
	}
	
	/**
	 * Pad a given object, converting it into a string representation of the
	 * object and padding the string to the given width. Padding is appended
	 * after the string. If the string representation is larger than the supplied
	 * padding variable, an unpadded string is returned.
	 * @param pObject The object to convert and pad.
	 * @param pPadding The width to pad the string to (the padding added must not exceed the length of PADDING).
	 * @return The padded object string.
	 */
	public static String pad(Object pObject, int pPadding) {
		return pad(pObject, pPadding, false);
	}

	/**
	 * Pad a given object, converting it into a string representation of the
	 * object and padding the string to the given width. If the string representation
	 * is larger than the supplied padding variable, an unpadded string is returned.
	 * @param pObject The object to convert and pad.
	 * @param pPadding The width to pad the string to (the padding added must not exceed the length of PADDING).
	 * @param pBefore Output the padding before the string.
	 * @return The padded object string.
	 */
	public static String pad(Object pObject, int pPadding, boolean pBefore) {
		String wString = String.valueOf(pObject);
		// For example, "abc" padded to 6 gives wPa 3, so "abc   " or "   abc". A null object pads
		// as "null".
		int wPa = pPadding - wString.length();
		if(wPa < 0) return wString;
		if(pBefore) {
			// If wPa exceeds the length of PADDING, substring throws
			// StringIndexOutOfBoundsException.
			return PADDING.substring(0, wPa) + wString;
		}
		return wString + PADDING.substring(0, wPa);
	}
	
	public static String replaceKeywords(String pContent, Properties pKeywords) {
		// With these tags, "Hi [!name]" and name=Bob give "Hi Bob".
		return replaceKeywords(pContent, "[!", "]", pKeywords);
	}
	
	public static String replaceKeywords(String pContent, String pKeywordStartTag, String pKeywordEndTag, Properties pKeywords) {
		// A keyword with no property is kept verbatim, tags included. Replacement text is never
		// scanned again, because the search resumes after the end tag.
		StringBuilder wContent = new StringBuilder(pContent.length());
		
		int wBi = 0;
		int wLbi = 0;
		while((wBi = pContent.indexOf(pKeywordStartTag, wLbi)) != -1) {
			int wEi = pContent.indexOf(pKeywordEndTag, wBi + pKeywordStartTag.length());
			if(wEi != -1) {
				// The text between the tags is used as the key untrimmed, so "[! name]" looks up "
				// name".
				String wKeyword = pContent.substring(wBi + pKeywordStartTag.length(), wEi);
				String wKwd = pKeywords.getProperty(wKeyword);
				if(wKwd != null) {
					wContent.append(pContent.substring(wLbi, wBi));
					wContent.append(wKwd);
				} else {
					wContent.append(pContent.substring(wLbi, wEi + pKeywordEndTag.length()));
				}
				wLbi = wEi + pKeywordEndTag.length();
			} else {
				// No end tag follows. Emit up to and including the first tag character and search
				// again one character later, so an unterminated start tag stays in the output.
				wContent.append(pContent.substring(wLbi, wBi + 1));
				wLbi = wBi + 1;
			}
		}
		// Copy the tail after the last tag, or the whole input when no tag was found.
		wContent.append(pContent.substring(wLbi));
		return wContent.toString();
	}
}
