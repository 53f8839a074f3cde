/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml.impl;

import com.soltano.dom.IDocument;
import com.soltano.dom.IElement;
import com.soltano.dom.IHandle;
import com.soltano.dom.exception.ModelException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An element of a UIML document: a view of one org.w3c.dom element. Elements that have no type
 * of their own (style, behavior, rule, ...) are plain ElementImpls.
 */
public class ElementImpl implements IElement {
	protected final UIMLDocumentImpl document;
	protected final Element element;

	ElementImpl(UIMLDocumentImpl document, Element element) {
		this.document = document;
		this.element = element;
	}

	/** Returns the DOM element behind this one. */
	public Element getDOMElement() {
		return element;
	}

	public <T> List<T> getDescendants(Class<T> type) {
		List<T> result = new ArrayList<T>();
		NodeList all = element.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			ElementImpl descendant = document.wrap((Element) all.item(i));
			if (type.isInstance(descendant))
				result.add(type.cast(descendant));
		}
		return result;
	}

	@SuppressWarnings("rawtypes")
	public List getChildren() {
		List<IElement> result = new ArrayList<IElement>();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE)
				result.add(document.wrap((Element) child));
		}
		return result;
	}

	public IHandle getHandle() {
		return new HandleImpl(UIMLDocumentImpl.handleOf(element));
	}

	public String getId() {
		return attribute("id");
	}

	public IDocument getDocument() {
		return document;
	}

	/** Returns an attribute, or null when it is absent. */
	protected String attribute(String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	/** Sets an attribute; null removes it. */
	protected void setAttribute(String name, String value) throws ModelException {
		checkOpen();
		if (value == null)
			element.removeAttribute(name);
		else
			element.setAttribute(name, value);
	}

	/** Returns the child elements with the given name (without prefix). */
	protected List<Element> childElements(String name) {
		List<Element> result = new ArrayList<Element>();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(UIMLDocumentImpl.localName(child)))
				result.add((Element) child);
		}
		return result;
	}

	/** Returns the wrapper of the first child element with the given name, or null. */
	protected ElementImpl firstChild(String name) {
		List<Element> children = childElements(name);
		return children.isEmpty() ? null : document.wrap(children.get(0));
	}

	/** Returns the text directly inside this element, or null when there is none. */
	protected String text() {
		StringBuilder text = null;
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			short type = child.getNodeType();
			if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
				if (text == null)
					text = new StringBuilder();
				text.append(child.getNodeValue());
			}
		}
		return text == null || text.length() == 0 ? null : text.toString();
	}

	/** Replaces the text and the child elements of this element; the handle stays. */
	protected void replaceContent(String value) throws ModelException {
		checkOpen();
		Node child = element.getFirstChild();
		while (child != null) {
			Node next = child.getNextSibling();
			if (child.getNodeType() != Node.PROCESSING_INSTRUCTION_NODE)
				element.removeChild(child);
			child = next;
		}
		if (value != null && value.length() > 0)
			element.appendChild(element.getOwnerDocument().createTextNode(value));
	}

	/** Fails when the document was closed. */
	protected void checkOpen() throws ModelException {
		if (document.isClosed())
			throw new ModelException("The document is closed");
	}

	public String toString() {
		String id = getId();
		return "<" + element.getNodeName() + (id == null ? "" : " id=\"" + id + "\"") + ">";
	}
}
