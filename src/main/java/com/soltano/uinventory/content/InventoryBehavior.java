/*
 * Represents a behavior file in an inventory library and keeps its cached fields (author,
 * description, tags, date, alias) in step with the process model loaded through the workbench's
 * EMF resource set. Check-in and check-out work on a clone, which is returned only when the
 * inherited internal step reports success. Writing or erasing a link runs the inherited step first
 * and then edits the project library's link file. updateData reloads the model from disk while
 * dataNeedsUpdate is set. The setters load the model, create MetaData when it is absent, change
 * it, and for author, description and tags save the resource before updating the cached field.
 */
package com.soltano.uinventory.content;

import com.soltano.core.util.SoltanoLogger;
import com.soltano.core.util.workbench.ECoreHelper;
import com.soltano.core.util.workbench.WorkbenchHelper;
import com.soltano.rapid.MetaData;
import com.soltano.rapid.RProcess;
import com.soltano.rapid.impl.RapidFactoryImpl;
import com.soltano.udt.job.ProjectLinkParser;
import com.soltano.udt.job.ProjectLinkParserException;
import com.soltano.uinventory.library.Library;
import com.soltano.uinventory.library.LibraryException;
import com.soltano.uinventory.library.ProjectLibrary;

import java.io.IOException;
import java.net.URL;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.URIConverterImpl;

/**
 * Inventory item for behaviors. The item is capable of checking itself in and out of libraries.
 * 
 */
public class InventoryBehavior extends InventoryItem implements Cloneable {

	public InventoryBehavior(String path, Library library)
			throws LibraryException, IOException {
		super(path, library);
	}

	@Override
	protected InventoryBehavior clone() throws CloneNotSupportedException {
		return (InventoryBehavior) super.clone();
	}

	@Override
	public InventoryBehavior checkin(Library library, String comment)
			throws LibraryException, IOException {

		try {
			// Check-in acts on a copy, so this item is left as it was. A false result from
			// internalCheckin yields null, while a LibraryException or IOException from it reaches
			// the caller.
			InventoryBehavior item = clone();
			item = internalCheckin(item, library, comment) ? item : null;
			return item;
		} catch (CloneNotSupportedException cne) {
			SoltanoLogger.error("com.soltano.uinventory", cne.getMessage(), cne);
			return null;
		}
	}

	@Override
	public InventoryItem checkout(Library library, boolean overwrite)
			throws LibraryException, IOException {

		try {
			InventoryBehavior item = clone();
			// Same pattern as checkin: a false result from internalCheckout gives null, and thrown
			// library or IO errors propagate.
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
			// getPath() must parse as a URL. A MalformedURLException is an IOException, so it is
			// caught below, and the item is then not added to the library contents.
			ProjectLinkParser.insertBehaviorLink(library.getLibraryLinkFile(), new URL(getPath()));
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
			// The link is found by the item's filename as its handle, not by the URL passed when
			// it was written.
			ProjectLinkParser.removeLinkByHandle(library.getLibraryLinkFile(),
					getFilename());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ProjectLinkParserException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void updateData() {
		// The flag is cleared only after every step succeeds, so a failed refresh leaves it set
		// and the next call tries again.
		if (dataNeedsUpdate) {
			try {
				org.eclipse.emf.common.util.URI fileURI = URI.createFileURI(getItemFile().getPath());
				// Every method here builds the URI with the same create-and-normalize steps, so
				// all of them look up the same entry in the shared resource set.
				fileURI = new URIConverterImpl().normalize(fileURI);

				ECoreHelper helper = WorkbenchHelper.getInstance().getECoreHelper();
				// Forces a reload so edits made on disk since the last load are seen. getRevision
				// and the setters use whatever resource is already cached.
				Resource resource = forceResourceRefresh(fileURI,
						helper.getResourceSet());

				RProcess rProcess = helper.getProcessFrom(resource);

				MetaData metaData = rProcess.getMetaData();
				// Without metadata only the alias is refreshed and the other cached fields keep
				// their old values; unlike the setters, no MetaData is created here.
				if (metaData != null) {
					this.author = metaData.getAuthor();
					this.description = metaData.getDescription();
					this.tags = metaData.getTags();
					// The cached date holds the revision number as text, e.g. revision 7 gives
					// "7".
					this.date = Long.toString(metaData.getRevision());
				}

				this.alias = rProcess.getActivityName();
				dataNeedsUpdate = false;
			} catch (LibraryException e) {
				SoltanoLogger.error("com.soltano.uinventory", "", e);
			} catch (IOException e) {
				SoltanoLogger.error("com.soltano.uinventory", "", e);
			}
		}
	}

	/**
	 * Unloads the resource and loads it again so its contents reflect the file on disk.
	 */
	private Resource forceResourceRefresh(org.eclipse.emf.common.util.URI fileURI, ResourceSet resourceSet) {
		// The first call puts the resource in the set, and unload empties it. Because the object
		// stays in the set, the second call reloads that same object in place, which is why the
		// object from the first call is returned.
		Resource resource = resourceSet.getResource(fileURI, true);
		resource.unload();
		resourceSet.getResource(fileURI, true);

		return resource;
	}

	@Override
	public long getRevision() {
		long rev = 0;

		try {
			org.eclipse.emf.common.util.URI fileURI = URI.createFileURI(getItemFile().getPath());
			fileURI = new URIConverterImpl().normalize(fileURI);

			ECoreHelper helper = WorkbenchHelper.getInstance().getECoreHelper();
			Resource resource = helper.getResourceSet().getResource(fileURI, true);

			RProcess rProcess = helper.getProcessFrom(resource);

			MetaData metaData = rProcess.getMetaData();
			// Attaching a new MetaData changes only the loaded model; nothing is saved here, and
			// the revision read is whatever a fresh MetaData holds.
			if (metaData == null) {
				metaData = RapidFactoryImpl.init().createMetaData();
				rProcess.setMetaData(metaData);
			}

			rev = metaData.getRevision();
		} catch (Exception ex) {
			rev = 0;
			SoltanoLogger.error("com.soltano.uinventory", "Error retrieving revision information.  Using default of 0.", ex);
		}

		return rev;
	}

	@Override
	public void setRevision(long revision) {
		// IO and library errors are logged, leaving both the model and the cached date
		// unchanged. Changes go only to the loaded model; this method does not save the resource.
		try {
			org.eclipse.emf.common.util.URI fileURI = URI.createFileURI(getItemFile().getPath());
			fileURI = new URIConverterImpl().normalize(fileURI);

			ECoreHelper helper = WorkbenchHelper.getInstance().getECoreHelper();
			Resource resource = helper.getResourceSet().getResource(fileURI, true);

			RProcess rProcess = helper.getProcessFrom(resource);

			MetaData metaData = rProcess.getMetaData();
			if (metaData == null) {
				metaData = RapidFactoryImpl.init().createMetaData();
				rProcess.setMetaData(metaData);
			}

			// The cast keeps only the low 32 bits, e.g. 4294967301 is stored as 5 while date
			// becomes "4294967301", so the model and the cache can disagree.
			metaData.setRevision((int) revision);
			this.date = Long.toString(revision);

		} catch (IOException ioEx) {
			SoltanoLogger.error("com.soltano.uinventory", ioEx.getMessage(), ioEx);
		} catch (LibraryException libEx) {
			SoltanoLogger.error("com.soltano.uinventory", libEx.getMessage(), libEx);
		}
	}

	@Override
	public void setAuthor(String author) {
		try {
			org.eclipse.emf.common.util.URI fileURI = URI.createFileURI(getItemFile().getPath());
			fileURI = new URIConverterImpl().normalize(fileURI);

			ECoreHelper helper = WorkbenchHelper.getInstance().getECoreHelper();
			Resource resource = helper.getResourceSet().getResource(fileURI, true);

			RProcess rProcess = helper.getProcessFrom(resource);

			MetaData metaData = rProcess.getMetaData();
			if (metaData == null) {
				metaData = RapidFactoryImpl.init().createMetaData();
				rProcess.setMetaData(metaData);
			}

			metaData.setAuthor(author);
			// The save comes before the cache update, so if it throws, the model in memory already
			// has the new author while the cached field keeps the old one.
			helper.save(resource);
			this.author = author;
		} catch (IOException ioEx) {
			SoltanoLogger.error("com.soltano.uinventory", ioEx.getMessage(), ioEx);
		} catch (LibraryException libEx) {
			SoltanoLogger.error("com.soltano.uinventory", libEx.getMessage(), libEx);
		}
	}

	@Override
	public void setDescription(String desc) {
		try {
			org.eclipse.emf.common.util.URI fileURI = URI.createFileURI(getItemFile().getPath());
			fileURI = new URIConverterImpl().normalize(fileURI);

			ECoreHelper helper = WorkbenchHelper.getInstance().getECoreHelper();
			Resource resource = helper.getResourceSet().getResource(fileURI, true);

			RProcess rProcess = helper.getProcessFrom(resource);

			MetaData metaData = rProcess.getMetaData();
			if (metaData == null) {
				metaData = RapidFactoryImpl.init().createMetaData();
				rProcess.setMetaData(metaData);
			}

			metaData.setDescription(desc);
			helper.save(resource);
			this.description = desc;
		} catch (IOException ioEx) {
			SoltanoLogger.error("com.soltano.uinventory", ioEx.getMessage(), ioEx);
		} catch (LibraryException libEx) {
			SoltanoLogger.error("com.soltano.uinventory", libEx.getMessage(), libEx);
		}

	}

	@Override
	public void setTags(String tags) {
		try {
			org.eclipse.emf.common.util.URI fileURI = URI.createFileURI(getItemFile().getPath());
			fileURI = new URIConverterImpl().normalize(fileURI);

			ECoreHelper helper = WorkbenchHelper.getInstance().getECoreHelper();
			Resource resource = helper.getResourceSet().getResource(fileURI, true);

			RProcess rProcess = helper.getProcessFrom(resource);

			MetaData metaData = rProcess.getMetaData();
			if (metaData == null) {
				metaData = RapidFactoryImpl.init().createMetaData();
				rProcess.setMetaData(metaData);
			}

			metaData.setTags(tags);
			helper.save(resource);
			this.tags = tags;
		} catch (IOException ioEx) {
			SoltanoLogger.error("com.soltano.uinventory", ioEx.getMessage(), ioEx);
		} catch (LibraryException libEx) {
			SoltanoLogger.error("com.soltano.uinventory", libEx.getMessage(), libEx);
		}
	}
}
