/*
 * Hosts the native game inside a NativeActivity and bridges it to Android services. onCreate loads
 * the build settings (native defines, then a debug-only config file), builds the matching billing
 * wrapper and expansion-data manager, and records device and path details in AppEnvironmentInfo.
 * It then either shows a progress dialog while the data manager places the package, or unpauses
 * the native game thread at once. Native code later calls the native_* methods for Bluetooth,
 * publishing, keyboard, purchases and browsing, and many of these hop to the UI thread with
 * runOnUiThread. The static mInstance, kInappBillingServiceName and mDontKillApp are shared with
 * code outside the activity's lifecycle.
 */
package com.garvetro.D14;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NativeActivity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.garvetro.D14.expansiondatamanager.ExpansionDataManager;
import com.garvetro.D14.expansiondatamanager.ExpansionDataManagerAmazon;
import com.garvetro.D14.expansiondatamanager.ExpansionDataManagerGoogle;
import com.garvetro.D14.expansiondatamanager.IExpansionDeliverable;
import com.garvetro.D14.facebook.FacebookConnector;
import com.garvetro.D14.facebook.SessionEvents;
import com.garvetro.D14.inappbilling.IInappBillingWrapper;
import com.garvetro.D14.inappbilling.amazon.InappBillingWrapperAmazon;
import com.garvetro.D14.inappbilling.googleplay.Consts;
import com.garvetro.D14.inappbilling.googleplay.InappBillingWrapperGoogle;
import com.garvetro.D14.inappbilling.googleplay.Security;
import com.garvetro.D14.inappbilling.util.SkuDetails;
import com.garvetro.D14.twitter.PrepareRequestTokenActivity;
import com.garvetro.D14.twitter.TwitterUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

import org.fmod.FMODAudioDevice;

public class DuelsLoader extends NativeActivity 
							implements IExpansionDeliverable {
	static {
        // All three libraries load when the class is first initialized, before onCreate runs. The
        // NativeFunctions calls in onCreate therefore find their symbols, and a library that fails
        // to load throws UnsatisfiedLinkError before the activity starts.
        System.loadLibrary("fmodex");
		System.loadLibrary("fmodevent");
        System.loadLibrary("Duels");
        
    }	
	// Intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;
	/**
	 * Both request codes, and the purchase screen's InappBillingWrapperGoogle.REQUEST_PURCHASE, are
	 * matched in onActivityResult, and any other code falls through to the Facebook authorize
	 * callback. A new request code must get its own case there or it will reach Facebook.
	 */
	private static final int REQUEST_ENABLE_BT = 2;
	
	private static final String TAG = "DuelsLoader";
		
	/**
	 * This is the only permission passed to FacebookConnector in initFacebook.
	 */
	private static final String FACEBOOK_PERMISSION = "publish_stream";
	/**
	 * These keys index getPreferences(MODE_PRIVATE), the activity-scoped store, not the
	 * TWITTER_PREFERENCES_ID file that holds Twitter authentication.
	 */
	private static final String FACEBOOK_USER_NAME_KEY="facebook_user_name_key";
	private static final String TWITTER_USER_NAME_KEY="facebook_user_name_key";
	/**
	 * fillMissingData replaces every occurrence of this token with the stored user name of the
	 * target network.
	 */
	private static final String USER_NAME_WILDCARD  = "$USER_NAME$";
	
	/**
	 * This names the shared-preferences file that TwitterUtils reads to decide whether the user is
	 * authenticated and to send tweets. It is public so that other classes can open the same file.
	 */
	public static final String TWITTER_PREFERENCES_ID = "TWITTER_PREFS_ID";
	
	/**
	 * Native code passes these values as ordinals, and native_performPublish indexes values() with
	 * them directly. The order must therefore match the native side. COUNT is a sentinel with no
	 * case, so it falls to default and nothing is published.
	 */
	public enum ESocialNetworkName
	{
		E_SOCIAL_NETWORK_NAME_FACEBOOK,
		E_SOCIAL_NETWORK_NAME_TWITTER,
		E_SOCIAL_NETWORK_NAME_COUNT
	}
	
	/**
	 * setMarketDefinitionFromCDefines maps the native market define onto this enum by ordinal.
	 * COUNT is a sentinel: onCreate's switch has no case for it and creates no wrapper.
	 */
	public enum EInappBillingServiceName
	{
		E_INAPPBILLING_SERVICE_NAME_GOOGLE,
		E_INAPPBILLING_SERVICE_NAME_AMAZON,
		E_INAPPBILLING_SERVICE_NAME_COUNT
	}
	
	/**
	 * The Google default is overwritten by the native define and then, in debug builds, by the
	 * config file, all before onCreate's switch reads it.
	 */
	public static EInappBillingServiceName kInappBillingServiceName = EInappBillingServiceName.E_INAPPBILLING_SERVICE_NAME_GOOGLE;
	// please change this string with your base64 encoded RSA public key.
	public static String PUB_K = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	
	/**
	 * onCreateDialog handles these IDs. Only NOT_ENOUGH_DISK_SPACE attaches a dismiss listener
	 * that ends the process.
	 */
	public static final int DIALOG_CANNOT_CONNECT_ID = 1;
    public static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    public static final int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 3;
    public static final int NOT_ENOUGH_DISK_SPACE = 4;
    
    /**
     * The audio device is started in onStart and stopped in onStop, so sound output follows the
     * activity's visibility.
     */
    private FMODAudioDevice mFMODAudioDevice =
    		new FMODAudioDevice();
    
    private BluetoothAdapter mBluetoothAdapter;
    
    private ProgressDialog mProgressDialog;
	
	private BluetoothDevice mTestDevice;
	
	/**
	 * Each validity flag is set only by its setter and is never cleared afterwards.
	 */
	private boolean mFacebookUserNameValid;
	private boolean mTwitterUserNameValid;
	/**
	 * Set just before leaving for a login screen, so that the next onPause skips the quit check.
	 * That onPause clears it again, so it works once per set.
	 */
	private static boolean mDontKillApp = false;
	/**
	 * This is static and replaced on every onCreate, so each new activity instance discards the
	 * connection object of the one before.
	 */
	private static BluetoothConnection mBluetoothConnection;
	private String mFacebookUserName;
	private String mTwitterUserName;
	/**
	 * Set in onCreate; getInstance returns null before the first onCreate.
	 */
	private static DuelsLoader mInstance;
	private static String FACEBOOK_APPID ;
	private FacebookConnector mFacebookConnector;
	/**
	 * This is true by default, so release builds always run the delivery check. parseConfigFile
	 * clears it and sets it again only when a line contains obbFile.deliverObb.
	 */
	private boolean mFlushData = true;
	
	/**
	 * This expansion-data manager is chosen in onCreate. It reports back to this activity through
	 * the IExpansionDeliverable callbacks at the end of the class.
	 */
	ExpansionDataManager mExpansionDataManager;
	/**
	 * Set to true only by parseConfigFile, which runs only in debug builds.
	 */
	boolean mEnableFakeTransactions;
	
	/**
	 * The Handler is created with the activity, on the main thread, so a runnable posted from the
	 * tweet thread runs on the UI thread.
	 */
	private final Handler mTwitterHandler = new Handler();
	
	IInappBillingWrapper mInappBillingWrapper;
	
	public IInappBillingWrapper getInappBillingWrapper() 
	{
		return mInappBillingWrapper;
	}
	
	/**
	 * Returns the most recently created activity; native code and DataInputDialog reach the
	 * activity through it.
	 */
	public static DuelsLoader getInstance()
	{
		return mInstance;
	}
	
	public boolean isEnableFakeTransactions() {
		return mEnableFakeTransactions;
	}

	/**
	 * The three setContentView overrides only delegate to NativeActivity and add no behaviour.
	 */
	@Override
    public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		
		
	}
	
	@Override
    public void setContentView(View view) {
		super.setContentView(view);
		
		
	}
	
	@Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		
		
	}
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
     
        super.onCreate(savedInstanceState);
        
        // DEBUG is true when the native public-build define is 0. It gates config-file parsing
        // here and help-URL logging in createDialog.
        Consts.DEBUG = NativeFunctions.getPublicBuildDefine() == 0;
        
        mEnableFakeTransactions = false;
        
        // The native define is applied first so that parseConfigFile, in debug builds, can
        // override it.
        setMarketDefinitionFromCDefines();
        
        if (Consts.DEBUG)
        {
        	parseConfigFile();
        }
        
        // The key is set before any billing wrapper exists, so every wrapper is built after it is
        // in place.
        Security.setPublicKey(PUB_K);
        
        
        // Google keeps the data under Android/obb and Amazon under Android/data. For a package
        // com.x with versionCode 37 on Google, the file becomes
        // <external>/Android/obb/com.x/main.37.com.x.obb.
        String obbOrDataFolder = "obb";
        switch (kInappBillingServiceName)
        {
        
        	case E_INAPPBILLING_SERVICE_NAME_GOOGLE:
        		mInappBillingWrapper = new InappBillingWrapperGoogle(); 
        		mExpansionDataManager = new ExpansionDataManagerGoogle(this, this);
        		break;
        	case E_INAPPBILLING_SERVICE_NAME_AMAZON:
        		obbOrDataFolder = "data";
        		mInappBillingWrapper = new InappBillingWrapperAmazon(); 
        		mExpansionDataManager = new ExpansionDataManagerAmazon(this, this);
        		break;
        	default:           		
        		break;
        }
  
        
        
        // mInstance is assigned before initFacebook, the wrapper's onCreateActivity and the
        // dialogs, so callbacks fired from these already see it.
        mInstance = this;
        
        
        Log.d("Duels", "DuelsLoader.onCreate");
                
        ActivityManager.MemoryInfo meminfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(meminfo);
        
        Log.d("Duels", "Available memory : " + meminfo.availMem);
        
        // availableRAM is a single snapshot taken at startup; native_getAvailMem only logs and
        // does not refresh it.
        AppEnvironmentInfo.availableRAM = meminfo.availMem;
        
        File root = Environment.getExternalStorageDirectory();
        AppEnvironmentInfo.appOBBDataDirectory = root.toString() + "/Android/"+obbOrDataFolder+"/" + getPackageName() ;
         
        // "1" is kept when the package lookup throws; otherwise it becomes the versionCode, so the
        // OBB name tracks the installed version.
        String expansionVersion = "1";
        try 
        {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			int appVersion = pInfo.versionCode;
			expansionVersion = appVersion + "";
            AppEnvironmentInfo.app_version = appVersion;
        }
        catch (PackageManager.NameNotFoundException e) 
        {
			e.printStackTrace();
		}
        
        File expPath = new File(root.toString() + "/Android/"+obbOrDataFolder+"/" + getPackageName() +
        		"/main." + expansionVersion + "." + getPackageName() + ".obb");
        
        AppEnvironmentInfo.appOBBDirectory = expPath.getAbsolutePath();
        
        Log.d("bz_debug", "OBB: " + expPath.toString());
        
        
        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Log.d("Duels", "widthPixels : " + metrics.widthPixels);
        Log.d("Duels", "heightPixels : " + metrics.heightPixels);
        Log.d("Duels", "densityDpi : " + metrics.densityDpi);
        Log.d("Duels", "xdpi : " + metrics.xdpi);
        Log.d("Duels", "ydpi : " + metrics.ydpi);
        
        AppEnvironmentInfo.deviceModel = Build.MODEL;
        
        Log.d("Duels", "Device Model : " + AppEnvironmentInfo.deviceModel);
        
        // ANDROID_ID is read from the secure settings and stored for native use.
        AppEnvironmentInfo.deviceID = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
            
        AppEnvironmentInfo.appExternalStoragePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        Log.d("Duels", "external data path : " + AppEnvironmentInfo.appExternalStoragePath);
        
        AppEnvironmentInfo.appInternalDataPath = getFilesDir().getAbsolutePath();
        Log.d("Duels", "internal data path : " + AppEnvironmentInfo.appInternalDataPath);
        
        // Both init methods assign user-name fields that fillMissingData and the save methods read
        // later, so they must run before onPause can fire.
        initFacebook();
        initTwitter();
        
        // The wrapper receives the activity here, before native code can request a purchase.
        mInappBillingWrapper.onCreateActivity(this);
        
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A new connection is created on every onCreate and replaces the static one.
        mBluetoothConnection = new BluetoothConnection();
        
        
        Log.d(TAG, "onCreate mFlushData " + mFlushData);
        
        // When delivery applies and the package is missing, the game thread stays paused until
        // onDeliverFinish; in every other case it is unpaused right away.
        if(mFlushData)
        {
  
            if (!mExpansionDataManager.isPackageAlreadyInPlace()) 
            {
            	Log.d(TAG, "onCreate we try to flush the data into the data folder ");
            	
                // The progress dialog is created only on this branch. The progress callbacks and
                // onDeliverFinish use it, so they depend on placePackage having been started from
                // here.
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setMessage(this.getString(R.string.state_downloading));
                mProgressDialog.show();
                mExpansionDataManager.placePackage();
            	
            }
            else
            {
            	NativeFunctions.pauseGameThread(false);
            }
        }
        else
        {
        	NativeFunctions.pauseGameThread(false);
        }
        
		
		
    }
    
    /**
     * Reads the config file line by line, and later lines override earlier ones. For example,
     * "useMarket.Google enableFakeTransactions" selects Google and enables fake transactions, "###
     * useMarket.Amazon" is skipped, and "useMarket.X" reapplies the native define.
     */
    private void parseConfigFile()
    {
    	// Clearing the flag first means a debug build with no config file, or no
    	// obbFile.deliverObb line, skips delivery and unpauses the game at once.
    	mFlushData = false;
    	
        File configFile = new File( Environment.getExternalStorageDirectory() + "/config.txt");
    	
        if (!configFile.exists()) //use market definition as a fallback to old versions of config file
        {	        	
        	configFile = new File( Environment.getExternalStorageDirectory() + "/MarketDefinition.txt");
        }
        
        // When neither file exists, the native market and the cleared mFlushData stay in effect.
        if (configFile.exists())
        {
 
 
            try {
                BufferedReader buffreader = new BufferedReader(new FileReader(configFile));
                String strLine=null;

                while ((strLine = buffreader.readLine()) != null)
                {
                      System.out.println(strLine);
                      strLine = strLine.trim();
                      
                      
                      
                      // After trimming, only a line that starts with ### counts as a comment. A
                      // ### later in the line does not stop the rest from being parsed.
                      int commentPosition = strLine.indexOf("###");
                      if (commentPosition == 0)
                      {
                    	  // comment line, nothing to parse
                      }
                      else
                      {
                          // The branches are tested in order, so a line holding both useMarket and
                          // obbFile.deliverObb only takes the market branch.
                          if (strLine.contains("useMarket"))
                          {

                        	  int googlePosition = strLine.indexOf("useMarket.Google");
                              int amazonPosition = strLine.indexOf("useMarket.Amazon");
                              
                              if(googlePosition != -1)
                              {
                            	  kInappBillingServiceName  = EInappBillingServiceName.E_INAPPBILLING_SERVICE_NAME_GOOGLE;
                                  Log.d(TAG, "Initializing the market from the config file " + kInappBillingServiceName);
                            	  
                                  // On a useMarket line the fake-transactions flag is honoured
                                  // only with Google. A separate line containing it enables it for
                                  // any market.
                                  int fakeTransactionsPosition = strLine.indexOf("enableFakeTransactions");
                                  if(fakeTransactionsPosition != -1)
                                  {
                                      mEnableFakeTransactions = true;

                                  }
                              }
                              else  if(amazonPosition != -1)
                              {
                            	  kInappBillingServiceName  = EInappBillingServiceName.E_INAPPBILLING_SERVICE_NAME_AMAZON;
                                  Log.d(TAG, "Initializing the market from the config file " + kInappBillingServiceName);
                              }
                              else
                              {
                            	  setMarketDefinitionFromCDefines();
                              }
                          }
                          else  if (strLine.contains("obbFile.deliverObb"))
                          {
                        	  mFlushData = true;
                          }
                          else if (strLine.contains("enableFakeTransactions"))
                          {
                              mEnableFakeTransactions = true;
                          }
                      }
                }
                // The reader is closed only when the loop completes; an IOException skips this
                // close.
                buffreader.close();
                
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }	   	  	
        }
    
    }
    
    /**
     * A negative define keeps the current market and only logs. A define of 2 selects the COUNT
     * sentinel, and values()[marketDef] throws ArrayIndexOutOfBoundsException for 3 or more.
     */
    private void setMarketDefinitionFromCDefines()
    {
    	int  marketDef = NativeFunctions.getMarketDefine();
    	if(marketDef >=0)
    	{
            kInappBillingServiceName = EInappBillingServiceName.values()[marketDef];
            Log.d(TAG, "Initializing the market from C Define " + kInappBillingServiceName);
    	}
    	else
    	{
    		try {
				// The exception is thrown and caught on the spot only to print a stack trace; the
				// market is left unchanged.
				throw new Exception("Market id not valid!!!");
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }
	
	/**
	 * The app id must come from native code before the connector is built with it.
	 */
	private void initFacebook()
	{
		mFacebookUserName = new String();
		
		FACEBOOK_APPID = NativeFunctions.getFacebookAppId();
		
		mFacebookConnector = new FacebookConnector(FACEBOOK_APPID,this,getApplicationContext(),new String[] {FACEBOOK_PERMISSION});
		
		loadFacebookPreferences();
	}
	
	private void initTwitter()
	{
		mTwitterUserName = new String();
		 
		 loadTwitterPreferences();
	}
	
	/**
	 * Back releases are sent to native code as button 0 and reported as handled; all other keys go
	 * to NativeActivity.
	 */
	@Override
	 public boolean onKeyUp(int keyCode, KeyEvent event)
	 {
		boolean result = true;
		
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			NativeFunctions.onButtonEvent(0, false);
			break;	
		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}
		
		return result;
	 	
	 }
	 
	 //Button Events
	 public boolean onKeyDown (int keyCode, KeyEvent event)
	 {
		boolean result = true;

		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			NativeFunctions.onButtonEvent(0, true);
			break;	
        default:
            result = super.onKeyDown(keyCode, event);
            break;
	
		}

		return result;
	 }
	 
	 
	 /**
	  * Bluetooth and purchase-screen results are handled here, and every other request code is
	  * passed to the Facebook SDK's authorize callback.
	  */
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	 {
	        switch (requestCode) 
	        {
	        // Only RESULT_OK with a device address opens a client socket; a cancelled picker
	        // leaves the connection untouched.
	        case REQUEST_CONNECT_DEVICE:
	            // When BluetoothDeviceSelect returns with a device to connect
	            if (resultCode == Activity.RESULT_OK) 
	            {
	                // Get the device MAC address
	                String address = data.getExtras()
	                                     .getString(BluetoothDeviceSelect.EXTRA_DEVICE_ADDRESS);
	                // Get the BLuetoothDevice object
	                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
	                // Attempt to connect to the device
	                mBluetoothConnection.openClientSocket(device);
	            }
	            break;
	            
	        // The enable result is ignored; native code learns the state by polling
	        // native_bluetoothEnabled.
	        case REQUEST_ENABLE_BT:
	        	// When the request to enable Bluetooth returns
	            break;

	        // The Google Play purchase screen, started by the Google billing wrapper.
	        case InappBillingWrapperGoogle.REQUEST_PURCHASE:
	        	((InappBillingWrapperGoogle) mInappBillingWrapper).onPurchaseScreenResult(resultCode, data);
	            break;

			default:
				
				mFacebookConnector.getFacebook().authorizeCallback(requestCode, resultCode, data);
				
				break;
	        }
	    }
	 
	 
	@Override
	protected void onStart() 
	{
		super.onStart();	 
		mFMODAudioDevice.start();
	}

	
	/**
	 * Billing teardown and preference saving come before finish and System.exit, because the exit
	 * ends the process and nothing after it runs.
	 */
	private void killApplication()
	{
		Log.d(TAG,"killApplication");
		
		mInappBillingWrapper.onDestroyActivity();

		saveFacebookPreferences();
        saveTwitterPreferences();
	    
		this.finish();
		
		System.exit(0);
	}

	/**
	 * Preferences are reloaded before native code is told the app is in the foreground, so the
	 * user names are current when it resumes.
	 */
	protected void onResume()
	{
		super.onResume();
        
		loadFacebookPreferences();
		loadTwitterPreferences();
		updateLoginStatus();
		
		NativeFunctions.onAppToForeground();
		
	}


	@Override
	protected void onStop() 
	{
		super.onStop();
	    
		mFMODAudioDevice.stop();

	}
	
	
	 public void OpenBrowser(String url)
	 {
		 Uri uri = Uri.parse(url);
		 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		 startActivity(intent);
	 }
	 
	 
	 
	 /**
	  * Native code calls this from its own thread, and the activity start is posted to the UI
	  * thread.
	  */
	 public void native_openBrowserAtPage(final String url)
	 {
		 
		 runOnUiThread(new Runnable() 
	        {
	            public void run() {
	            	OpenBrowser(url);
	            }
	        }); 
		 
	 
	 }
	 
	 public void updateLoginStatus()
	 {
	 }

	 
	 
	 
	 /**
	  * 
	  * @param msg - the message to be sent
	  * @param socialNetwork - the social network to which the message will be published
	  * @param unlockTypeId - the unlock type id
	  * @param imageCaption - the message of the image
	  * @param imageUrl - the url of the image 
	  * @param title - the title of the post
	  * @param titleUrl - the url of the link
	  * @param description - the description of the link
	  */
	 public void native_performPublish(final String msg, final int socialNetwork, final int unlockTypeId,final String imageCaption, 
			 				final String imageUrl, final String title, final String titleUrl, final String description)
	 {
				
			// A negative value defaults to Facebook. An index of 2 (COUNT) publishes nothing, and
			// 3 or more throws from values().
			if(socialNetwork >= 0) //if parameter is provided for the social network
			{
				ESocialNetworkName socialNetworkEnum = ESocialNetworkName.values()[socialNetwork];
				
				switch(socialNetworkEnum)
				{
					case E_SOCIAL_NETWORK_NAME_FACEBOOK:
						performPublishOnFacebook(msg, unlockTypeId, imageCaption, imageUrl, title, titleUrl, description);
						break;
						
					case E_SOCIAL_NETWORK_NAME_TWITTER:
						performPublishOnTwitter(msg);
						break;
						
					default:
						break;
				}
			}
			else // if there isnt parameter provided for the social network we post on facebook
			{	 
				performPublishOnFacebook(msg, unlockTypeId, imageCaption, imageUrl, title, titleUrl, description);
			}
			
	 }
	 
	 
	 /**
	  * Native code decides whether leaving the foreground should end the process.
	  */
	 private boolean ShouldWeKillAppHere()
	 {
	  return NativeFunctions.shouldWeQuit();

	 }


	/**
	 * When the user is not authenticated, mDontKillApp is set so that leaving for
	 * PrepareRequestTokenActivity does not trigger the quit check. The text travels with the
	 * intent as the "tweet_msg" extra.
	 */
	private void performPublishOnTwitter(String msg)
	{
        SharedPreferences prefs = getSharedPreferences(TWITTER_PREFERENCES_ID, MODE_PRIVATE);
        if (TwitterUtils.isAuthenticated(prefs)) 
        {
            sendTweet(msg);
        } 
        else 
        {
        	mDontKillApp = true;
        	Intent i = new Intent(getApplicationContext(), PrepareRequestTokenActivity.class);
        	
        	i.putExtra("tweet_msg", msg);
        	startActivity(i);
        }
	}
	
	  /**
	   * Send the tweet on a background thread
	   *
	   */
	  private void sendTweet(final String msg){
	      // The network call runs off the UI thread. On success an empty runnable is posted back
	      // through mTwitterHandler, and failures are only printed.
	      Thread t = new Thread() {
	          public void run() {

	              try {
	                  TwitterUtils.sendTweet(getSharedPreferences(TWITTER_PREFERENCES_ID, MODE_PRIVATE),msg);
	                  mTwitterHandler.post(mUpdateTwitterNotification);
	              } catch (Exception ex) {
	        	  ex.printStackTrace();
	              }

	          }
	      };
	      t.start();   

	  }
		 
	
	/**
	 * The session check and login run on the UI thread. With no valid session, an auth listener is
	 * registered and posts the message once login succeeds; a failed login posts nothing.
	 */
	private void performPublishOnFacebook(final String msg, final int unlockTypeId, final String imageCaption, final String imageUrl, 
			 				final String title, final String titleUrl, final String description)
	{
		
		runOnUiThread(new Runnable() 
        {
            public void run() 
            {
            	if (mFacebookConnector.getFacebook().isSessionValid()) 
 			 	{
            		postMessageInThread(msg, unlockTypeId, imageCaption, imageUrl, title, titleUrl, description);			          
		        }
		        else 
		        {
		        	// This stops the quit check in the onPause caused by the login screen from
		        	// ending the process.
		        	mDontKillApp = true;
		        	
		        	SessionEvents.AuthListener listener = new SessionEvents.AuthListener()
		 			 {
						@Override
						public void onAuthSucceed() 
						{							
				           	postMessageInThread(msg, unlockTypeId, imageCaption, imageUrl, title, titleUrl, description);	
						}
						
						@Override
						public void onAuthFail(String error) {

						}
		        	 };
		        	 

		        	SessionEvents.addAuthListener(listener);
		        	 
		        	mFacebookConnector.login();
		        }
            }
        });
		
	}
	
	/**
	 * The session is checked again here because this also runs from the auth callback. Errors from
	 * posting are logged and not passed on.
	 */
	private void postMessageInThread(String msg, final int unlockTypeId, final String imageCaption, final String imageUrl, 
			 				final String title, final String titleUrl, final String description)
	{		
		if (mFacebookConnector.getFacebook().isSessionValid()) 
			{
		    	 
			     try 
			     {                 
			    	 mFacebookConnector.postMessageOnWall(msg, imageCaption, imageUrl,  title, titleUrl, description);
			     } 
			     catch (Exception ex) 
			     {
			    	 Log.e(TAG, "Error sending msg", ex);
			     }
		}
	}

	 /**
	  * Null input gives "". Otherwise the wildcard is replaced, so "Hi $USER_NAME$" with a
	  * Facebook name of Ann gives "Hi Ann". The COUNT value leaves the result as "".
	  */
	 public String fillMissingData(String msg, ESocialNetworkName socialNetwork)
	 {
		 String resultMessage;
		 
		 if(msg == null)
		 {			
			 Log.e(TAG, "fillMissingData msg is null!!! This means there is a bug in the message creation probably in c++");
			 resultMessage = "";
		 }
		 else
		 {
			resultMessage = new String();
						
			switch (socialNetwork)
			{
				case E_SOCIAL_NETWORK_NAME_FACEBOOK:
					resultMessage = msg.replace(USER_NAME_WILDCARD, mFacebookUserName);
					break;
					
				case E_SOCIAL_NETWORK_NAME_TWITTER:
					resultMessage = msg.replace(USER_NAME_WILDCARD, mTwitterUserName);
					break;
					
				default:
					break;
			}
		 }
		 
		 return resultMessage;
	 }
	 
	/**
	 * Native code is told first, then the names are saved. A set mDontKillApp skips the quit check
	 * once; otherwise native code may ask for the process to end.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		NativeFunctions.onAppToBackground();
		saveFacebookPreferences();
        saveTwitterPreferences();
        
        if(mDontKillApp)
        {
        	mDontKillApp = false;
        }
        else
        {
        	if(ShouldWeKillAppHere())
        		killApplication();
        }
	}
	
	@Override 
	public void onRestart() 
	{
	    super.onRestart();
	}
	   
	/**
	 * When the key is absent the name is "uninitialized", which fillMissingData would insert as it
	 * stands.
	 */
	private void loadFacebookPreferences()
	{
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		mFacebookUserName = preferences.getString(FACEBOOK_USER_NAME_KEY, "uninitialized");
	}
	
	private void loadTwitterPreferences()
	{
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		mTwitterUserName = preferences.getString(TWITTER_USER_NAME_KEY, "uninitialized");
	}
	
	
	private void saveFacebookPreferences()
	{
		mFacebookUserName = "lalalala";
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
	    editor.putString(FACEBOOK_USER_NAME_KEY,  mFacebookUserName);
	    editor.apply();
	}
	
	/**
	 * apply() writes asynchronously, so the save does not block onPause or onDestroy.
	 */
	private void saveTwitterPreferences()
	{
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
	    editor.putString(TWITTER_USER_NAME_KEY,  mTwitterUserName);
	    editor.apply();
	}
	
	/**
	 * This runs the same teardown as killApplication but leaves process exit to the system.
	 */
	@Override
    public void onDestroy()
	{
		mInappBillingWrapper.onDestroyActivity();
		
		saveFacebookPreferences();
        saveTwitterPreferences();
	    super.onDestroy();
	};
	 
	@Override 
	protected void onSaveInstanceState(Bundle outState) 
	{ 
	    super.onSaveInstanceState(outState); 
	} 
		
	   
	@Override
	public void onBackPressed()
	{
		return;
	}
   
	/**
	 * The setters mark a name valid, but onResume's loadFacebookPreferences and
	 * loadTwitterPreferences replace the name with the stored value.
	 */
	public void setFacebookUserName(String userName)
	{
		mFacebookUserNameValid = true;
		mFacebookUserName = userName;
	}
	
	public void setTwitterUserName(String userName)
	{
		mTwitterUserNameValid = true;
		mTwitterUserName = userName;
	}
	
	public boolean isFacebookUserNameValid()
	{
		return mFacebookUserNameValid;
	}
	
	public boolean isTwitterUserNameValid()
	{
		return mTwitterUserNameValid;
	}
	
// START BZ CALLS TO NATIVE
	public void native_clearFacebookCredentials()
	{
		// The logout is posted to the UI thread because native code calls this from its own
		// thread.
		runOnUiThread(new Runnable() 
        {
            public void run() 
            {
            	mFacebookConnector.logout();
            }
        });
	}
		
	/**
	 * The process ends at once, without the billing teardown and preference saving that
	 * killApplication performs.
	 */
	public void native_quitToDashboard() 
	{
		System.exit(0);
				Log.d(TAG, "quit_to_dasboard");
	}
	
	public void native_openBluetoothSocket() {
        mBluetoothConnection.openServerSocket();
    }
	
	/**
	 * The chosen device comes back through onActivityResult with REQUEST_CONNECT_DEVICE, which
	 * opens the client socket.
	 */
	public void native_connectToBluetoothSocket() {
		// Let the user pick one of the discovered Bt devices
		Intent serverIntent = new Intent(this, BluetoothDeviceSelect.class);
        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
    }

	public void native_stopAndCleanupBluetoothConnection() {
        mBluetoothConnection.stopAndCleanup();
    }
	
	public boolean native_checkBluetoothSupport() {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
	}
	
	public boolean native_bluetoothEnabled() {
		// The adapter is fetched again on each call; a null adapter means no Bluetooth support and
		// gives false.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            return false;
        }
        return mBluetoothAdapter.isEnabled();
	}
	
	public void native_startBluetooth() {
		// Returns silently with no adapter; otherwise it asks the user to enable Bluetooth, and
		// the result is never checked.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            return;
        }
		if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
	}
	
	public void native_enableBluetoothDiscovery() {
		// This uses the adapter last fetched into mBluetoothAdapter and asks for 300 seconds of
		// discoverability only when the device is not already discoverable.
		if (mBluetoothAdapter.getScanMode() !=
	            BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
	            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
	            final int BT_DISCOVERABLE_DURATION = 300;
	 			discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, BT_DISCOVERABLE_DURATION);
	            startActivity(discoverableIntent);
	        }
	}
	
	/**
	 * The four bundle methods form a receive queue: native code checks for a bundle, reads its
	 * data and sender, then clears it to move to the next one.
	 */
	public boolean native_bundlesAvailable() {
		return mBluetoothConnection.receiveBundle_bundlesAvailable();
	}
	
	public byte[] native_getBundleData() {
		return mBluetoothConnection.receiveBundle_data();
	}
	
	public String native_getBundleSender() {
		return mBluetoothConnection.receiveBundle_senderAddress();
	}
	
	public void native_clearLastBundle() {
		mBluetoothConnection.receiveBundle_clearLast();
	}
	
	public String native_getLocalBluetoothAddress() {
		return mBluetoothConnection.GetLocalBluetoothMACAddress();
	}
	
	public void native_sendBundle(byte[] pBytes) {
        mBluetoothConnection.sendMessage(pBytes);
	}
	
	public int native_getBluetoothStatus() {
		return mBluetoothConnection.getStatus();
	}
	public byte[] native_getBZSession() {
		return mBluetoothConnection.getBZSession();
		
	}
	
	public void hideVirtualKeyboard(IBinder windowToken){
	      ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE))
	      .hideSoftInputFromWindow(windowToken, 0);
	}
	
	public void native_clearTwitterCredentials() {
		// The OAuth token keys are removed from TWITTER_PREFERENCES_ID, where TwitterUtils reads
		// them, and commit() writes them synchronously before returning.
		final SharedPreferences prefs = getSharedPreferences(TWITTER_PREFERENCES_ID, MODE_PRIVATE);
	    final SharedPreferences.Editor edit = prefs.edit();
	    edit.remove("oauth_token");
	    edit.remove("oauth_token_secret");
	    edit.commit();
	}
	
	public void native_showVirtualKeyboard() {
		((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE))
	      .toggleSoftInput(InputMethodManager.SHOW_FORCED, 
	    	      InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	public void native_hideVirtualKeyboard() {
		// Hides the keyboard for the window that currently has focus.
		hideVirtualKeyboard(getCurrentFocus().getWindowToken());
	}


	public void native_showInputDialog(final int virtualKeyboardScreen)
	{
		
		runOnUiThread(new Runnable() 
        {
            public void run() 
            {
            	DataInputDialog inputDialog = new DataInputDialog(DuelsLoader.getInstance(), virtualKeyboardScreen);
            	
            	inputDialog.disableEnter(); 
            	
            	// The int is mapped to the enum by ordinal, and only profile entry makes the
            	// dialog modal.
            	if(DataInputDialog.VirtualKeyboardScreen.values()[virtualKeyboardScreen] == DataInputDialog.VirtualKeyboardScreen.VKB_PROFILE_ENTERING)
            	{
            		inputDialog.setModal(true);
            	}
            	
            	inputDialog.show();
            }
        });	    
	}
	
	/**
	 * Native code's entry point for purchases; the chosen billing wrapper handles the request.
	 */
	public void native_requestPurchaseItem(String itemSku, int intItemType)
	{
		requestPurchaseItem(itemSku, intItemType);
	}
	
	private void requestPurchaseItem(String itemSku, int intItemType)
	{
		mInappBillingWrapper.onPurchaseRequested(itemSku, intItemType);
	}
	
	/**
	 * Only logs the current free memory; it returns nothing and does not update
	 * AppEnvironmentInfo.
	 */
	public void native_getAvailMem()
	{
		ActivityManager.MemoryInfo meminfo = new ActivityManager.MemoryInfo();
	    ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    activityManager.getMemoryInfo(meminfo);
	    
	    Log.d("Duels", "Available memory : " + meminfo.availMem);
	  
	}
	
	@Override
    protected Dialog onCreateDialog(int id)
	{
        int stringId = R.string.cannot_connect_message;
        Dialog dlg=null;
        // An unknown id leaves dlg null, so no dialog is shown for it.
        switch (id)
        {
            case DIALOG_CANNOT_CONNECT_ID:
                dlg = createDialog(R.string.cannot_connect_title,
                        stringId);
                break;
            case DIALOG_BILLING_NOT_SUPPORTED_ID:
                stringId = R.string.billing_not_supported_message;
                
                dlg = createDialog(R.string.billing_not_supported_title,
                        stringId);
                
                break;
            case DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID:
                stringId = R.string.subscriptions_not_supported_message;
                
                dlg = createDialog(R.string.subscriptions_not_supported_title,
                        stringId);
                break;
            case NOT_ENOUGH_DISK_SPACE:
                stringId = R.string.not_enough_space_message;
                
            	dlg = createDialog(R.string.not_enough_space_message,
            			stringId); 
            	
            	// Dismissing the disk-space dialog ends the process through killApplication,
            	// because the game cannot run without its data.
            	dlg.setOnDismissListener(new DialogInterface.OnDismissListener()
            	{
					@Override
					public void onDismiss(DialogInterface dialog) 
					{
						killApplication();
					}
            	}); 
            	
            	break;
        }
        
        return dlg;
    }
    
    /**
     * OK only closes the dialog, while the learn-more button opens the localized help URL resolved
     * when the dialog is built.
     */
    private Dialog createDialog(int titleId, int messageId)
    {
        String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
        
        if (Consts.DEBUG)
        {
            Log.i(TAG, helpUrl);
        }
        
        final Uri helpUri = Uri.parse(helpUrl);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
                        startActivity(intent);
                    }
                });
        
        return builder.create();
    }
    
    /**
     * Only the placeholders present are replaced. With Locale fr_CA, "%lang%_%region%" becomes
     * "fr_ca".
     */
    private String replaceLanguageAndRegion(String str)
    {
        // Substitute language and or region if present in string
        if (str.contains("%lang%") || str.contains("%region%"))
        {
            Locale locale = Locale.getDefault();
            str = str.replace("%lang%", locale.getLanguage().toLowerCase());
            str = str.replace("%region%", locale.getCountry().toLowerCase());
        }
        
        return str;
    }
	
    public void native_forceRestorePurchases()
    {
    	mInappBillingWrapper.forceRestorePurchases();
    }
    
    /**
     * Returns the store price when billing is supported and details are cached; otherwise it
     * returns the localized "UI_LOADING" text so the UI has something to show.
     */
    public String native_getItemPrice(String itemSku)
    {
    	String result = null;
    	
    	if(mInappBillingWrapper.isBillingSupported())
    	{
    		SkuDetails skuDet = mInappBillingWrapper.getItemDetails(itemSku);
    		
    		if(skuDet != null)
    		{
    			result = skuDet.getPrice();
    		}
        	else
        	{
        		result = NativeFunctions.getLocalizedString("UI_LOADING");
        	}
    	}
    	else
    	{
    		result = NativeFunctions.getLocalizedString("UI_LOADING");
    	}
    	
    	return result;
    }

	@Override
	public void onMaxRangeCalculated(final int maxNumOfBytes) 
	{
		// The data manager may call from a worker thread, so all dialog updates are posted to the
		// UI thread.
		runOnUiThread(new Runnable()
		{	
			@Override
			public void run() 
			{
				mProgressDialog.setMax(maxNumOfBytes);			
                mProgressDialog.show();
			}
		});		
	}

	@Override
	public void onProgressIncremented(final int progressInBytes) 
	{
		// Progress here is added as a delta, while onProgress sets the absolute byte count.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				Log.d("DuelsLoader", "increaseProgressBy : " + progressInBytes);
				mProgressDialog.incrementProgressBy(progressInBytes);
				
			}
		});		
	}

	@Override
	public void onProgress(final int overallProgressInBytes) {
		
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				Log.d("DuelsLoader", "increaseProgressBy : " + overallProgressInBytes);
				mProgressDialog.setProgress(overallProgressInBytes);
			}
		});
		
	}

	@Override
	public void onDeliverFinish() 
	{
		// The game thread is unpaused first; the dismiss is then posted to the UI thread because the
		// dialog can only change there.
		NativeFunctions.pauseGameThread(false);
		
		runOnUiThread(new Runnable()
		{
			@Override
			public void run() 
			{
				mProgressDialog.dismiss();
			}
		});
	}
	
	public void native_openAppStoreAtAppPage()
	{
		mInappBillingWrapper.openAppStoreAtAppPage();
	}
	
	public boolean isNetworkConnected() 
	{
		  ConnectivityManager cm =
		      (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		  // getActiveNetworkInfo returns null when no network is active, which gives false.
		  NetworkInfo ni = cm.getActiveNetworkInfo();
		  
		  return (ni != null) 
					&&  (ni.isConnected());
	}
	
	/**
	 * These relays let publishing code report success to native code through the activity.
	 */
	public void FacebookPostSuccessfull()
	{
		NativeFunctions.FacebookPostSuccessfull();
	}
	
	public void TwitterPostSuccessfull()
	{
		NativeFunctions.TwitterPostSuccessfull();
	}
	
	public boolean native_isNetworkConnected()
	{
		return isNetworkConnected(); 
	}
	
	  // Posted on the UI thread after a tweet has been sent; nothing to update
	  final Runnable mUpdateTwitterNotification = new Runnable() 
	  {
	      public void run() 
	      {
	      }
	  };
	  
	  @Override
	    public void onDownloadStateChanged(final int newState) {
	        
	        // Delivery states arrive as ints and are shown on the UI thread: 17 shows the
	        // not-enough-space text, the listed codes show the network error text, and any other
	        // code leaves the message unchanged.
	        runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					switch (newState) 
			        {
			        case ExpansionDataManager.STATE_FAILED_SDCARD_FULL:
			        	
			        	mProgressDialog.setMessage(getString(R.string.not_enough_space_message));
			            break;
			        case 6:
			        case 10:
			        case 11:
			        case 12:
			        case 13:
			        case 15:
			        case ExpansionDataManager.STATE_FAILED_FETCHING_URL:
			        case 18:
			        	
			        	mProgressDialog.setMessage(getString(R.string.ERROR_IN_NETWORK_CONNECTION));
			            break;
			        default:
			        	
			        	break;
			        }
				}
			});
	    }
	
	

}
