/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.dom.uiml.parser;

import com.soltano.dom.IParser;
import com.soltano.dom.IResolver;
import com.soltano.dom.exception.ModelException;
import com.soltano.dom.uiml.UIMLDocument;
import com.soltano.dom.uiml.impl.UIMLDocumentImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reads UIML documents. Comments, white space and elements or attributes that the model does
 * not know are kept. DTDs named by a DOCTYPE are not fetched.
 */
public class UIMLParser implements IParser {

	public UIMLParser() {
	}

	/** Reads a document from a stream; its path is null until setPath is called. */
	public UIMLDocument parse(InputStream in, IResolver resolver, Object options) throws ModelException {
		if (in == null)
			throw new ModelException("No input to parse");
		return read(new InputSource(in), null);
	}

	/**
	 * Reads a document from a URL (file:, http:, ...) or a file path. The path of the document is
	 * the absolute file-system path when the location is a file.
	 */
	public UIMLDocument parse(String location, IResolver resolver, Object options) throws ModelException {
		if (location == null)
			throw new ModelException("No location to parse");
		if (resolver != null && !resolver.isAbsolute(location)) {
			String resolved = resolver.resolveToAbsolute(location);
			if (resolved == null)
				throw new ModelException("Cannot resolve " + location);
			location = resolved;
		}
		File file = toFile(location);
		InputStream in = null;
		try {
			InputSource source;
			if (file != null) {
				in = new FileInputStream(file);
				source = new InputSource(in);
				source.setSystemId(file.toURI().toString());
			} else {
				in = new URL(location).openStream();
				source = new InputSource(in);
				source.setSystemId(location);
			}
			return read(source, file == null ? null : file.getAbsolutePath());
		} catch (IOException e) {
			throw new ModelException("Cannot read " + location + ": " + e.getMessage(), e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// Nothing more to read.
				}
			}
		}
	}

	private UIMLDocument read(InputSource source, String path) throws ModelException {
		Document dom;
		try {
			dom = newBuilder().parse(source);
		} catch (SAXException e) {
			throw new ModelException("Not well-formed XML: " + e.getMessage(), e);
		} catch (IOException e) {
			throw new ModelException("Cannot read the document: " + e.getMessage(), e);
		}
		UIMLDocumentImpl document = new UIMLDocumentImpl();
		document.setDOMDocument(dom);
		document.setPath(path);
		return document;
	}

	private static DocumentBuilder newBuilder() throws ModelException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);
			factory.setIgnoringComments(false);
			factory.setCoalescing(false);
			factory.setExpandEntityReferences(true);
			try {
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException e) {
				// This parser has no such feature: DTDs may be fetched.
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new QuietErrorHandler());
			// External entities are read as empty text rather than fetched.
			builder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			return builder;
		} catch (ParserConfigurationException e) {
			throw new ModelException("No XML parser available", e);
		}
	}

	/** Returns the file of a file path or file: URL, or null for another URL. */
	private static File toFile(String location) throws ModelException {
		int colon = location.indexOf(':');
		// A scheme has at least two letters; "C:\x" is a Windows path.
		boolean url = colon > 1 && location.substring(0, colon).matches("[A-Za-z][A-Za-z0-9+.-]*");
		if (!url)
			return new File(location).getAbsoluteFile();
		if (!location.regionMatches(true, 0, "file:", 0, 5))
			return null;
		try {
			return new File(new URI(location.replace(" ", "%20")));
		} catch (URISyntaxException | IllegalArgumentException e) {
			// E.g. "file://host/x" or unescaped characters: fall back to the decoded path.
			try {
				return new File(URLDecoder.decode(new URL(location).getPath(), "UTF-8")).getAbsoluteFile();
			} catch (IOException e2) {
				throw new ModelException("Bad file URL " + location, e2);
			}
		}
	}

	/** Turns parse errors into exceptions without printing them; warnings are dropped. */
	private static class QuietErrorHandler implements ErrorHandler {
		public void warning(SAXParseException e) {
		}

		public void error(SAXParseException e) throws SAXException {
			throw e;
		}

		public void fatalError(SAXParseException e) throws SAXException {
			throw e;
		}
	}
}
