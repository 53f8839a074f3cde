/*
 * Holds the plug-in's user-facing strings as public static String fields that Eclipse's NLS class
 * fills from a properties bundle. The static initializer runs once, when the class is first used,
 * and sets each field from the bundle entry whose key equals the field name. The fields are plain,
 * non-final statics so that NLS can assign them by reflection. Renaming a field therefore requires
 * renaming its key in the bundle, and a field with no matching entry receives NLS's
 * missing-message text instead of causing a failure.
 */
package com.soltano.uinventory;

import org.eclipse.osgi.util.NLS;

public class ClientMessages extends NLS {
	/**
	 * Base name of the bundle, looked up as messages.properties in the com/soltano/uinventory
	 * package, with locale-specific variants preferred when present; the NON-NLS marker keeps
	 * Eclipse's externalization check from flagging this literal as text to translate.
	 */
	private static final String BUNDLE_NAME = "com.soltano.uinventory.messages"; //$NON-NLS-1$

	/**
	 * Because any read of a static field first triggers class initialization, these fields are
	 * already loaded from the bundle whenever code outside the class reads them.
	 */
	public static String ClientBrowser_Behavior_Tab;

	public static String ClientBrowser_Behavior;
	
	/**
	 * TEMPLATE and NAME do not follow the prefixed naming of the other fields, and their bundle
	 * keys must be these exact upper-case names because keys are case-sensitive.
	 */
	public static String TEMPLATE;
   
   public static String NAME;

	/**
	 * Tooltip texts for individual commands; the _Tooltip suffix is part of each key as written.
	 */
	public static String CopyToLibrary_Tooltip;

	public static String Extract_Tooltip;

	public static String Delete_Tooltip;

	public static String EditInfo_Tooltip;
   public static String AddLibrary_Tooltip;

	public static String RemoveLibrary_Tooltip;

	public static String Preview_Tooltip;

	public static String CheckOut_Tooltip;

	public static String Share_Tooltip;
	public static String Commit_Tooltip;

	public static String Synchronize_Tooltip;
	public static String LibraryList_Tooltip;

	/**
	 * Titles and texts for the client browser's dialogs; each case pairs a _DialogTitle field with
	 * a matching _Msg or _Message field, and the bundle must supply both.
	 */
	public static String ClientBrowser_ShellTitle;
	public static String ClientBrowser_Welcome_DialogTitle;
	public static String ClientBrowser_Welcome_Msg;
	public static String ClientBrowser_Repository_View_DialogTitle;
	public static String ClientBrowser_Repository_View_Message;
	public static String ClientBrowser_Project_View_DialogTitle;
	public static String ClientBrowser_Project_View_Message;
	
	/**
	 * Success and failure texts for share, commit, import and publish, each outcome using a
	 * separate title key and message key.
	 */
	public static String ClientBrowser_Successful_Share_DialogTitle;
	public static String ClientBrowser_Successful_Share_Msg;
	public static String ClientBrowser_Failed_Share_DialogTitle;
	public static String ClientBrowser_Failed_Share_Msg;
	public static String ClientBrowser_Successful_Commit_DialogTitle;
	public static String ClientBrowser_Successful_Commit_Msg;
	public static String ClientBrowser_Failed_Commit_DialogTitle;
	public static String ClientBrowser_Failed_Commit_Msg;
	public static String ClientBrowser_Import_DialogTitle;
	public static String ClientBrowser_Import_Message;
	public static String ClientBrowser_Publish_DialogTitle;
	public static String ClientBrowser_Publish_Message;
	public static String ClientBrowser_Import_And_Publish_Msg;
	public static String ClientBrowser_Import_And_Publish_DialogTitle;
	public static String ClientBrowser_Successful_Import_DialogTitle;
	public static String ClientBrowser_Successful_Import_Msg;
	public static String ClientBrowser_Successful_Publish_DialogTitle;
	public static String ClientBrowser_Successful_Publish_Msg;
	
	public static String ClientBrowser_Failed_Import_DialogTitle;
	public static String ClientBrowser_Failed_Import_Msg;
	public static String ClientBrowser_Failed_Publish_DialogTitle;
	public static String ClientBrowser_Failed_Publish_Msg;
	
	public static String ClientBrowser_Failed_Copy_DialogTitle;
	public static String ClientBrowser_Failed_Copy_Msg;
	public static String ClientBrowser_Failed_Delete_Library_DialogTitle;

	public static String ClientBrowser_Failed_Delete_Library_Msg;
	
	public static String ClientBrowser_Failed_Delete_DialogTitle;

	public static String ClientBrowser_Failed_Delete_Msg;

	public static String ClientBrowser_Display_Failure_DialogTitle;
	public static String ClientBrowser_Display_Failure_Msg;
	
	/**
	 * These two messages have no paired title field, unlike the groups above.
	 */
	public static String ClientBrowser_Already_Published_Msg;
	public static String ClientBrowser_Already_Imported_Msg;
	
	/**
	 * Button labels, then three tab labels, then the singular names ClientBrowser_Composite,
	 * ClientBrowser_Service and ClientBrowser_Style.
	 */
	public static String ClientBrowser_Delete_Button;
	public static String ClientBrowser_CopyToLibrary_Button;
	public static String ClientBrowser_ImportToProject_Button;
	public static String ClientBrowser_PublishToLibrary_Button;
	
	public static String ClientBrowser_ExtractService_Button;
	public static String ClientBrowser_Manage_Button;
	public static String ClientBrowser_Preview_Button;
	public static String ClientBrowser_Checkout_Button;
	public static String ClientBrowser_Composites_Tab;
	public static String ClientBrowser_Services_Tab;
	public static String ClientBrowser_Styles_Tab;
	
	
	public static String ClientBrowser_Composite;
	public static String ClientBrowser_Service;
	public static String ClientBrowser_Style;
	
	/**
	 * Service wizard texts: shell title, page title, validation and description messages, one
	 * tooltip per input field, and two failure messages.
	 */
	public static String ServiceWizard_ShellTitle;
	public static String ServiceWizard_Title;
	
	public static String ServiceWizard_Validation_Msg;
	public static String ServiceWizard_Description_Msg;
	
	public static String ServiceWizard_URL_Field_ToolTip;
	public static String ServiceWizard_Title_Field_ToolTip;
	public static String ServiceWizard_Tags_Field_ToolTip;
	public static String ServiceWizard_Desc_Field_ToolTip;
	public static String ServiceWizard_Parse_Faileure_Msg;
	
	public static String ServiceWizard_URL_Failure_Msg;
	
	/**
	 * The publish and share wizards use the same four entries: shell title, page title, message
	 * and add-library button label.
	 */
	public static String PublishWizard_ShellTitle;
	public static String PublishWizard_Title;
	public static String PublishWizard_Msg;
	public static String PublishWizard_AddLibrary_Btn;
	

	public static String ShareWizard_ShellTitle;
	public static String ShareWizard_Title;
	public static String ShareWizard_Msg;
	public static String ShareWizard_AddLibrary_Btn;

	/**
	 * The import and metadata wizards define only a shell title, a page title and a message.
	 */
	public static String ImportWizard_ShellTitle;
	public static String ImportWizard_Title;
	public static String ImportWizard_Msg;

	public static String MetaDataWizard_ShellTitle;
	public static String MetaDataWizard_Title;
	public static String MetaDataWizard_Msg;
	/**
	 * Add-library wizard texts: three failure messages separate URL, connection and login
	 * problems, followed by one tooltip per field for URL, name, username and password.
	 */
	public static String AddLibraryWizard_ShellTitle;
	public static String AddLibraryWizard_Title;
	public static String AddLibraryWizard_Msg;
	
	public static String AddLibraryWizard_URL_Failure_Msg;
	public static String AddLibraryWizard_Connect_Failure_Msg;
	public static String AddLibraryWizard_Login_Failure_Msg;
	
	
	public static String AddLibraryWizard_URL_Field_ToolTip;
	public static String AddLibraryWizard_Name_Field_ToolTip;
	public static String AddLibraryWizard_Username_Field_ToolTip;
	public static String AddLibraryWizard_Password_Field_ToolTip;
	
	/**
	 * Delete confirmation title and message, then label and tooltip pairs for the Remote, Project,
	 * OutOfDate and Changed legend entries.
	 */
	public static String Delete_Confirmation_Title;
	public static String Delete_Confirmation_Message;
	public static String Legend_Remote_Lbl;
	public static String Legend_Remote_ToolTip;
	public static String Legend_Project_Lbl;
	public static String Legend_Project_ToolTip;
	public static String Legend_OutOfDate_Lbl;
	public static String Legend_OutOfDate_ToolTip;
	public static String Legend_Changed_Lbl;
	public static String Legend_Changed_ToolTip;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, ClientMessages.class);
	}
}
