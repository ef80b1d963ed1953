package net.torleza.flex;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;

public class FlexInstallService extends IntentService {

	private static String tag = Strings.tag();

	public FlexInstallService() {
		super("FlexInstallService");
	}

	public static String getTag(){
		return(tag);	
	}	
    @SuppressLint("CommitPrefEdits")
	@Override
	protected void onHandleIntent(Intent intent) {
		AlarmManager Alarm_M = (AlarmManager)getSystemService(ALARM_SERVICE);
        Intent Alarm_I = new Intent(this,FlexInstallReceiver.class);
        Alarm_I.setAction(FlexInstallReceiver.FLEXOFFERWALL_APPINSTALL_SERVICE);
        PendingIntent Alarm_P = PendingIntent.getBroadcast(getApplicationContext(), 0, Alarm_I, 0);
        long tf = 1000 * 10;
        Alarm_M.cancel(Alarm_P);
        if (Build.VERSION.SDK_INT >= 19) {
        	Alarm_M.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, (SystemClock.elapsedRealtime() + tf), Alarm_P);
        } else {
    		Alarm_M.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, (SystemClock.elapsedRealtime() + tf), Alarm_P);
        }
        
        new Thread(new InstallCheckTask(this)).start();
    }
    
    public static String getAutoCheck(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(Strings.prefsName(), 0);
		String autocheckData = prefs.getString(Strings.autoCheckKey(), "");
		return autocheckData;
	}
    
    public static String checkPackageInstalled(FlexInstallService flexinstallService, String mPackageName) {
    	return flexinstallService.isPackageInstalled(mPackageName);
    }
    
    private String isPackageInstalled(String mPackageName) {
    	PackageManager mPM = this.getPackageManager();
    	ApplicationInfo app = null;
    	try {
	    	app = mPM.getApplicationInfo(mPackageName, PackageManager.GET_META_DATA);
    	} catch (PackageManager.NameNotFoundException e) {
    		return Strings.no();
    	}
    	if (app != null) {
    		return Strings.yes();
    	} else {
    		return Strings.no();
    	}
    }
    
	/**
	 * Save preferences data
	 */
	public static String saveAutoCheck(Context context, String autocheckData) {
	    SharedPreferences prefs = context.getSharedPreferences(Strings.prefsName(), 0);
	    SharedPreferences.Editor prefsEditor = prefs.edit();
	    prefsEditor.putString(Strings.autoCheckKey(), autocheckData);
	    prefsEditor.commit();
	    
	    return(Strings.yes());
	}

}
