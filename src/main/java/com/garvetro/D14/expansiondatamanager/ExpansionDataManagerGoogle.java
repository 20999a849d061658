package com.garvetro.D14.expansiondatamanager;

import android.app.Activity;

/**
 * The Google Play build: the OBB file and its data live under Android/obb, as DuelsLoader records
 * in AppEnvironmentInfo.
 */
public class ExpansionDataManagerGoogle extends ExpansionDataManager
{
	public ExpansionDataManagerGoogle(Activity activity, IExpansionDeliverable deliverable)
	{
		super(activity, deliverable);
	}
}
