package com.garvetro.D14.expansiondatamanager;
// SKELETON: to be replaced
public interface IExpansionDeliverable {
	void onMaxRangeCalculated(int maxNumOfBytes);
	void onProgressIncremented(int progressInBytes);
	void onProgress(int overallProgressInBytes);
	void onDeliverFinish();
	void onDownloadStateChanged(int newState);
}
