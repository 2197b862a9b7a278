// Stand-in for the store's in-app billing helper, which can't be had here: it sells nothing.
package com.android.vending.billing;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;

public class IabHelper
{
	public Service mService = new Service();

	public static class Service
	{
		public Bundle productDetails = new Bundle();

		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle query) throws RemoteException
		{
			return productDetails;
		}
	}

	public boolean launchPurchaseFlow(Activity activity, String itemId)
	{
		return false;
	}
}
