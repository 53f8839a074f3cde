/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.udt.job;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import com.soltano.dom.uiml.UIMLProject;

/**
 * Reads and writes the project link file <code>projectLibraryLink.xml</code>, kept in the
 * project library folder <code>library/</code> beside the project's .uiml file. It records
 * which library items the project uses, one element per link:
 *
 * <pre>
 * &lt;?xml version="1.0" encoding="UTF-8"?&gt;
 * &lt;project-links&gt;
 *   &lt;composite href="file:/ws/proj/library/Login.uiml"/&gt;
 *   &lt;service href="file:/ws/proj/library/Weather.uiml"/&gt;
 *   &lt;style href="file:/ws/proj/library/Blue.suiml"/&gt;
 *   &lt;behavior href="file:/ws/proj/library/Check.uiml"/&gt;
 * &lt;/project-links&gt;
 * </pre>
 *
 * Links keep file order, and a URL appears at most once per kind. Other elements are left as
 * they are. A missing or empty file reads as a file with no links. A file that is not well
 * formed, has another root element, or holds a link without a valid <code>href</code> URL gives
 * a {@link ProjectLinkParserException}. Every change is written to a temporary file that then
 * replaces the link file.
 */
public class ProjectLinkParser {

	/** Name of the link file inside the project library folder. */
	private static final String LINK_FILE_NAME = "projectLibraryLink.xml";

	/** Name of the project library folder beside the project's .uiml file. */
	private static final String LIBRARY_FOLDER = "library";

	private static final String ROOT = "project-links";
	private static final String COMPOSITE = "composite";
	private static final String SERVICE = "service";
	private static final String STYLE = "style";
	private static final String BEHAVIOR = "behavior";
	private static final String HREF = "href";

	private static final String[] KINDS = { COMPOSITE, SERVICE, STYLE, BEHAVIOR };

	private static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/** Serialises read-modify-write cycles on link files within this VM. */
	private static final Object LOCK = new Object();

	private ProjectLinkParser() {
	}

	/**
	 * Returns the link file of the given project, creating the library folder and an empty link
	 * file if they are missing. An existing link file is never overwritten.
	 *
	 * @param project the UIML project
	 * @return the link file
	 * @throws IOException if the project has no path or the file cannot be created
	 */
	public static File createProjectLink(UIMLProject project) throws IOException {
		if (project == null || project.getPath() == null)
			throw new IOException("No UIML project to create the project link file for");
		File projectFile = new File(project.getPath()).getAbsoluteFile();
		File libraryDir = new File(projectFile.getParentFile(), LIBRARY_FOLDER);
		Files.createDirectories(libraryDir.toPath());
		File linkFile = new File(libraryDir, LINK_FILE_NAME);
		if (linkFile.exists())
			return linkFile;

		String empty = XML_DECLARATION + "\n<" + ROOT + "/>\n";
		synchronized (LOCK) {
			Path temp = Files.createTempFile(libraryDir.toPath(), LINK_FILE_NAME, ".tmp");
			try {
				Files.write(temp, empty.getBytes(StandardCharsets.UTF_8));
				// No REPLACE_EXISTING: a file created meanwhile by someone else is kept.
				Files.move(temp, linkFile.toPath());
			} catch (FileAlreadyExistsException e) {
				// Another writer was first; its file is the link file.
			} finally {
				Files.deleteIfExists(temp);
			}
		}
		return linkFile;
	}

	/**
	 * Adds a composite link unless the same URL is already linked as a composite.
	 *
	 * @param linkFile the link file; created if missing
	 * @param url the composite's URL
	 * @throws IOException if the file cannot be read or written
	 * @throws ProjectLinkParserException if the file is malformed
	 */
	public static void insertCompositeLink(File linkFile, URL url) throws IOException,
			ProjectLinkParserException {
		insertLink(linkFile, COMPOSITE, url);
	}

	/**
	 * Adds a service link unless the same URL is already linked as a service.
	 *
	 * @param linkFile the link file; created if missing
	 * @param url the service's URL
	 * @throws IOException if the file cannot be read or written
	 * @throws ProjectLinkParserException if the file is malformed
	 */
	public static void insertServiceLink(File linkFile, URL url) throws IOException,
			ProjectLinkParserException {
		insertLink(linkFile, SERVICE, url);
	}

	/**
	 * Adds a style link unless the same URL is already linked as a style.
	 *
	 * @param linkFile the link file; created if missing
	 * @param url the style's URL
	 * @throws IOException if the file cannot be read or written
	 * @throws ProjectLinkParserException if the file is malformed
	 */
	public static void insertStyleLink(File linkFile, URL url) throws IOException,
			ProjectLinkParserException {
		insertLink(linkFile, STYLE, url);
	}

	/**
	 * Adds a behavior link unless the same URL is already linked as a behavior.
	 *
	 * @param linkFile the link file; created if missing
	 * @param url the behavior's URL
	 * @throws IOException if the file cannot be read or written
	 * @throws ProjectLinkParserException if the file is malformed
	 */
	public static void insertBehaviorLink(File linkFile, URL url) throws IOException,
			ProjectLinkParserException {
		insertLink(linkFile, BEHAVIOR, url);
	}

	/**
	 * Returns the composite links in file order.
	 *
	 * @param linkFile the link file
	 * @return the URLs; empty if the file is missing or empty
	 * @throws IOException if the file cannot be read
	 * @throws ProjectLinkParserException if the file is malformed
	 */
	public static List<URL> parseCompositeLinks(File linkFile) throws IOException,
			ProjectLinkParserException {
		return parseLinks(linkFile, COMPOSITE);
	}

	/**
	 * Returns the service links in file order.
	 *
	 * @param linkFile the link file
	 * @return the URLs; empty if the file is missing or empty
	 * @throws IOException if the file cannot be read
	 * @throws ProjectLinkParserException if the file is malformed
	 */
	public static List<URL> parseServiceLinks(File linkFile) throws IOException,
			ProjectLinkParserException {
		return parseLinks(linkFile, SERVICE);
	}

	/**
	 * Returns the style links in file order.
	 *
	 * @param linkFile the link file
	 * @return the URLs; empty if the file is missing or empty
	 * @throws IOException if the file cannot be read
	 * @throws ProjectLinkParserException if the file is malformed
	 */
	public static List<URL> parseStyleLinks(File linkFile) throws IOException,
			ProjectLinkParserException {
		return parseLinks(linkFile, STYLE);
	}

	/**
	 * Removes every link, of any kind, to the given URL. Nothing is written if none matches.
	 *
	 * @param linkFile the link file
	 * @param url the URL to unlink
	 * @throws IOException if the file cannot be read or written
	 * @throws ProjectLinkParserException if the file is malformed
	 */
	public static void removeLink(File linkFile, URL url) throws IOException,
			ProjectLinkParserException {
		if (url == null)
			return;
		synchronized (LOCK) {
			Document doc = load(linkFile);
			if (doc == null)
				return;
			boolean changed = false;
			for (Element link : links(doc, null)) {
				if (sameURL(toURL(link), url)) {
					removeElement(link);
					changed = true;
				}
			}
			if (changed)
				save(doc, linkFile);
		}
	}

	/**
	 * Removes every link, of any kind, whose URL names the given file: the last segment of the
	 * URL's path, raw or URL-decoded, equals the handle (e.g. <code>Login.uiml</code>).
	 *
	 * @param linkFile the link file
	 * @param handle the file name of the linked item
	 * @throws IOException if the file cannot be read or written
	 * @throws ProjectLinkParserException if the file is malformed
	 */
	public static void removeLinkByHandle(File linkFile, String handle) throws IOException,
			ProjectLinkParserException {
		if (handle == null || handle.length() == 0)
			return;
		synchronized (LOCK) {
			Document doc = load(linkFile);
			if (doc == null)
				return;
			boolean changed = false;
			for (Element link : links(doc, null)) {
				String name = lastSegment(toURL(link).getPath());
				if (handle.equals(name) || handle.equals(percentDecode(name))) {
					removeElement(link);
					changed = true;
				}
			}
			if (changed)
				save(doc, linkFile);
		}
	}

	/**
	 * Points the composite links to <code>oldURL</code> at <code>newURL</code> instead. A link
	 * that would then repeat an existing composite link is dropped. Nothing happens if no
	 * composite link matches.
	 *
	 * @param linkFile the link file
	 * @param oldURL the URL now linked
	 * @param newURL the URL to link instead
	 * @throws IOException if the file cannot be read or written
	 * @throws ProjectLinkParserException if the file is malformed
	 */
	public static void updateCompositeLink(File linkFile, URL oldURL, URL newURL)
			throws IOException, ProjectLinkParserException {
		if (oldURL == null || newURL == null)
			return;
		synchronized (LOCK) {
			Document doc = load(linkFile);
			if (doc == null)
				return;
			List<Element> composites = links(doc, COMPOSITE);
			boolean changed = false;
			boolean newPresent = false;
			for (Element link : composites) {
				if (sameURL(toURL(link), newURL))
					newPresent = true;
			}
			for (Element link : composites) {
				URL current = toURL(link);
				if (!sameURL(current, oldURL) || sameURL(current, newURL))
					continue;
				if (newPresent) {
					removeElement(link);
				} else {
					link.setAttribute(HREF, newURL.toExternalForm());
					newPresent = true;
				}
				changed = true;
			}
			if (changed)
				save(doc, linkFile);
		}
	}

	// ---------------------------------------------------------------- helpers

	private static void insertLink(File linkFile, String kind, URL url) throws IOException,
			ProjectLinkParserException {
		if (linkFile == null)
			throw new IOException("No project link file");
		if (url == null)
			throw new ProjectLinkParserException("No URL given for the " + kind + " link",
					null);
		synchronized (LOCK) {
			Document doc = load(linkFile);
			if (doc == null)
				doc = newDocument();
			for (Element link : links(doc, kind)) {
				if (sameURL(toURL(link), url))
					return;
			}
			Element link = doc.createElement(kind);
			link.setAttribute(HREF, url.toExternalForm());
			doc.getDocumentElement().appendChild(link);
			save(doc, linkFile);
		}
	}

	private static List<URL> parseLinks(File linkFile, String kind) throws IOException,
			ProjectLinkParserException {
		List<URL> urls = new ArrayList<URL>();
		synchronized (LOCK) {
			Document doc = load(linkFile);
			if (doc == null)
				return urls;
			for (Element link : links(doc, kind))
				urls.add(toURL(link));
		}
		return urls;
	}

	/**
	 * Reads and checks the link file. Returns null if the file is missing or has no content.
	 */
	private static Document load(File linkFile) throws IOException,
			ProjectLinkParserException {
		if (linkFile == null)
			throw new IOException("No project link file");
		if (!linkFile.isFile())
			return null;
		byte[] content = Files.readAllBytes(linkFile.toPath());
		if (new String(content, StandardCharsets.UTF_8).trim().length() == 0)
			return null;
		Document doc;
		try {
			doc = newBuilder().parse(linkFile);
		} catch (SAXException e) {
			throw new ProjectLinkParserException("Malformed project link file " + linkFile
					+ ": " + e.getMessage(), e);
		}
		Element root = doc.getDocumentElement();
		if (!ROOT.equals(root.getTagName()))
			throw new ProjectLinkParserException("Not a project link file: " + linkFile
					+ " (root element <" + root.getTagName() + ">)", null);
		// Every link must carry a valid URL.
		for (Element link : links(doc, null))
			toURL(link);
		return doc;
	}

	private static Document newDocument() throws ProjectLinkParserException {
		Document doc = newBuilder().newDocument();
		doc.appendChild(doc.createElement(ROOT));
		return doc;
	}

	private static DocumentBuilder newBuilder() throws ProjectLinkParserException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.setExpandEntityReferences(false);
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// Not supported by this parser; secure processing still applies.
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(new ErrorHandler() {
				public void warning(SAXParseException e) {
				}

				public void error(SAXParseException e) throws SAXException {
					throw e;
				}

				public void fatalError(SAXParseException e) throws SAXException {
					throw e;
				}
			});
			return builder;
		} catch (ParserConfigurationException e) {
			throw new ProjectLinkParserException("No XML parser available", e);
		}
	}

	/** The link elements (direct children of the root) of one kind, or of all kinds if null. */
	private static List<Element> links(Document doc, String kind) {
		List<Element> result = new ArrayList<Element>();
		NodeList children = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE)
				continue;
			String name = ((Element) child).getTagName();
			if (kind == null ? isKind(name) : kind.equals(name))
				result.add((Element) child);
		}
		return result;
	}

	private static boolean isKind(String name) {
		for (String kind : KINDS) {
			if (kind.equals(name))
				return true;
		}
		return false;
	}

	private static URL toURL(Element link) throws ProjectLinkParserException {
		String href = link.getAttribute(HREF).trim();
		if (href.length() == 0)
			throw new ProjectLinkParserException("A <" + link.getTagName()
					+ "> link has no href", null);
		try {
			return new URL(href);
		} catch (MalformedURLException e) {
			throw new ProjectLinkParserException("Bad URL in <" + link.getTagName()
					+ "> link: " + href, e);
		}
	}

	/**
	 * Compares two URLs without name lookups (unlike URL.equals): same protocol, host, port,
	 * query and reference, and the same path once decoded, so that <code>file:/a%20b</code>
	 * and <code>file:///a b</code> match.
	 */
	private static boolean sameURL(URL a, URL b) {
		if (a.toExternalForm().equals(b.toExternalForm()))
			return true;
		return a.getProtocol().equalsIgnoreCase(b.getProtocol())
				&& a.getHost().equalsIgnoreCase(b.getHost())
				&& a.getPort() == b.getPort()
				&& percentDecode(a.getPath()).equals(percentDecode(b.getPath()))
				&& equal(a.getQuery(), b.getQuery())
				&& equal(a.getRef(), b.getRef());
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** The part after the last slash or backslash. */
	private static String lastSegment(String path) {
		int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(index + 1);
	}

	/** Decodes %XX escapes as UTF-8; '+' and invalid escapes are kept as they are. */
	private static String percentDecode(String text) {
		if (text.indexOf('%') < 0)
			return text;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			if (c == '%' && i + 2 < text.length() && hex(text.charAt(i + 1)) >= 0
					&& hex(text.charAt(i + 2)) >= 0) {
				bytes.write(hex(text.charAt(i + 1)) * 16 + hex(text.charAt(i + 2)));
				i += 3;
				continue;
			}
			if (bytes.size() > 0) {
				out.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
				bytes.reset();
			}
			out.append(c);
			i++;
		}
		if (bytes.size() > 0)
			out.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
		return out.toString();
	}

	private static int hex(char c) {
		return Character.digit(c, 16);
	}

	private static void removeElement(Element element) {
		element.getParentNode().removeChild(element);
	}

	/** Writes the document pretty-printed to a temporary file that then replaces the link file. */
	private static void save(Document doc, File linkFile) throws IOException,
			ProjectLinkParserException {
		stripWhitespace(doc.getDocumentElement());
		File dir = linkFile.getAbsoluteFile().getParentFile();
		Files.createDirectories(dir.toPath());
		Path temp = Files.createTempFile(dir.toPath(), linkFile.getName(), ".tmp");
		try {
			OutputStream stream = Files.newOutputStream(temp);
			try {
				Writer writer = new OutputStreamWriter(stream, StandardCharsets.UTF_8);
				writer.write(XML_DECLARATION);
				writer.write("\n");
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
				transformer.transform(new DOMSource(doc), new StreamResult(writer));
				writer.flush();
			} finally {
				stream.close();
			}
			try {
				Files.move(temp, linkFile.toPath(), StandardCopyOption.REPLACE_EXISTING,
						StandardCopyOption.ATOMIC_MOVE);
			} catch (AtomicMoveNotSupportedException e) {
				Files.move(temp, linkFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (TransformerException e) {
			throw new ProjectLinkParserException("Could not write project link file "
					+ linkFile, e);
		} finally {
			Files.deleteIfExists(temp);
		}
	}

	/** Drops whitespace-only text between elements so that indenting does not pile up. */
	private static void stripWhitespace(Node node) {
		NodeList children = node.getChildNodes();
		for (int i = children.getLength() - 1; i >= 0; i--) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0)
				node.removeChild(child);
			else if (child.getNodeType() == Node.ELEMENT_NODE)
				stripWhitespace(child);
		}
	}
}
