/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.udt;

import org.eclipse.osgi.util.NLS;

/** Texts of the design tool's shared metadata composite. */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.soltano.udt.messages";

	public static String MetaDataComp_Author_lbl;
	public static String MetaDataComp_Author_ToolTip;
	public static String MetaDataComp_Tag_Group;
	public static String MetaDataComp_Tag_Lbl;
	public static String MetaDataComp_Tag_ToolTip;
	public static String MetaDataComp_Add_Btn;
	public static String MetaDataComp_Edit_Btn;
	public static String MetaDataComp_Remove_Btn;
	public static String MetaDataComp_Description_lbl;
	public static String MetaDataComp_Desc_ToolTip;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
