package com.tallara.adtalos;

/**
 * The SDK keeps some of its strings encoded so that a reader does not see them. This project
 * decodes none of them: decode hands its text back as given.
 */
final class StringDecoder
{
	static String decode(String text)
	{
		// Text comes back unchanged, null included.
		return text;
	}
}
