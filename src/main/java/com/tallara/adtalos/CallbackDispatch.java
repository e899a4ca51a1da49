/*
 * A Runnable that carries one response or error to the wrapped callback. MainThreadCallback posts
 * it to the main handler, which runs it.
 */
package com.tallara.adtalos;

// 사용자가 등록한 ResponseCallback을 UI 스레드에서 사용.
class CallbackDispatch implements Runnable
{
	final MainThreadCallback owner;
	final HttpResponse response;
	final Exception error;

	CallbackDispatch(MainThreadCallback owner, HttpResponse response, Exception error)
	{
		this.owner = owner;
		this.response = response;
		this.error = error;
	}

	@Override
	public void run()
	{
		owner.delegate.onResponse(response, error);
	}
}
