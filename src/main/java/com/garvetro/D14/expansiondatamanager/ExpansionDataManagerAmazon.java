package com.garvetro.D14.expansiondatamanager;

import android.app.Activity;

/**
 * The Amazon build: the OBB file and its data live under Android/data, as DuelsLoader records in
 * AppEnvironmentInfo.
 */
public class ExpansionDataManagerAmazon extends ExpansionDataManager
{
	public ExpansionDataManagerAmazon(Activity activity, IExpansionDeliverable deliverable)
	{
		super(activity, deliverable);
	}
}
