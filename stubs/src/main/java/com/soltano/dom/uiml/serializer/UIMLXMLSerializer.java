/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml.serializer;

import com.soltano.dom.IDocument;
import com.soltano.dom.exception.ModelException;
import com.soltano.dom.uiml.impl.UIMLDocumentImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;

/**
 * Writes a UIML document as XML, with the handle of every element as the processing instruction
 * &lt;?soltano-dom-handle TEXT?&gt; first inside it. The document is written as it is held,
 * white space included, in the encoding it was read with (UTF-8 for a new document).
 */
public class UIMLXMLSerializer {

	public UIMLXMLSerializer() {
	}

	/**
	 * Writes the document to the file at the given path, replacing it.
	 * 
	 * @throws ModelException when the document is empty, closed or not of this model
	 */
	public void serialize(IDocument document, String path) throws IOException, ModelException {
		Document dom = domOf(document);
		File file = new File(path);
		File folder = file.getAbsoluteFile().getParentFile();
		if (folder != null && !folder.isDirectory())
			folder.mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			Writer writer = new OutputStreamWriter(out, Charset.forName(encodingOf(dom)));
			write(dom, writer);
			writer.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * Writes the document as text. The XML declaration names the encoding of the document.
	 * 
	 * @throws ModelException when the document is empty, closed or not of this model
	 */
	public void serialize(IDocument document, Writer out) throws ModelException {
		write(domOf(document), out);
	}

	private static Document domOf(IDocument document) throws ModelException {
		if (!(document instanceof UIMLDocumentImpl))
			throw new ModelException("Not a document of this model: " + document);
		Document dom = ((UIMLDocumentImpl) document).getDOMDocument();
		if (dom == null || dom.getDocumentElement() == null)
			throw new ModelException("The document is empty or closed");
		return dom;
	}

	private static String encodingOf(Document dom) {
		String encoding = dom.getXmlEncoding();
		if (encoding == null)
			encoding = dom.getInputEncoding();
		try {
			if (encoding != null && Charset.isSupported(encoding))
				return encoding;
		} catch (IllegalArgumentException e) {
			// Not a charset name.
		}
		return "UTF-8";
	}

	private static void write(Document dom, Writer out) throws ModelException {
		try {
			// The declaration is written here so that it stands on its own line.
			out.write("<?xml version=\"1.0\" encoding=\"" + encodingOf(dom) + "\""
					+ (dom.getXmlStandalone() ? " standalone=\"yes\"" : "") + "?>\n");
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			// Characters the encoding lacks are written as character references.
			transformer.setOutputProperty(OutputKeys.ENCODING, encodingOf(dom));
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.INDENT, "no");
			// The nodes around the root (DOCTYPE, comments, instructions) each take one line.
			for (Node node = dom.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeType() == Node.DOCUMENT_TYPE_NODE)
					out.write(doctype((DocumentType) node));
				else
					transformer.transform(new DOMSource(node), new StreamResult(out));
				out.write("\n");
			}
			out.flush();
		} catch (TransformerException e) {
			throw new ModelException("Cannot write the document: " + e.getMessage(), e);
		} catch (IOException e) {
			throw new ModelException("Cannot write the document: " + e.getMessage(), e);
		}
	}

	private static String doctype(DocumentType doctype) {
		StringBuilder text = new StringBuilder("<!DOCTYPE ").append(doctype.getName());
		if (doctype.getPublicId() != null)
			text.append(" PUBLIC \"").append(doctype.getPublicId()).append("\" \"").append(doctype.getSystemId()).append('"');
		else if (doctype.getSystemId() != null)
			text.append(" SYSTEM \"").append(doctype.getSystemId()).append('"');
		if (doctype.getInternalSubset() != null)
			text.append(" [").append(doctype.getInternalSubset()).append(']');
		return text.append('>').toString();
	}
}
