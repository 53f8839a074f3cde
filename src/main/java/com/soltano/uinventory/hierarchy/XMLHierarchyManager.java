package com.soltano.uinventory.hierarchy;

import com.soltano.core.util.SoltanoLogger;
import com.soltano.uinventory.content.InventoryItem;
import com.soltano.uinventory.library.Library;
import com.soltano.uinventory.library.LibraryException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * This is the HierarchyManager implementation for the XML_Hierarchy
 * 
 */
public class XMLHierarchyManager extends HierarchyManager {
	
	/**
	 * The library that this hierarchy is associated with
	 */
	private Library library;
	
	/**
	 * The in-memory copy of the hierarchy file. Every change is made here first and then written
	 * out whole by saveXMLHierarchy.
	 */
	private Document XMLHierarchy;
	/**
	 * Maps a model node's path to the element that stores it. A node with no entry here gets no
	 * XML changes and triggers no save.
	 */
	private Map<String, Element> nodeToElementLink;
	
	/**
	 * the name of the xml hierarchy file
	 */
	private static final String XML_HIERARCHY_FILENAME = "hierarchy.xml";
	
	/**
	 * the root level tag for the xml file
	 */
	public static final String HIERARCHY_ROOT_ELEM = "hierarchy";
	
	/**
	 * the element name for a category in the xml
	 */
	public static final String CATEGORY_ELEM = "category";
	
	/**
	 * the category name
	 */
	public static final String CATEGORY_NAME_ATTRIBUTE = "name";
	/**
	 * the item element name in the xml file
	 */
	public static final String ITEM_ELEM = "item";
	
	/**
	 * the item name attribute in the xml element
	 */
	public static final String ITEM_NAME_ATTRIBUTE = "name";
	
	/**
	 * the item library location in the xml element
	 */
	public static final String ITEM_REPOSITORY_ATTRIBUTE = "rep";
	
	/**
	 * the round tripping revision attribute.
	 */
	public static final String REVISION_ATTRIBUTE = "rev";
	
	/**
	 * the "domain" level modified/changed attribute
	 */
	public static final String CHANGED_ATTRIBUTE = "mod";

	/**
	 * Creates the manager and loads the hierarchy of the given library.
	 * @param lib a library object
	 */
	public XMLHierarchyManager(Library lib)
	{
		super(lib);
		library = lib;
		// The map must exist before buildHierarchy runs, because it records each node's element
		// there. It is made before the file is read, so that a file that cannot be read leaves an
		// empty map: the root then has no linked element and changes stay in the model only.
		this.nodeToElementLink = new HashMap<String, Element>();
		
		try {
			this.XMLHierarchy = getXMLHierarchy();
			// The root path is linked first so that top-level categories and items find their
			// parent element.
			this.nodeToElementLink.put(this.getHierarchyModel().getPath(), this.XMLHierarchy.getRootElement());

			// and now build the hierarchy model from the xml document
			this.buildHierarchy(this.getHierarchyModel(), this.XMLHierarchy.getRootElement());
			
		}
		catch (IOException e) {
			// Failures are only printed. The manager is still created, possibly with a partly
			// built model, and an unread file is never written over.
			e.printStackTrace();
		}
		catch (JDOMException e) {
			e.printStackTrace();
		}
		catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
			
	}

	/**
	 * This is a helper method for the Hierarchy manager. It builds the hierarchy (recursively) by walking through the 
	 * children of the given xml element in document order. An item is only added when it has both a
	 * <code>name</code> and a <code>rep</code> attribute and the library still contains it.
	 * 
	 * @param parent the node that is the mapped equivalent of the element
	 * @param xmlRoot the element that represents the xml hierarchy element
	 */
	private void buildHierarchy(HierarchyModelNode parent, Element xmlRoot)
	{
		HierarchyModelNode node;
		// Children are visited in document order, so the model keeps the order of the file.
		ListIterator contentItr = xmlRoot.getChildren().listIterator();
		
		while (contentItr.hasNext()) {
			Object obj = contentItr.next();
			
			if (obj instanceof Element) {
				Element xmlElement = (Element)obj;
				
				// if the element is a category then we must create and add it to the tree
				if (xmlElement.getName().equals(CATEGORY_ELEM)) {
					Attribute attr = xmlElement.getAttribute(CATEGORY_NAME_ATTRIBUTE);
					// A category without a name attribute is skipped, together with everything
					// nested inside it.
					if (attr != null) {		
						String name = attr.getValue();
						try {
							// call super so that I don't create the element as well
							node = super.createNewCategory(parent,  name);
							this.nodeToElementLink.put(node.getPath(), xmlElement);
							buildHierarchy(node, xmlElement);
						} catch (LibraryException e) {
							// If the category cannot be created, its whole subtree is skipped.
							// Later siblings are still read.
							e.printStackTrace();
						}
					}
				}
				// if the element is an item then it must be included in the hierarchy model
				// as long as it's one of the available sources.
				else if (xmlElement.getName().equals(ITEM_ELEM)) {
					
					// get the relevant attributes
					Attribute nameAttr = xmlElement.getAttribute(ITEM_NAME_ATTRIBUTE);
					Attribute repAttr = xmlElement.getAttribute(ITEM_REPOSITORY_ATTRIBUTE);
					// The mod attribute is optional. Only a value that Boolean.parseBoolean reads
					// as true sets the flag; a missing or other value leaves the item's flag
					// unchanged.
					Attribute modified = xmlElement.getAttribute(CHANGED_ATTRIBUTE);
					
					// if the names aren't null, proceed
					if (nameAttr != null && repAttr != null) {
						String name = nameAttr.getValue();
						String rep = repAttr.getValue();							
						try {
							// Items are looked up by name only. The rep value is passed through as
							// read from the file.
							InventoryItem item  =  library.getInventoryItem(name);
							// An item the library no longer has is left out of the model. Its
							// element stays in the document unlinked and is written back on the
							// next save.
							if (item != null) {
								// Calling super adds the item to the model without appending a
								// second element for it.
								HierarchyItem hItem = super.addItem(parent.getPath(), item, rep);
								
								// if there is a modified value and it's true, set changed to true
								if (modified != null && Boolean.parseBoolean(modified.getValue()))
									item.setChanged(true);
								
								item.categorize(hItem.getPath());
								this.nodeToElementLink.put(hItem.getPath(), xmlElement);
							}
						} catch (LibraryException e) {
							// if an exception is thrown, continue. We can't add the item
							e.printStackTrace();
						}
						catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Return a newly created category object and add a category to the hierarchy model at the parent level specified.
	 * 
	 * @param parent the hierarchy model node that is the parent of this node.
	 * @param name the name of the new category node. It must be non-null and non-empty.
	 */
	@Override
	public HierarchyCategory createNewCategory(HierarchyModelNode parent, String name) throws LibraryException {
		// The model is changed first. If the parent has no linked element, the category exists
		// only in the model and nothing is saved.
		HierarchyCategory category = super.createNewCategory(parent, name);
		try {
			Element elem = this.nodeToElementLink.get(parent.getPath());
			if (elem != null) {
				// The new element takes the parent's namespace, so it matches the file it is added
				// to.
				Element newElem = new Element(CATEGORY_ELEM, elem.getNamespace());
				newElem.setAttribute(CATEGORY_NAME_ATTRIBUTE, name);
				elem.addContent(newElem);
				this.nodeToElementLink.put(category.getPath(), newElem);
				
				// The whole file is rewritten after every new category. A failed save is only
				// printed, so the model and the file can differ afterwards.
				this.saveXMLHierarchy();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return category;
	}

	/**
	 * Add a specified Inventory item to the hierarchy model specified by the parent path.
	 * 
	 * @param parentPath defines where the item should go in the hierarchical domain model
	 * @param item the inventory item to add
	 * @param rep the item library location
	 */
	@Override
	public HierarchyItem addItem(String parentPath, InventoryItem item, String rep) throws LibraryException, IOException{
		HierarchyItem newItem = super.addItem(parentPath, item, rep);
		try {
			Element elem = this.nodeToElementLink.get(parentPath);
			if (elem != null) {
				Element newElem = new Element(ITEM_ELEM, elem.getNamespace());
				newElem.setAttribute(ITEM_NAME_ATTRIBUTE, item.getFilename());
				// The stored location comes from the new node, not from the rep argument.
				newElem.setAttribute(ITEM_REPOSITORY_ATTRIBUTE, newItem.getOwningLibraryURL());
				elem.addContent(newElem);
				this.nodeToElementLink.put(newItem.getPath(), newElem);
				this.saveXMLHierarchy();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The item is categorized even when no element was linked or the save failed.
		item.categorize(newItem.getPath());
		return newItem;
	}

	/**
	 * Remove the sub tree of the model starting at the given node.
	 * 
	 * @param node the node whose sub tree is to be removed.
	 */
	@Override
	public void removeSubTree(HierarchyModelNode node) throws LibraryException{
		try {
			this.internalRemoveSubTree(node);
			// A single save follows the whole recursive removal rather than one save per node.
			this.saveXMLHierarchy();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes bottom-up: children first, then this node's element, then the model node.
	 */
	private void internalRemoveSubTree(HierarchyModelNode node) throws LibraryException {
		// for each of the children, recursively remove them from the tree.
		List<HierarchyModelNode> children = node.getChildren();
		// This loop ends only if removing a child also takes it out of this list.
		while (!children.isEmpty()) {
			HierarchyModelNode child = children.get(0);
			this.internalRemoveSubTree(child);
		}
		
		Element elem = this.nodeToElementLink.get(node.getPath());
		if (elem != null) {
			// This drops all remaining content of the element, including unlinked item elements.
			// The element is then detached from its parent. The root element has no parent
			// element, so it stays in the document, emptied.
			elem.removeContent();
			this.nodeToElementLink.remove(node.getPath());
			Element parentElem = elem.getParentElement();
			if (parentElem != null)
				parentElem.removeContent(elem);
		}
		
		// if the item is an item, set it as uncategorized.
		if (node instanceof HierarchyItem) {
			InventoryItem item = ((HierarchyItem)node).getItem();
			if (item != null)
				item.uncategorize();
		}
		
		// The model node is deleted last, after its children and its element are gone.
		this.deleteNode(node);
	}
	
	/**
	 * This method return the XML Document that represents the Library hierarchy. It makes use of the JDOM package for
	 * handling accessing and modifying the XML. If the hierarchy file does not exist yet, it is created.
	 * 
	 * @return the hierarchy document
	 * @exception ParserConfigurationException if a new factory cannot be created
	 * @exception IOException if any IO errors occur, or the library location is not a valid URI.
	 * @exception JDOMException indicates a JDOM processing exception
	 * 
	 */
	private Document getXMLHierarchy() throws IOException, ParserConfigurationException, JDOMException
	{
		Document hierarchy = null;		
		
		try {
			// get the hierarchy file. It's just in the root of the library.
			File hierarchyFile = new File(new File(library.getLibURL().toURI()), XML_HIERARCHY_FILENAME);
			if (hierarchyFile.exists())
				hierarchy = parseFile(hierarchyFile);
			else {
				// A new file holds only an empty root, so a first load builds an empty model.
				hierarchy = createXMLHierarchyFile(hierarchyFile);
			}
		} catch (URISyntaxException e) {
			throw new IOException(e.getMessage());
		}
		
		return hierarchy;
	}
	
	/**
	 * This method must be called whenever the hierarchy is changed. It writes the hierarchy
	 * document to the hierarchy file, if the document was read and that file exists.
	 * 
	 * @throws IOException if any IO errors occur.
	 */
	private void saveXMLHierarchy() throws IOException {
		try {
			File hierarchyFile = new File(new File(library.getLibURL().toURI()), XML_HIERARCHY_FILENAME);
			
			// Nothing is written if the file could not be read or has been removed since loading.
			// Changes then stay in memory only.
			if (this.XMLHierarchy != null && hierarchyFile.exists()) {
				FileOutputStream writer;
				writer = new FileOutputStream(hierarchyFile);
				XMLOutputter xmlOut = new XMLOutputter();
				xmlOut.setFormat(Format.getPrettyFormat());
				xmlOut.output(this.XMLHierarchy, writer);
				writer.close();
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Create a new file to hold the XML hierarchy, containing only the root element.
	 * 
	 * @param file the file to be write the new file to.
	 * @return a Document that wraps the information inside the XML hierarchy file.
	 * @throws IOException if any IO errors occur.
	 */
	private Document createXMLHierarchyFile(File file) throws IOException {
		Document document = new Document();
		document.setRootElement(new Element(HIERARCHY_ROOT_ELEM, Namespace.NO_NAMESPACE));
		
		FileOutputStream writer = new FileOutputStream(file);
		XMLOutputter xmlOut = new XMLOutputter();
		xmlOut.setFormat(Format.getPrettyFormat());
		xmlOut.output(document, writer);
		writer.close();
		
		return document;
	}
	
	/**
	 * Returns the hierarchy file as a Document object. This method
	 * ensures that the XML file is well formed, and attempts to parse the contents
	 * for the display on the hierarchy browser in the library view.
	 * 
	 * @param file a file representing the XMLHierarchy on disk.
	 * @return the hierarchy document object representation.
	 * @throws IOException if any IO errors occur.
	 */
	private Document parseFile(File file) throws IOException, ParserConfigurationException, JDOMException {
    
		//build JDOM document
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities or external DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return builder.build(file);
	}


	/**
	 * Only items with a linked element are marked. The value is written as "true" or "false",
	 * which buildHierarchy reads back on load. The path must match the key used by getPath.
	 */
	public void setChanged(String path, boolean modified) {
		try {
			HierarchyModelNode node = this.getNodeAtPath(path);
			if (node instanceof HierarchyItem) {
				Element elem = this.nodeToElementLink.get(path);
				if (elem != null) {
					elem.setAttribute(CHANGED_ATTRIBUTE, String.valueOf(modified));
					
					this.saveXMLHierarchy();
				}		
			}
			
		} catch (LibraryException e) {
			SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
		} catch (IOException e) {
			SoltanoLogger.error("com.soltano.uinventory", e.getMessage(), e);
		}
	}
}
