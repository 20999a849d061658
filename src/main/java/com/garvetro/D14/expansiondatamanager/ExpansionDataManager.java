package com.garvetro.D14.expansiondatamanager;
import android.app.Activity;
// SKELETON: to be replaced
public class ExpansionDataManager {
	public ExpansionDataManager(Activity activity, IExpansionDeliverable deliverable) {}
	public boolean isPackageAlreadyInPlace() { return true; }
	public void placePackage() {}
}
