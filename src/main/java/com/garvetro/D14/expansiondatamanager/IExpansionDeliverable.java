package com.garvetro.D14.expansiondatamanager;

/**
 * Receives the progress and the outcome of an expansion-data delivery. ExpansionDataManager may
 * call these from its worker thread, so an implementation that touches views posts to the UI thread.
 */
public interface IExpansionDeliverable
{
	/**
	 * Called once, before any data is passed on, with the size of the whole file.
	 */
	void onMaxRangeCalculated(int maxNumOfBytes);
	
	/**
	 * Called after each chunk with the number of bytes it added.
	 */
	void onProgressIncremented(int progressInBytes);
	
	/**
	 * Called with the absolute number of bytes delivered so far.
	 */
	void onProgress(int overallProgressInBytes);
	
	/**
	 * Called once the whole file has reached native code.
	 */
	void onDeliverFinish();
	
	/**
	 * Called with a delivery state code when delivery cannot go on.
	 */
	void onDownloadStateChanged(int newState);
}
