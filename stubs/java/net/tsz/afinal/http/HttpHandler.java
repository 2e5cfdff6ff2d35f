// Small stand-in written for this project; replaces an outside HTTP library that can't be had here.
// One running download: wraps the worker thread.
package net.tsz.afinal.http;

public class HttpHandler<T> {
	private final Thread worker;

	public HttpHandler(Thread worker)
	{
		this.worker = worker;
	}

	// the thread doing the download
	public Thread getThread()
	{
		return worker;
	}
}
