package com.soltano.uinventory.strikeiron.www;

import com.soltano.uinventory.strikeiron.ws.LicenseInfo;
import com.soltano.uinventory.strikeiron.ws.LicenseInfoE;
import com.soltano.uinventory.strikeiron.ws.RegisteredUserE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.axis2.AxisFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SOAP 1.1 client of the StrikeIron marketplace service (SIMPS), GetMarketplaceServices only.
 * <p>
 * The request is posted with HttpURLConnection to the endpoint given by the system property
 * {@link #ENDPOINT_PROPERTY} (read when the stub is created), or {@link #DEFAULT_ENDPOINT}.
 * The envelope is:
 * <pre>
 * soap:Envelope (http://schemas.xmlsoap.org/soap/envelope/)
 *   soap:Header
 *     LicenseInfo (HEADER_NAMESPACE) / RegisteredUser / UserID
 *   soap:Body
 *     GetMarketplaceServices (SERVICE_NAMESPACE) / UseCustomWSDL (true|false)
 * </pre>
 * with SOAPAction SERVICE_NAMESPACE + "/GetMarketplaceServices". The reply body is
 * GetMarketplaceServicesResponse / MarketPlaceServices / MarketPlaceService* each holding
 * ServiceName, WSDL and Description (SERVICE_NAMESPACE, matched by local name).
 * A SOAP Fault is thrown as an AxisFault carrying the faultstring; transport errors as a
 * RemoteException with the cause.
 */
public class SIMPSStub {
	/** System property holding the endpoint URL. */
	public static final String ENDPOINT_PROPERTY = "strikeiron.marketplace.url";
	/** Endpoint of the public service, used when the property is unset. */
	public static final String DEFAULT_ENDPOINT = "https://ws.strikeiron.com/Marketplace/SIMPS.asmx";
	/** Namespace of the body elements. */
	public static final String SERVICE_NAMESPACE = "http://www.strikeiron.com";
	/** Namespace of the LicenseInfo header. */
	public static final String HEADER_NAMESPACE = "http://ws.strikeiron.com";

	private static final String SOAP_NAMESPACE = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String SOAP_ACTION = SERVICE_NAMESPACE + "/GetMarketplaceServices";
	private static final int CONNECT_TIMEOUT = 30000;
	private static final int READ_TIMEOUT = 60000;

	private final URL endpoint;

	public SIMPSStub() throws AxisFault {
		String address = System.getProperty(ENDPOINT_PROPERTY);
		if (address == null || address.trim().length() == 0) {
			address = DEFAULT_ENDPOINT;
		}
		try {
			endpoint = new URL(address.trim());
		} catch (MalformedURLException e) {
			throw new AxisFault("Bad marketplace endpoint: " + address, e);
		}
		String protocol = endpoint.getProtocol();
		if (!"http".equals(protocol) && !"https".equals(protocol)) {
			throw new AxisFault("Marketplace endpoint is not http or https: " + address);
		}
	}

	/**
	 * Lists the marketplace services. The header gives the user id; a missing header or user id
	 * is sent as is and left to the service to refuse.
	 */
	public GetMarketplaceServicesResponse GetMarketplaceServices(GetMarketplaceServices request, LicenseInfoE header)
			throws RemoteException {
		boolean useCustomWSDL = request != null && request.getUseCustomWSDL();
		byte[] envelope = buildEnvelope(userIdOf(header), header != null && header.getLicenseInfo() != null, useCustomWSDL);

		int status;
		byte[] reply;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) endpoint.openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + SOAP_ACTION + "\"");
			connection.setFixedLengthStreamingMode(envelope.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(envelope);
			} finally {
				out.close();
			}
			status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			reply = in == null ? new byte[0] : readAll(in);
		} catch (IOException e) {
			throw new RemoteException("Cannot reach the marketplace service at " + endpoint, e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		// A fault is reported whatever the status; SOAP 1.1 sends it with HTTP 500
		Document document = null;
		Exception parseError = null;
		if (reply.length > 0) {
			try {
				document = parse(reply);
			} catch (Exception e) {
				parseError = e;
			}
		}
		Element body = document == null ? null : child(document.getDocumentElement(), "Body");
		Element fault = body == null ? null : child(body, "Fault");
		if (fault != null) {
			Element faultString = child(fault, "faultstring");
			String message = faultString != null ? faultString.getTextContent().trim() : fault.getTextContent().trim();
			throw new AxisFault(message.length() > 0 ? message : "SOAP fault without a faultstring");
		}
		if (status != HttpURLConnection.HTTP_OK) {
			throw new RemoteException("Marketplace service answered HTTP " + status);
		}
		if (document == null) {
			throw new RemoteException("Marketplace service sent an unreadable reply", parseError);
		}
		if (body == null || !"Envelope".equals(document.getDocumentElement().getLocalName())) {
			throw new RemoteException("Marketplace reply is not a SOAP envelope");
		}
		Element result = child(body, "GetMarketplaceServicesResponse");
		if (result == null) {
			throw new RemoteException("Marketplace reply has no GetMarketplaceServicesResponse");
		}
		return readResponse(result);
	}

	private static String userIdOf(LicenseInfoE header) {
		if (header == null) {
			return null;
		}
		LicenseInfo info = header.getLicenseInfo();
		if (info == null) {
			return null;
		}
		RegisteredUserE user = info.getRegisteredUser();
		return user == null ? null : user.getUserID();
	}

	private static byte[] buildEnvelope(String userId, boolean withHeader, boolean useCustomWSDL) throws AxisFault {
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		xml.append("<soap:Envelope xmlns:soap=\"").append(SOAP_NAMESPACE).append("\">\n");
		if (withHeader) {
			xml.append("<soap:Header>\n");
			xml.append("<LicenseInfo xmlns=\"").append(HEADER_NAMESPACE).append("\">");
			xml.append("<RegisteredUser><UserID>");
			if (userId != null) {
				xml.append(escape(userId));
			}
			xml.append("</UserID></RegisteredUser></LicenseInfo>\n");
			xml.append("</soap:Header>\n");
		}
		xml.append("<soap:Body>\n");
		xml.append("<GetMarketplaceServices xmlns=\"").append(SERVICE_NAMESPACE).append("\">");
		xml.append("<UseCustomWSDL>").append(useCustomWSDL).append("</UseCustomWSDL>");
		xml.append("</GetMarketplaceServices>\n");
		xml.append("</soap:Body>\n");
		xml.append("</soap:Envelope>\n");
		return xml.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String escape(String text) throws AxisFault {
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			default:
				// XML 1.0 has no way to carry other control characters
				if ((c < 0x20 && c != '\t' && c != '\n' && c != '\r') || c == 0xFFFE || c == 0xFFFF) {
					throw new AxisFault("User id holds a character XML cannot carry");
				}
				out.append(c);
			}
		}
		return out.toString();
	}

	private static GetMarketplaceServicesResponse readResponse(Element result) {
		List<MarketPlaceService> services = new ArrayList<MarketPlaceService>();
		// A missing list is read as an empty one
		Element list = child(result, "MarketPlaceServices");
		if (list != null) {
			for (Node node = list.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element && "MarketPlaceService".equals(node.getLocalName())) {
					Element element = (Element) node;
					MarketPlaceService service = new MarketPlaceService();
					service.setServiceName(text(element, "ServiceName"));
					service.setWSDL(text(element, "WSDL"));
					service.setDescription(text(element, "Description"));
					services.add(service);
				}
			}
		}
		ArrayOfMarketPlaceService array = new ArrayOfMarketPlaceService();
		array.setMarketPlaceService(services.toArray(new MarketPlaceService[services.size()]));
		GetMarketplaceServicesResponse response = new GetMarketplaceServicesResponse();
		response.setMarketPlaceServices(array);
		return response;
	}

	private static String text(Element parent, String localName) {
		Element element = child(parent, localName);
		return element == null ? null : element.getTextContent().trim();
	}

	// First child element with that local name, or null
	private static Element child(Element parent, String localName) {
		if (parent == null) {
			return null;
		}
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && localName.equals(node.getLocalName())) {
				return (Element) node;
			}
		}
		return null;
	}

	private static Document parse(byte[] data) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// No DTDs or external entities in a reply from the network
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// Errors are thrown, not printed
		builder.setErrorHandler(new DefaultHandler());
		return builder.parse(new ByteArrayInputStream(data));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
