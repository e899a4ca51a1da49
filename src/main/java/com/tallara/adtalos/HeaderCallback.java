/*
 * Receives a single header as a name and value pair on each call.
 */
package com.tallara.adtalos;

public interface HeaderCallback
{
	void onHeader(String name, String value);
}
