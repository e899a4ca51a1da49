package com.tallara.adtalos;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs a request through the interceptors in the order they were added, then through the last
 * chain it was given.
 */
final class InterceptorDispatcher
{
	/**
	 * Copy-on-write lets add run while requests are passing through.
	 */
	private final List<Interceptor> interceptors = new CopyOnWriteArrayList<>();
	private final InterceptorChain last;

	InterceptorDispatcher(InterceptorChain last)
	{
		this.last = last;
	}

	void add(Interceptor interceptor)
	{
		interceptors.add(interceptor);
	}

	InterceptorChain getChain()
	{
		// A snapshot: interceptors added during a request do not join that request's chain.
		return chainAt(new ArrayList<>(interceptors), 0);
	}

	private InterceptorChain chainAt(final List<Interceptor> list, final int index)
	{
		return new InterceptorChain()
		{
			@Override
			public HttpResponse proceed(HttpRequest request) throws IOException
			{
				// With no interceptors, the request goes straight to last.
				if (index >= list.size())
				{
					return last.proceed(request);
				}
				return list.get(index).intercept(request, chainAt(list, index + 1));
			}
		};
	}
}
