/*
 * Holds the app's storage paths, device ID and model, available memory and an app version in
 * public static fields, and hands each back through a static getter. Only reads happen here, so
 * the strings stay null and the memory 0 until something assigns them. The four path getters also
 * log the value they return under the "Duels" tag, so a path that was never set shows up as null
 * in the log.
 */
package com.garvetro.D14;

import android.util.Log;

public class AppEnvironmentInfo {

    public static String appInternalDataPath;
    public static String appExternalStoragePath;
    public static String appOBBDirectory;
    public static String appOBBDataDirectory;
    public static String deviceID, deviceModel;
    /**
     * Stays 0 until assigned, and GetAvailableMemory returns it unchanged.
     */
    public static long availableRAM ;
    /**
     * Defaults to 1, which is what GetAppVersion reports unless something overwrites it.
     */
    public static int app_version = 1;
 
    public static String GetAppInternalDataPath(){
        Log.d("Duels","(Java) AppEnvironmentInfo.GetAppInternalDataPath() ");
        // Logs the value before returning it, so an unset path appears in the log as null.
        Log.d("Duels","(Java) appInternalDataPath : "  + AppEnvironmentInfo.appInternalDataPath);
        return appInternalDataPath;
    }

    /**
     * Treats a null path and an empty path alike, both giving false, so a caller can check here
     * before using GetAppInternalDataPath.
     */
    public static boolean GetIsAppInternalDataPathAvailable() {
        boolean datapathavailable = true;
        if(appInternalDataPath == null || appInternalDataPath.isEmpty()) {
            datapathavailable = false;
        }
        return datapathavailable;
    }

    public static String GetExternalStoragePath() {
        Log.d("Duels", "(Java) AppEnvironmentInfo.GetExternalStoragePath() ");
        Log.d("Duels", "(Java) appExternalStoragePath : " + AppEnvironmentInfo.appExternalStoragePath);
        return appExternalStoragePath;
    }

    public static String GetAppOBBPath() {
        Log.d("Duels", "(Java) AppEnvironmentInfo.GetAppOBBPath() ");
        Log.d("Duels", "(Java) appOBBDirectory : " + AppEnvironmentInfo.appOBBDirectory);
        return appOBBDirectory;
    }

    public static String GetObbDataDirectoryPath() {
        Log.d("Duels", "(Java) AppEnvironmentInfo.GetObbDataDirectoryPath() ");
        Log.d("Duels", "(Java) appOBBDataDirectory : " + AppEnvironmentInfo.appOBBDataDirectory);
        return appOBBDataDirectory;
    }

    public static String GetDeviceID()
    {
        return deviceID;
    }

    public static String GetDeviceModel()
    {
        return deviceModel;
    }

    public static long GetAvailableMemory()
    {
        return availableRAM;
    }

    public static int GetAppVersion()
    {
        return app_version;
    }
}
