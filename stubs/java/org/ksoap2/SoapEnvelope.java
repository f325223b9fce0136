/*
 * Stand-in for the ksoap2 library (not served by any registry here): only the members the app
 * calls. A SOAP 1.1 envelope that writes its body object as XML and reads the first element of
 * the response body back as the answer.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public SoapEnvelope(int version) {
		// only SOAP 1.1 (VER11) is spoken
	}
}
