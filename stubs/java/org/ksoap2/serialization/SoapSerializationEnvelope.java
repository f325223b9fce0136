/*
 * Stand-in for ksoap2's SoapSerializationEnvelope (see org.ksoap2.SoapEnvelope): writes the
 * request as a SOAP 1.1 envelope and parses the response envelope, raising a SOAP fault as an
 * exception.
 */
package org.ksoap2.serialization;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;
	private SoapObject request;
	private Object response;

	public SoapSerializationEnvelope(int version) {
		// The version goes to this stub's SoapEnvelope, which ignores it, so toXml always writes
		// the SOAP 1.1 envelope; ksoap2 itself writes a 1.0, 1.1 or 1.2 envelope as the version
		// asks.
		super(version);
	}

	public void setOutputSoapObject(SoapObject request) {
		this.request = request;
	}

	public Object getResponse() {
		return response;
	}

	public byte[] toXml() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		sb.append("<n0:").append(request.name).append(" xmlns:n0=\"").append(request.namespace).append("\">");
		for (Map.Entry<String, Object> p : request.properties.entrySet()) {
			String tag = dotNet ? "n0:" + p.getKey() : p.getKey();
			sb.append('<').append(tag).append('>').append(escape(String.valueOf(p.getValue())))
					.append("</").append(tag).append('>');
		}
		sb.append("</n0:").append(request.name).append("></soap:Body></soap:Envelope>");
		try {
			return sb.toString().getBytes("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void parseResponse(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		Element body = (Element) doc.getElementsByTagNameNS(ENV, "Body").item(0);
		Element answer = firstElement(body);
		if (answer == null) {
			throw new IOException("empty SOAP body");
		}
		if ("Fault".equals(answer.getLocalName())) {
			throw new IOException("SOAP fault: " + answer.getTextContent().trim());
		}
		Element value = firstElement(answer);
		response = new SoapPrimitive(value == null ? "" : value.getTextContent());
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
