/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml.impl;

import com.soltano.dom.IElement;
import com.soltano.dom.exception.ModelException;
import com.soltano.dom.uiml.UIML;
import com.soltano.dom.uiml.UIMLDocument;
import com.soltano.dom.uiml.UIMLProject;
import com.soltano.dom.uiml.exception.UIMLException;
import com.soltano.dom.uiml.serializer.UIMLXMLSerializer;

import java.io.File;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;

/**
 * A UIML document kept as an org.w3c.dom tree, so that elements and attributes it does not know
 * are written back unchanged. Every element holds its handle as a processing instruction
 * &lt;?soltano-dom-handle TEXT?&gt;, the first node inside it.
 */
public class UIMLDocumentImpl implements UIMLDocument {
	/** Target of the processing instruction that holds the handle of an element. */
	public static final String HANDLE_TARGET = "soltano-dom-handle";

	private Document dom;
	private String path;
	private boolean closed;
	private final Map<Node, ElementImpl> wrappers = new IdentityHashMap<Node, ElementImpl>();

	/** Makes an empty document; UIMLElementFactory.createUIML gives it its root. */
	public UIMLDocumentImpl() {
	}

	/**
	 * Takes a parsed tree. Its root must be &lt;uiml&gt;; every element without a handle gets a
	 * new one.
	 * 
	 * @throws ModelException when the root is not &lt;uiml&gt;
	 */
	public void setDOMDocument(Document document) throws ModelException {
		Element root = document.getDocumentElement();
		if (root == null || !"uiml".equals(localName(root)))
			throw new ModelException("The document has no root element <uiml>");
		NodeList all = document.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++)
			handleOf((Element) all.item(i));
		dom = document;
		closed = false;
		wrappers.clear();
	}

	/** Returns the tree, or null when the document is empty or closed. */
	public Document getDOMDocument() {
		return dom;
	}

	public UIML getUIML() throws UIMLException {
		if (closed)
			throw new UIMLException("The document is closed");
		if (dom == null || dom.getDocumentElement() == null)
			throw new UIMLException("The document has no root element <uiml>");
		return (UIML) wrap(dom.getDocumentElement());
	}

	public String getPath() {
		return path;
	}

	/** Sets the absolute file-system path of the document. */
	public void setPath(String path) {
		this.path = path;
	}

	public Object getProject() {
		if (path == null)
			return null;
		File dir = new File(path).getAbsoluteFile().getParentFile();
		for (; dir != null; dir = dir.getParentFile()) {
			File[] files = dir.listFiles();
			if (files == null)
				continue;
			// Sorted so that the same project is found every time.
			Arrays.sort(files);
			for (File file : files) {
				if (file.isFile() && file.getName().toLowerCase().endsWith(".uiml"))
					return new UIMLProject(file.getAbsolutePath());
			}
		}
		return null;
	}

	public IElement getElement(String id) {
		if (dom == null || id == null)
			return null;
		NodeList all = dom.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element element = (Element) all.item(i);
			if (element.hasAttribute("id") && id.equals(element.getAttribute("id")))
				return wrap(element);
		}
		return null;
	}

	public void close() {
		closed = true;
		dom = null;
		wrappers.clear();
	}

	/** Tells whether close() was called. */
	public boolean isClosed() {
		return closed;
	}

	/**
	 * Makes the root &lt;uiml&gt; of an empty document.
	 * 
	 * @throws ModelException when the document already has a root or is closed
	 */
	public UIML createRoot() throws ModelException {
		if (closed)
			throw new ModelException("The document is closed");
		if (dom != null && dom.getDocumentElement() != null)
			throw new ModelException("The document already has a root element");
		if (dom == null)
			dom = newDOMDocument();
		Element root = dom.createElementNS(null, "uiml");
		dom.appendChild(root);
		handleOf(root);
		return (UIML) wrap(root);
	}

	/**
	 * Makes an element with a new handle and inserts it into parent before the node before (at
	 * the end when before is null), indented like its siblings. The element takes the namespace
	 * and prefix of its parent.
	 * 
	 * @throws ModelException when the document is closed or the parent is not in it
	 */
	public IElement insertElement(Element parent, String name, Node before) throws ModelException {
		if (closed || dom == null)
			throw new ModelException("The document is closed");
		if (parent.getOwnerDocument() != dom)
			throw new ModelException("The parent element is not in this document");
		String prefix = parent.getPrefix();
		Element element = dom.createElementNS(parent.getNamespaceURI(),
				prefix == null ? name : prefix + ":" + name);
		handleOf(element);

		String indent = indentOf(parent);
		String inner = "\n" + indent + "\t";
		if (firstChildElement(parent) == null && isBlank(parent)) {
			// The parent holds no element yet: put the new one on its own line.
			removeBlankText(parent);
			parent.appendChild(dom.createTextNode(inner));
			parent.appendChild(element);
			parent.appendChild(dom.createTextNode("\n" + indent));
		} else if (before != null) {
			parent.insertBefore(element, before);
			parent.insertBefore(dom.createTextNode(inner), before);
		} else {
			Node last = parent.getLastChild();
			if (last != null && last.getNodeType() == Node.TEXT_NODE && last.getNodeValue().trim().length() == 0) {
				parent.insertBefore(dom.createTextNode(inner), last);
				parent.insertBefore(element, last);
			} else {
				parent.appendChild(dom.createTextNode(inner));
				parent.appendChild(element);
			}
		}
		return wrap(element);
	}

	/** Gives the XML text of the document, or "" when it is empty or closed. */
	public String toString() {
		if (dom == null)
			return "";
		StringWriter out = new StringWriter();
		try {
			new UIMLXMLSerializer().serialize(this, out);
		} catch (ModelException e) {
			return "";
		}
		return out.toString();
	}

	/** Returns the one wrapper of a DOM element of this document. */
	ElementImpl wrap(Element element) {
		ElementImpl wrapper = wrappers.get(element);
		if (wrapper == null) {
			String name = localName(element);
			if ("uiml".equals(name))
				wrapper = new UIMLImpl(this, element);
			else if ("head".equals(name))
				wrapper = new HeadImpl(this, element);
			else if ("meta".equals(name))
				wrapper = new MetaImpl(this, element);
			else if ("template".equals(name))
				wrapper = new TemplateImpl(this, element);
			else if ("interface".equals(name))
				wrapper = new InterfaceImpl(this, element);
			else if ("structure".equals(name))
				wrapper = new StructureImpl(this, element);
			else if ("part".equals(name))
				wrapper = new PartImpl(this, element);
			else if ("property".equals(name))
				wrapper = new PropertyImpl(this, element);
			else if ("constant".equals(name))
				wrapper = new ConstantImpl(this, element);
			else if ("handler".equals(name))
				wrapper = new HandlerImpl(this, element);
			else
				wrapper = new ElementImpl(this, element);
			if (!closed)
				wrappers.put(element, wrapper);
		}
		return wrapper;
	}

	/**
	 * Returns the handle text of an element: the data of its first &lt;?soltano-dom-handle?&gt;
	 * child, which is made (as first child) when it is missing.
	 */
	static String handleOf(Element element) {
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE
					&& HANDLE_TARGET.equals(((ProcessingInstruction) child).getTarget())) {
				String text = ((ProcessingInstruction) child).getData().trim();
				if (text.length() > 0)
					return text;
			}
		}
		String text = HandleImpl.newHandle().toString();
		ProcessingInstruction pi = element.getOwnerDocument().createProcessingInstruction(HANDLE_TARGET, text);
		element.insertBefore(pi, element.getFirstChild());
		return text;
	}

	/** The name of an element without its prefix. */
	static String localName(Node node) {
		String name = node.getLocalName();
		return name != null ? name : node.getNodeName();
	}

	/** The first child element of an element, or null. */
	static Element firstChildElement(Element parent) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE)
				return (Element) child;
		}
		return null;
	}

	private static Document newDOMDocument() throws ModelException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new ModelException("No XML parser available", e);
		}
	}

	/** The white space before an element on its line ("" for the root). */
	private static String indentOf(Element element) {
		Node previous = element.getPreviousSibling();
		if (previous == null || previous.getNodeType() != Node.TEXT_NODE)
			return "";
		String text = previous.getNodeValue();
		int newline = text.lastIndexOf('\n');
		String indent = newline < 0 ? "" : text.substring(newline + 1);
		return indent.trim().length() == 0 ? indent : "";
	}

	/** Tells whether an element holds no text other than white space. */
	private static boolean isBlank(Element element) {
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			short type = child.getNodeType();
			if ((type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) && child.getNodeValue().trim().length() > 0)
				return false;
		}
		return true;
	}

	private static void removeBlankText(Element element) {
		Node child = element.getFirstChild();
		while (child != null) {
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE)
				element.removeChild(child);
			child = next;
		}
	}
}
