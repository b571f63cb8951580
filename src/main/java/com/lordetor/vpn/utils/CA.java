/*
 * Turns the certificate text held in caString into an X509Certificate using the standard X.509
 * CertificateFactory. Callers must assign caString before calling getCA, and a parse failure
 * prints the stack trace and returns null.
 */
package com.lordetor.vpn.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class CA {

	/**
	 * certificate string
	 */
	public static String caString = "";

	/**
	 * 将证书string 转成 X509Certificate
	 * @return x509certificate
	 */
	public static X509Certificate getCA() {
		X509Certificate x509Certificate = null;
		try {
			CertificateFactory certificateFactory = CertificateFactory
					.getInstance("X.509");
			// getBytes uses the platform default charset; the X.509 factory accepts either DER
			// bytes or Base64 text between PEM BEGIN and END markers.
			InputStream stream = new ByteArrayInputStream(caString.getBytes());
			Certificate certificate = certificateFactory
					.generateCertificate(stream);
			x509Certificate = (X509Certificate) certificate;
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		return x509Certificate;
	}
	
}
