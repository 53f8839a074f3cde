/*
 * Represents a style file in an inventory library, with check-in and check-out acting on a clone
 * that is returned only when the inherited step succeeds. Writing a link inserts a style link into
 * the project library's link file and adds the item to its contents. Erasing removes the link by
 * filename. The alias is taken from the top container part of the style's UIML rather than from
 * the inherited lookup.
 */
package com.soltano.uinventory.content;

import com.soltano.core.util.SoltanoLogger;
import com.soltano.dom.uiml.Part;
import com.soltano.dom.uiml.UIML;
import com.soltano.udt.job.ProjectLinkParser;
import com.soltano.udt.job.ProjectLinkParserException;
import com.soltano.uinventory.library.Library;
import com.soltano.uinventory.library.LibraryException;
import com.soltano.uinventory.library.ProjectLibrary;

import java.io.IOException;
import java.net.URL;

/**
 * Inventory item for styles. The item is capable of checking itself in and out of libraries.
 * 
 */
public class InventoryStyle extends InventoryItem implements Cloneable {

	public InventoryStyle(String path, Library library) throws LibraryException, IOException {
		super(path, library);
	}

	@Override
	protected InventoryStyle clone() throws CloneNotSupportedException {
		return (InventoryStyle) super.clone();
	}

	@Override
	public InventoryItem checkin(Library library, String comment) throws LibraryException, IOException {
		try {
			InventoryStyle item = clone();
			// A false result from internalCheckin yields null, and a failed clone is logged and
			// yields null too.
			item = internalCheckin(item, library, comment) ? item : null;
			return item;
		} catch (CloneNotSupportedException cne) {
			SoltanoLogger.error("com.soltano.uinventory", cne.getMessage(), cne);
			return null;
		}
	}

	@Override
	public InventoryItem checkout(Library library, boolean overwrite) throws LibraryException, IOException {
		try {
			InventoryStyle item = clone();
			item = internalCheckout(item, library, overwrite) ? item : null;
			return item;
		} catch (CloneNotSupportedException cne) {
			SoltanoLogger.error("com.soltano.uinventory", cne.getMessage(), cne);
			return null;
		}
	}

	@Override
	public void writeLink(ProjectLibrary library) {
		super.writeLink(library);

		try {
			// A malformed path URL surfaces as an IOException, which is caught, so the contents
			// entry is then not added.
			ProjectLinkParser.insertStyleLink(library.getLibraryLinkFile(), new URL(getPath()));
			library.addItemToContents(this);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ProjectLinkParserException e) {
			e.printStackTrace();
		} catch (LibraryException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void eraseLink(ProjectLibrary library) {
		super.eraseLink(library);

		try {
			ProjectLinkParser.removeLinkByHandle(library.getLibraryLinkFile(), getFilename());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ProjectLinkParserException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected String getAliasFromUIML(UIML rootUIML) {
		String topContainerName = "G:TopContainer";
		
		// Takes the first part named "G:TopContainer" in the active structure. The lookup must
		// return at least one part, or get(0) throws, and a missing active interface or structure
		// also throws, since nothing here catches.
		Part topContainerPart = rootUIML.getActiveInterface().getActiveStructure()
				.getParts(topContainerName).get(0);
	
		return topContainerPart.getAlias();
	}
}
