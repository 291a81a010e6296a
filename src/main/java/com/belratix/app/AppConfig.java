/*
 * Holds the app's build-time flags and server, version and logging constants, and through init()
 * registers this app's model class, a dialog-grabbing activity and the CDN content version with
 * the shared base configuration.
 */
package com.belratix.app;

import android.os.Build;

import com.belratix.app.model.Catalog;
import com.belratix.base.ConfigManager;
import com.belratix.dolphin.AppConfigBase;

public class AppConfig extends AppConfigBase{

	public static final String LOG_TAG = "GameApp";

	public static final String MEMORY = "Memory";

    public static final boolean ARTIST_BUILD = false;
	
    public static final boolean MEM_USAGE_LOGGING = false;
    
	public static final String BASE_HOST = "app-server.example";
			
	public static final String CLIENT_VERSION = "1.5.6.7s53";
	
	public static final String CLIENT_CONTENT_CDN_VERSION = "1020";
	
	public static final String EMULATOR_UDID = "200142d4efd4c87b";

    public static final boolean IS_QA = false;

	public static final boolean DISABLE_OFFLINE_CACHE = false;
	
    public static final boolean ENABLE_TOAST = false; 
    
    public static final boolean INFO_LOGGING = false;
    
    public static final boolean API_LOGGING = false;
    
    public static final boolean INPUT_LOGGING = false;
    
    public static final boolean GL_LOGGING = false;
    
    public static final boolean TIME_LOGGING = false;
    
    public static final boolean C2DM_LOGGING = false;
    
    public static final boolean ACTION_LOGGING = false;
    
    public static final boolean MUSIC_LOGGING = false;
    
	public static final boolean IAP_LOGGING = false;
    
    public static final String OS_NAME = "Android";
    
    /**
     * Computed once, when the class is loaded, from the device's Android build info.
     */
    public static final String OS_VERSION = OS_VERSION();
    
    /**
     * Unlike the constants above, this and ENABLE_IAP are not final and can be changed at runtime.
     */
    public static String MARKET_SOURCE = "androidmarket";

    public static boolean ENABLE_IAP = true;

	public static void init()
	{
		// Runs the base initialisation first, then adds this app's entries to the shared maps and
		// config.
		AppConfigBase.init();
		nameClassMap.put("Catalog", Catalog.class);
		
		activitiesThatGrabDialogs.add("OrderSlotActivity");
        ConfigManager.instance().setValue("CLIENT_CONTENT_CDN_VERSION", CLIENT_CONTENT_CDN_VERSION);
	}

	private static String OS_VERSION()
	{
		// Gives the SDK level and release joined by an underscore, with the level written as "0"
		// below 10; for example SDK 19 with release "4.4" gives "19_4.4", and SDK 8 with release
		// "2.2" gives "0_2.2".
		return (Build.VERSION.SDK_INT<10?"0":""+Build.VERSION.SDK_INT)+"_"+Build.VERSION.RELEASE;
	}
}
