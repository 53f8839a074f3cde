/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml;

import com.soltano.dom.IElement;
import com.soltano.dom.exception.ModelException;
import com.soltano.dom.uiml.impl.ElementImpl;
import com.soltano.dom.uiml.impl.UIMLDocumentImpl;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Makes new UIML elements, each with a new handle, in the document of their parent.
 */
public class UIMLElementFactory {
	private UIMLElementFactory() {
	}

	/**
	 * Makes the root &lt;uiml&gt; of an empty document.
	 * 
	 * @throws ModelException when the document is not empty or not a UIMLDocumentImpl
	 */
	public static IElement createUIML(UIMLDocument document) throws ModelException {
		if (!(document instanceof UIMLDocumentImpl))
			throw new ModelException("Not a document of this model: " + document);
		return ((UIMLDocumentImpl) document).createRoot();
	}

	/**
	 * Adds &lt;head&gt; as the first child of the root.
	 * 
	 * @throws ModelException when the root already has a head
	 */
	public static Head createHead(UIML uiml) throws ModelException {
		if (uiml.getHead() != null)
			throw new ModelException("The document already has a <head>");
		Element root = domElement(uiml);
		Node before = firstElement(root);
		return (Head) document(uiml).insertElement(root, "head", before);
	}

	/** Adds a &lt;meta/&gt; at the end of the head; give it a name and a content. */
	public static Meta createMeta(Head head) throws ModelException {
		return (Meta) document(head).insertElement(domElement(head), "meta", null);
	}

	/** Adds a &lt;template&gt; after the head and the templates of the root. */
	public static Template createTemplate(UIML uiml) throws ModelException {
		Element root = domElement(uiml);
		Node before = firstElement(root);
		while (before != null && isHeadOrTemplate(before))
			before = nextElement(before);
		return (Template) document(uiml).insertElement(root, "template", before);
	}

	private static UIMLDocumentImpl document(IElement element) throws ModelException {
		if (!(element.getDocument() instanceof UIMLDocumentImpl))
			throw new ModelException("Not an element of this model: " + element);
		return (UIMLDocumentImpl) element.getDocument();
	}

	private static Element domElement(IElement element) throws ModelException {
		if (!(element instanceof ElementImpl))
			throw new ModelException("Not an element of this model: " + element);
		return ((ElementImpl) element).getDOMElement();
	}

	private static boolean isHeadOrTemplate(Node node) {
		String name = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
		return name.equals("head") || name.equals("template");
	}

	private static Node firstElement(Element parent) {
		Node child = parent.getFirstChild();
		while (child != null && child.getNodeType() != Node.ELEMENT_NODE)
			child = child.getNextSibling();
		return child;
	}

	private static Node nextElement(Node node) {
		Node next = node.getNextSibling();
		while (next != null && next.getNodeType() != Node.ELEMENT_NODE)
			next = next.getNextSibling();
		return next;
	}
}
