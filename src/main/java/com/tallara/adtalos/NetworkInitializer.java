package com.tallara.adtalos;

/**
 * Loads HttpClient on the calling (main) thread, so that its handler delivers to the main looper
 * and its TLS socket factory is installed before the first request.
 */
final class NetworkInitializer
{
	static void initialize()
	{
		// The call is only there to load HttpClient; its result is unused.
		HttpClient.getMainHandler();
	}
}
