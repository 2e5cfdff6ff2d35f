/*
 * Registers a broadcast receiver as soon as it is constructed and forwards network connectivity
 * changes to a Callback. The filter also accepts screen on and off, but those actions reach
 * onReceive without triggering anything. The owner must call destory when done, because the
 * receiver stays registered with the activity until then.
 */
package com.lantatix.browser;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import hz.dodo.Logger;

public class Listener {
	Activity at;
	Callback callback; 
	public Listener(Activity at,Callback callback){
		this.at = at;
		this.callback = callback;
		register();
	}
	
	BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.i("Listener:" + intent.getAction());
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				if(callback!=null){
					callback.NetworkChange();
				}
			}
		}
	};
	
	public interface Callback{
		public void NetworkChange();
	}
	
	void destory(){
		unregister();
	}
	

	void unregister(){
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so this
		// must run only once per register.
		at.unregisterReceiver(br);
	}
	
	void register(){
		IntentFilter it1 = new IntentFilter();
		it1.setPriority(Integer.MAX_VALUE);
		it1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		it1.addAction(Intent.ACTION_SCREEN_OFF);
		it1.addAction(Intent.ACTION_SCREEN_ON);			
		at.registerReceiver(br, it1);
	}
	
	public static final int TYPE_SMS = 0;
	public static final int TYPE_TEL = 1;    
}
