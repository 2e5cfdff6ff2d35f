// Small stand-in written for this project; replaces an outside HTTP library that can't be had here.
// Callback for a finished download; called on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
	public abstract void onSuccess(T t);
}
