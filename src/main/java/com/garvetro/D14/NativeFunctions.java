package com.garvetro.D14;

/**
 * Declarations of native methods, plus callbacks into native code for activity, purchase, social
 * and file events; each needs a matching symbol in the loaded native library.
 */
public class NativeFunctions
{
	/*
	 * Calls made from Java to tell the code what we want to do
	 */
	
	// return the public build define
	public static native int getPublicBuildDefine();

	// return the market define
	public static native int getMarketDefine();

	// return the facebook app id
	public static native String getFacebookAppId();
	
	// return a string from the localization system
	public static native String getLocalizedString(String key);

	// send keyboard text input
	public static native void sendKeyboardInput(String text);
	
	// input device/button events
	public static native void onButtonEvent(int button, boolean pressed);
	
	// Activity callbacks
	public static native void onKeyboardCanceled();
	/**
	 * Purchase callbacks pass either a product identifier, an error code or a JSON result string.
	 */
	public static native void onSkuRetrieved(String sku);
	public static native void onPurchaseAccepted(String sku);
	public static native void onPurchaseUnSuccesful(int purchaseError);
	public static native void onPurchaseSuccesful(String buyResultJSON);
	public static native void onPurchaseRestored(String restoreResultJSON);
	public static native void TwitterPostSuccessfull();
	public static native void FacebookPostSuccessfull();
	
	// should the game quit?
	public static native boolean shouldWeQuit();
	
	// pause/resume game thread
	public static native void pauseGameThread(boolean paused);

	// file io
	public static native boolean openObbFile(String filename);
	public static native boolean closeObbFile();
	
	/**
	 * Only the first dataSize bytes of buffer are passed on.
	 */
	public static native boolean flushData(byte[] buffer, int dataSize);
	public static native boolean isObbFileAlreadyFlushed(String fileName);

	// Activity pause/resume
	public static native void onAppToBackground();
	public static native void onAppToForeground();
	
}
