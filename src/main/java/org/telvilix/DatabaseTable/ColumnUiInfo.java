/*
 * Holds per-column UI settings as a raw Hashtable keyed by FieldAttribute. Each new instance
 * starts with a "%s" format, the VerifyAnything pattern and a Text element, and callers can
 * overwrite any of these with put.
 */
package org.telvilix.DatabaseTable;

import java.util.Hashtable;

@SuppressWarnings("serial")
public class ColumnUiInfo extends Hashtable  {
	static public enum FieldAttribute { Format, VerificationRegex, Element };
	static public enum ElementType { Text, TextArea };

	public static String VerifyAnything = "^";
	public static String VerifyNumber = "^[0-9]";
	public static String VerifyMacAddress = "^([0-9a-f]{2}([:-]|$)){6}$";
	
	public ColumnUiInfo() {
		put(FieldAttribute.Format,"%s");
		put(FieldAttribute.VerificationRegex, VerifyAnything);
		put(FieldAttribute.Element, ElementType.Text);
	}
	
	
	
	
}
