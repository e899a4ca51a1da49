/*
 * Wraps the platform's default SSLSocketFactory. Each createSocket variant passes the delegate's
 * socket through enableTls. Cipher suites come straight from the delegate.
 */
package com.tallara.adtalos;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The platform's factory with TLS 1.2 and 1.3 switched on, which older devices support but leave
 * off.
 */
final class TlsSocketFactory extends SSLSocketFactory
{
	/**
	 * Only these names are ever added; protocols already enabled stay enabled, older ones
	 * included.
	 */
	private static final List<String> PROTOCOLS = Arrays.asList("TLSv1.2", "TLSv1.3");
	private final SSLSocketFactory delegate = (SSLSocketFactory) SSLSocketFactory.getDefault();

	@Override
	public String[] getDefaultCipherSuites()
	{
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites()
	{
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
	{
		return enableTls(delegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException
	{
		return enableTls(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
	{
		return enableTls(delegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException
	{
		return enableTls(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
	{
		return enableTls(delegate.createSocket(address, port, localAddress, localPort));
	}

	private Socket enableTls(Socket socket)
	{
		// A socket that is not an SSLSocket is returned unchanged.
		if (socket instanceof SSLSocket)
		{
			SSLSocket ssl = (SSLSocket) socket;
			// Starts from the socket's own enabled list and appends the supported names from
			// PROTOCOLS that it lacks, e.g. enabled [TLSv1] with supported [TLSv1, TLSv1.1,
			// TLSv1.2] becomes [TLSv1, TLSv1.2]. A protocol the socket doesn't support is never
			// added, so setEnabledProtocols gets no unsupported name.
			List<String> enabled = new ArrayList<>(Arrays.asList(ssl.getEnabledProtocols()));
			for (String protocol : ssl.getSupportedProtocols())
			{
				if (PROTOCOLS.contains(protocol) && !enabled.contains(protocol))
				{
					enabled.add(protocol);
				}
			}
			ssl.setEnabledProtocols(enabled.toArray(new String[0]));
		}
		return socket;
	}
}
