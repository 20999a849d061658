package com.garvetro.D14.expansiondatamanager;
import android.app.Activity;
// SKELETON: to be replaced
public class ExpansionDataManagerGoogle extends ExpansionDataManager {
	public ExpansionDataManagerGoogle(Activity activity, IExpansionDeliverable deliverable) { super(activity, deliverable); }
}
