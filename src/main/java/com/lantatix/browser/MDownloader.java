/*
 * Plain record of one download's state: handler, callback, file name, URL, progress, size and
 * notification.
 */
package com.lantatix.browser;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class MDownloader {
	int _id;
	AjaxCallBack<File> mAjaxCallBack;
	HttpHandler<File> mHandler;
	String fileName;
	String url;
	int state;
	float progress;
	long size;
	MNotification mNotification;
}
