/*
 * Runs each time the install broadcast fires. It re-arms a wake-up alarm ten seconds ahead that
 * sends that same broadcast, then runs InstallCheckTask on a new thread, so checks repeat about
 * every ten seconds for as long as the alarm keeps being re-armed. Static helpers read and store
 * an auto-check string in private preferences and report whether a package is installed, using the
 * Strings yes and no values.
 */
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
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        Intent alarmIntent = new Intent(this,FlexInstallReceiver.class);
        alarmIntent.setAction(FlexInstallReceiver.FLEXOFFERWALL_APPINSTALL_SERVICE);
        // Request code 0 and flags 0 make this PendingIntent match the one from earlier runs, so
        // the cancel below removes any pending alarm and only one stays outstanding.
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, alarmIntent, 0);
        long delayMillis = 1000 * 10;
        alarmManager.cancel(alarmPendingIntent);
        // From KitKat on, set() may be deferred and batched, so setExact is used to keep the
        // ten-second delay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, (SystemClock.elapsedRealtime() + delayMillis), alarmPendingIntent);
        } else {
    		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, (SystemClock.elapsedRealtime() + delayMillis), alarmPendingIntent);
        }
        
        new Thread(new InstallCheckTask(this)).start();
    }
    
    public static String getAutoCheck(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(Strings.prefsName(), Context.MODE_PRIVATE);
		// Gives the empty string when nothing has been saved.
		return prefs.getString(Strings.autoCheckKey(), "");
	}
    
    /**
     * Static entry point that lets code holding the service instance reach the private check.
     */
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
	    SharedPreferences prefs = context.getSharedPreferences(Strings.prefsName(), Context.MODE_PRIVATE);
	    SharedPreferences.Editor prefsEditor = prefs.edit();
	    prefsEditor.putString(Strings.autoCheckKey(), autocheckData);
	    // commit writes synchronously before the method returns, and the returned yes value does
	    // not depend on commit's result.
	    prefsEditor.commit();
	    
	    return(Strings.yes());
	}

}
