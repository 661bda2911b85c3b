/*
 * Lets Apache HttpClient's SSLSocketFactory hand out sockets from a caller-supplied SSLContext.
 * The constructor keeps the context, and both overridden createSocket methods ask that context's
 * socket factory for each new socket, whether a plain unconnected one or one layered over an
 * existing connection.
 */
package com.draratro.snei.np.nativeclient.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * An https socket factory whose sockets come from the given SSLContext.
 */
public class CustomSSLSocketFactory extends SSLSocketFactory {

	private final SSLContext sslContext;

	public CustomSSLSocketFactory(SSLContext context) throws KeyManagementException,
			NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
		// The cast selects the superclass constructor that takes a KeyStore; the two overrides
		// below take their sockets from sslContext.
		super((KeyStore) null);
		this.sslContext = context;
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	/**
	 * Only these two overloads are redirected; any other socket creation in the superclass is not
	 * overridden here.
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException {
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
