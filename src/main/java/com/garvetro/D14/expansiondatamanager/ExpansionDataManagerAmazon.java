package com.garvetro.D14.expansiondatamanager;
import android.app.Activity;
// SKELETON: to be replaced
public class ExpansionDataManagerAmazon extends ExpansionDataManager {
	public ExpansionDataManagerAmazon(Activity activity, IExpansionDeliverable deliverable) { super(activity, deliverable); }
}
