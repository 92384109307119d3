/*
 * Supplies TLS sockets to an Apache HttpClient scheme. One SSLContext is built on first use and
 * shared by both createSocket methods. connectSocket takes a given or new socket, binds it locally
 * if asked, connects with the connection timeout from the HttpParams, then sets the read timeout
 * from them.
 */
package com.evrinix.yizhenvideo.core.util;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * https socket factory of FamilyDoctorHttpClient: TLS sockets whose server certificates are
 * checked by EasyX509TrustManager (the system trust store).
 */
public class EasySSLSocketFactory implements LayeredSocketFactory {

	private SSLContext sslContext;

	/**
	 * Synchronized so concurrent first calls build only one context; if init throws, sslContext
	 * stays null and the next call tries again.
	 */
	private synchronized SSLContext getSSLContext() throws IOException {
		if (sslContext == null) {
			try {
				SSLContext context = SSLContext.getInstance("TLS");
				// Null key managers mean no client certificate is offered; the null SecureRandom
				// lets the platform pick its default source.
				context.init(null, new TrustManager[] { new EasyX509TrustManager((KeyStore) null) }, null);
				sslContext = context;
			} catch (GeneralSecurityException e) {
				// Rethrown as IOException because every socket method here may only throw that.
				throw new IOException(e.getMessage());
			}
		}
		return sslContext;
	}

	@Override
	public Socket createSocket() throws IOException {
		return getSSLContext().getSocketFactory().createSocket();
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress,
			int localPort, HttpParams params) throws IOException {
		Socket socket = sock != null ? sock : createSocket();
		// A null localAddress with a port binds to the wildcard address, and a negative port
		// becomes 0, letting the system choose, e.g. localPort -1 binds to port 0.
		if (localAddress != null || localPort > 0) {
			socket.bind(new InetSocketAddress(localAddress, localPort < 0 ? 0 : localPort));
		}
		// A connection timeout of 0 in the params makes connect wait without limit; the same holds
		// for the read timeout below.
		socket.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
		socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		return socket;
	}

	@Override
	public boolean isSecure(Socket sock) {
		return true;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException {
		// Layered case: wraps an already connected plain socket in TLS; with autoClose true,
		// closing the TLS socket also closes the one beneath.
		return getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
