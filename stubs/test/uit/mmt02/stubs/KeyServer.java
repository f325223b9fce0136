/*
 * Stand-in for the SOAP key server (http://emailkeyws.example/emailkeyws/ws, namespace
 * http://mmt02.uit/), on the JDK's HTTP server at this machine's port 80 (stubs/hosts points the
 * name here). Every parameter and answer is encrypted with the app's sendingSecurity scheme; an
 * answer is Base64 of a key file's bytes, or "NULL". It keeps one symmetric key per
 * sender-and-recipients set and algorithm, and one RSA pair per user in KeyManager's file format
 * (modulus and exponent written with ObjectOutputStream).
 */
package uit.mmt02.stubs;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import javax.crypto.KeyGenerator;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import uit.mmt02.secutity.sendingSecurity;

public final class KeyServer {
	static final String NS = "http://mmt02.uit/";
	final HttpServer http;
	final sendingSecurity scheme = new sendingSecurity();
	final Map<String, byte[]> secretKeys = new HashMap<String, byte[]>();
	final Map<String, KeyPair> rsaPairs = new HashMap<String, KeyPair>();

	private KeyServer(HttpServer http) {
		this.http = http;
	}

	public static KeyServer start() throws IOException {
		KeyServer s = new KeyServer(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
		s.http.createContext("/emailkeyws/ws", s::handle);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	void handle(HttpExchange ex) throws IOException {
		byte[] answer;
		int status = 200;
		try {
			DocumentBuilderFactory xml = DocumentBuilderFactory.newInstance();
			xml.setNamespaceAware(true);
			Element op = firstChild((Element) xml.newDocumentBuilder()
					.parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()))
					.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0));
			Map<String, String> params = new HashMap<String, String>();
			for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					params.put(n.getLocalName(), scheme.Decrypt(n.getTextContent()));
				}
			}
			String result = scheme.Encrypt(answer(op.getLocalName(), params));
			answer = envelope("<n:" + op.getLocalName() + "Response xmlns:n=\"" + NS + "\"><return>" + result
					+ "</return></n:" + op.getLocalName() + "Response>");
		} catch (Exception e) {
			status = 500;
			answer = envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + e
					+ "</faultstring></soap:Fault>");
		}
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(status, answer.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(answer);
		}
	}

	synchronized String answer(String operation, Map<String, String> p) throws Exception {
		switch (operation) {
		case "getkeyStringEncrypt": {
			String id = keyId(p.get("nguoigui_nguoinhan"), p.get("loaimahoa"));
			if (!secretKeys.containsKey(id)) {
				secretKeys.put(id, newSecretKey(p.get("loaimahoa")));
			}
			return base64(secretKeys.get(id));
		}
		case "getkeyStringDecrypt": {
			byte[] key = secretKeys.get(keyId(p.get("nguoigui_nguoinhan"), p.get("loaimahoa")));
			return key == null ? "NULL" : base64(key);
		}
		case "getRSAKey": {
			KeyPair pair = pairOf(p.get("nguoigui").trim());
			return "RSApu".equalsIgnoreCase(p.get("loaiRSA")) ? publicFile(pair)
					: keyFile(((RSAPrivateKey) pair.getPrivate()).getModulus(),
							((RSAPrivateKey) pair.getPrivate()).getPrivateExponent());
		}
		case "getRSAKey_pu": {
			KeyPair pair = rsaPairs.get(p.get("nguoigui").trim());
			return pair == null ? "NULL" : publicFile(pair);
		}
		case "hello":
			return "Hello " + p.get("name");
		default:
			throw new IllegalArgumentException("no operation " + operation);
		}
	}

	/** The same set of addresses, in any order and spacing, and the algorithm. */
	static String keyId(String addresses, String algorithm) {
		return new TreeSet<String>(Arrays.asList(addresses.trim().split("\\s+"))) + " " + algorithm;
	}

	static byte[] newSecretKey(String algorithm) throws Exception {
		if ("AES".equalsIgnoreCase(algorithm)) {
			KeyGenerator g = KeyGenerator.getInstance("AES");
			g.init(128);
			return g.generateKey().getEncoded();
		}
		if ("DES".equalsIgnoreCase(algorithm)) {
			return KeyGenerator.getInstance("DES").generateKey().getEncoded();
		}
		if ("3DES".equalsIgnoreCase(algorithm)) {
			return KeyGenerator.getInstance("DESede").generateKey().getEncoded();
		}
		throw new IllegalArgumentException("no algorithm " + algorithm);
	}

	KeyPair pairOf(String user) throws Exception {
		if (!rsaPairs.containsKey(user)) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(2048);
			rsaPairs.put(user, g.generateKeyPair());
		}
		return rsaPairs.get(user);
	}

	static String publicFile(KeyPair pair) throws IOException {
		RSAPublicKey pu = (RSAPublicKey) pair.getPublic();
		return keyFile(pu.getModulus(), pu.getPublicExponent());
	}

	static String keyFile(BigInteger mod, BigInteger exp) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(mod);
			out.writeObject(exp);
		}
		return base64(bytes.toByteArray());
	}

	static String base64(byte[] b) {
		return Base64.encodeToString(b, Base64.NO_WRAP);
	}

	static byte[] envelope(String body) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	static Element firstChild(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}
}
