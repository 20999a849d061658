package com.garvetro.D14.expansiondatamanager;

import android.app.Activity;
import android.os.StatFs;
import android.util.Log;

import com.garvetro.D14.AppEnvironmentInfo;
import com.garvetro.D14.DuelsLoader;
import com.garvetro.D14.NativeFunctions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Passes the expansion (OBB) file at AppEnvironmentInfo.GetAppOBBPath() to native code, which
 * unpacks it into the data folder at AppEnvironmentInfo.GetObbDataDirectoryPath(). The file is
 * read in chunks on a worker thread and every step is reported to the IExpansionDeliverable.
 */
public class ExpansionDataManager
{
	private static final String TAG = "ExpansionDataManager";
	
	/**
	 * State codes passed to onDownloadStateChanged: the file could not be fetched (it is not on
	 * the device), and the data folder has no room for it.
	 */
	public static final int STATE_FAILED_FETCHING_URL = 16;
	public static final int STATE_FAILED_SDCARD_FULL = 17;
	
	private static final int CHUNK_SIZE = 64 * 1024;
	
	protected final Activity mActivity;
	protected final IExpansionDeliverable mDeliverable;
	
	public ExpansionDataManager(Activity activity, IExpansionDeliverable deliverable)
	{
		mActivity = activity;
		mDeliverable = deliverable;
	}
	
	/**
	 * True when native code already holds the whole content of the current OBB file.
	 */
	public boolean isPackageAlreadyInPlace()
	{
		return NativeFunctions.isObbFileAlreadyFlushed(AppEnvironmentInfo.GetAppOBBPath());
	}
	
	/**
	 * A missing file or a data folder without room for it is reported here, and nothing is
	 * passed on; the room failure also shows the NOT_ENOUGH_DISK_SPACE dialog. Otherwise a worker
	 * thread passes the file on and ends with onDeliverFinish.
	 */
	public void placePackage()
	{
		final String obbPath = AppEnvironmentInfo.GetAppOBBPath();
		final File obbFile = new File(obbPath);
		
		if (!obbFile.isFile())
		{
			Log.d(TAG, "no OBB file at " + obbPath);
			mDeliverable.onDownloadStateChanged(STATE_FAILED_FETCHING_URL);
			return;
		}
		
		final long fileSize = obbFile.length();
		
		if (getAvailableBytes(AppEnvironmentInfo.GetObbDataDirectoryPath()) < fileSize)
		{
			Log.d(TAG, "not enough space for " + fileSize + " bytes");
			mDeliverable.onDownloadStateChanged(STATE_FAILED_SDCARD_FULL);
			mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mActivity.showDialog(DuelsLoader.NOT_ENOUGH_DISK_SPACE);
				}
			});
			return;
		}
		
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				flush(obbPath, obbFile, (int) fileSize);
			}
		}, TAG).start();
	}
	
	/**
	 * Runs on the worker thread. A read error stops the delivery with the failed-fetch state and
	 * leaves the game paused.
	 */
	private void flush(String obbPath, File obbFile, int fileSize)
	{
		mDeliverable.onMaxRangeCalculated(fileSize);
		
		FileInputStream in = null;
		try
		{
			in = new FileInputStream(obbFile);
			NativeFunctions.openObbFile(obbPath);
			
			byte[] buffer = new byte[CHUNK_SIZE];
			int bytesRead;
			int total = 0;
			while ((bytesRead = in.read(buffer)) != -1)
			{
				NativeFunctions.flushData(buffer, bytesRead);
				total += bytesRead;
				mDeliverable.onProgressIncremented(bytesRead);
			}
			
			NativeFunctions.closeObbFile();
			mDeliverable.onProgress(total);
			mDeliverable.onDeliverFinish();
		}
		catch (IOException e)
		{
			Log.e(TAG, "reading " + obbPath + " failed", e);
			mDeliverable.onDownloadStateChanged(STATE_FAILED_FETCHING_URL);
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}
	
	private static long getAvailableBytes(String folder)
	{
		StatFs stat = new StatFs(folder);
		return (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
	}
}
