/*
 * Receives a single string result through onResult.
 */
package com.tallara.adtalos;

public interface StringCallback
{
	void onResult(String value);
}
