// Small stand-in written for this project; replaces an outside HTTP library that can't be had here.
// Request parameters; the app only passes an empty one.
package net.tsz.afinal.http;

public class AjaxParams {
}
