/*
 * Runs a started service that, on each start command, builds an UpdateVersion from the intent's
 * extras and asks it to check for a new version, and that stops itself when a "stopService"
 * broadcast arrives. Its own receiver is registered in onCreate. The UpdateVersion kept in uv
 * holds a second receiver, and both are unregistered either by the broadcast handler or by
 * onDestroy.
 */
package hz.dodo;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 *  启动该服务，注册广播，当发送stopService的广播让service 停掉，
 *  <br>   启动时根据传入的参数检查版本更新
 */
public class LaunchService extends  Service
{

	NotificationUtil nfu ;
	/**
	 * Replaced by each start command that carries an intent; read only to unregister its receiver.
	 */
	UpdateVersion uv;
	/**
	 * Return the communication channel to the service.   通信桥
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Logger.i("-- LaunchService onBind");
		// Returning null means clients cannot bind; the service works only through startService.
		return null;
	}
	
	@Override
	public void onCreate() {
		Logger.i("-- LaunchService onCreate");		
		// Registered on creation so the stop broadcast is heard for the service's whole life.
		IntentFilter it1 =new IntentFilter();
		it1.addAction("stopService");
		registerReceiver(receiver, it1);	
		
		
		super.onCreate();	
	}
	
	@Override
	public void onDestroy() {
		Logger.i("--- LaunchService onDestroy");
		// Stopped without the stopService broadcast: the receivers are still registered.
		try {
			if (uv != null) {
				unregisterReceiver(uv.receiver);
			}
			// If the broadcast handler already unregistered these, unregisterReceiver throws
			// IllegalArgumentException, which the catch logs.
			unregisterReceiver(receiver);
		} catch (Exception e) {
			Logger.e("launchservice onDestroy " + e.toString());
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent,int flags,int startId) {
		Logger.i("--- LaunchService onStart");
		// The default return value lets the system restart the service with a null intent, and
		// then no check is started.
		if(intent != null)
		{
			try {
				
				// Missing extras read as 0, so absent resource ids and sizes reach UpdateVersion
				// as 0. Only isAuto defaults to true.
				int fw = intent.getIntExtra("fw", 0);
				int fh = intent.getIntExtra("fh", 0);
				int icon = intent.getIntExtra("icon", 0);
				int pb = intent.getIntExtra("pb", 0);
				int progress_view = intent.getIntExtra("progress_view", 0);
				int tv_name = intent.getIntExtra("tv_name", 0);
				int tv_size = intent.getIntExtra("tv_size", 0);
				int NormalDialogStyle = intent.getIntExtra("NormalDialogStyle", 0);
				int tv_precent = intent.getIntExtra("tv_precent", 0);
				boolean isWifi = intent.getBooleanExtra("isWifi", false);
				boolean isAuto =intent.getBooleanExtra("isAuto", true);
				String channel = intent.getStringExtra("channel");
				uv = new UpdateVersion(LaunchService.this,  channel,fw,fh, isWifi,isAuto, icon, pb,progress_view,
						tv_name, tv_size,tv_precent, NormalDialogStyle);
				uv.toCheckVersion();	
			} catch (Exception e) {
				Logger.e("onStartCommand"+e.toString());
			}
			
		}	
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	
	 public BroadcastReceiver receiver =new 	BroadcastReceiver()
		{

			@Override
			public void onReceive(Context context, Intent intent)
			{				
				final String action =intent.getAction();
				try {
					if ("stopService".equals(action))
					{
						// stopSelf only schedules destruction, so unregistering continues here,
						// and onDestroy later tries again inside its own try.
						LaunchService.this.stopSelf();
						if(uv != null )
						{
							unregisterReceiver(uv.receiver);
							Logger.i("---unregisterReceiver");
						}
						unregisterReceiver(receiver);
						Logger.i("-- stopService---");
					}
						
				} 
				catch (Exception e)
				{
					Logger.e("launchservice: receiver _onReceive"+e.toString());
				}
			}
		};
	
    
}
