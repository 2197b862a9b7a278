/*
 * Routes a WebView's navigation, HTTP auth and page lifecycle events back into the hosting
 * XmobileActivity. Store, external and purchase URLs are handed to intents or the activity's
 * purchase flow, and other URLs are reloaded with login parameters added. Page start and finish
 * share the loadingIndicatorTaskRunning flag, so that only one delayed progress indicator task is
 * started until the page finishes. On finish, the navigation menu selection is updated, and on
 * shop pages localized prices from the billing service are injected with JavaScript.
 */
package com.renvirex.xmobile.platform1;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class XmobileWebViewClient extends WebViewClient 
{
	private XmobileActivity context;
	private ProgressBar progressBar;
	
	/**
	 * Pending indicator task started in onPageStarted and cancelled in onPageFinished; the flag
	 * below blocks starting another while it runs.
	 */
	private AsyncTask<Integer, Void, Void> loadingIndicatorTask;
	private boolean loadingIndicatorTaskRunning = false;

	
	public XmobileWebViewClient(XmobileActivity c) 
	{	
		context = c;
		progressBar = context.findViewById(R.id.loadingProgress);
	}
	
	@Override
	public void onReceivedHttpAuthRequest (WebView view, HttpAuthHandler handler, String host, String realm)
	{
		// Credentials are sent only when auth is configured and the challenging host equals the
		// configured server's host; every other challenge is cancelled.
		if (ServerConnection.authNeeded() && host.equals(Uri.parse(ServerConnection.serverUrl).getHost()))
			handler.proceed(ServerConnection.getAuthUser(), ServerConnection.getAuthPass());
		else
			handler.cancel();
	}	

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) 
	{	
		if (url != null)
		{
			
      if (url.startsWith("market://")) 
      {
    	  context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    	  return true;
      }
      
      if (url.startsWith("external://")) 
      {
		  String redirectorUrl = "https://redirector.example?url=" + Uri.encode(url.split("://", 2)[1]);
    	  context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectorUrl)));
    	  return true;
      }
	  
	  if (url.contains("payment/buyItem"))
	  {
		  // Takes the text after the first '=' of the query string, so .../payment/buyItem?id=p1
		  // yields p1.
		  String itemId = url.split("\\?")[1].split("=")[1];
		  Timber.i("Purchase item: %s", itemId);
		  context.launchPurchaseFlow(itemId);
		  return true;
	  }
	  
	  if (url.contains("payment/buyOffer"))
	  {
		  // Offer purchase URLs are consumed without loading anything.
		  return true;
	  }
	  
	  if (!url.contains("isBackButton"))
	  {
		  // Any navigation not marked as a back-button request resets the activity's back button
		  // counter to 1.
		  context.backButtonCounter = 1;
	  }
      
      // The WebView loads the rewritten URL itself, so true is returned to stop default handling;
      // a null URL is also consumed.
      view.loadUrl(context.addLoginParamatersToUrl(url));
		}
		return true;
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
	{
		super.onReceivedError(view, errorCode, description, failingUrl);
		view.clearView();
		context.showNotConnectedDialog();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) 
	{
		super.onPageStarted(view, url, favicon);

		// Normally the indicator appears after 500 ms; if the activity asked for immediate
		// display, a 0 ms delay is used and the request is cleared, so it covers one load only.
		if ( ( !loadingIndicatorTaskRunning ) && (context.showLoadingIndicatorWithoutDelayOnNextRequest == false) )
		{			
			loadingIndicatorTask = new AsyncDisplayProgressDialogAfterGivenDuration(progressBar).execute(500);
			loadingIndicatorTaskRunning = true;
		}
		else if ( !loadingIndicatorTaskRunning )
		{
			loadingIndicatorTask = new AsyncDisplayProgressDialogAfterGivenDuration(progressBar).execute(0);
			loadingIndicatorTaskRunning = true;
			context.showLoadingIndicatorWithoutDelayOnNextRequest = false;
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) 
	{							
		// Cleared before cancelling so the next onPageStarted can start a fresh task.
		loadingIndicatorTaskRunning = false;
		super.onPageFinished(view, url);


		if (loadingIndicatorTask != null)
			loadingIndicatorTask.cancel(true);

		if (url != null)
		{
			// Starts with the last menu index, then each 1-based item whose URL occurs in the page
			// URL overwrites it, so the last match wins.
			context.setSelectedMenuItemIndex(context.menu.getSize());
			for (int i = 1; i <= context.menu.getSize(); i++) 
			{			
				if (url.contains(context.menu.getItemAtIndex(i).getUrl())) 
				{
					context.setSelectedMenuItemIndex(i);
				}
			}
			context.updateNavigationMenu();
			
			// On the shop page, fill in the localized store prices via JavaScript
			if ( (url != null) && (url.contains("/shop")) && (context.inAppHelper.mService != null))
			{
				ArrayList<String> itemIds = new ArrayList<String>();
				itemIds.add("com.evilgrog.mobilestoneage.60premium");
				itemIds.add("com.evilgrog.mobilestoneage.140premium");
				itemIds.add("com.evilgrog.mobilestoneage.300premium");
				itemIds.add("com.evilgrog.mobilestoneage.800premium");
				itemIds.add("com.evilgrog.mobilestoneage.1700premium");
				itemIds.add("com.evilgrog.mobilestoneage.60premium_discounted_25");
				itemIds.add("com.evilgrog.mobilestoneage.140premium_discounted_25");
				itemIds.add("com.evilgrog.mobilestoneage.300premium_discounted_25");
				itemIds.add("com.evilgrog.mobilestoneage.800premium_discounted_25");
				itemIds.add("com.evilgrog.mobilestoneage.1700premium_discounted_25");
				itemIds.add("com.evilgrog.mobilestoneage.60premium_first_payer");
				
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", itemIds);
								
				try 
				{
					// Requests in-app item details with API version 3; each returned JSON entry's
					// price replaces the text of the element with id price-<productId>, when that
					// element exists.
					Bundle skuDetails = context.inAppHelper.mService.getSkuDetails(3, context.getPackageName(), "inapp", query);
					String jsStatement = "var node = '';";
					if (skuDetails != null) 
					{
						ArrayList<String> response = skuDetails.getStringArrayList("DETAILS_LIST");
						if  (response != null)
						{
							for (String thisResponse : response) 
							{
								JSONObject object = new JSONObject(thisResponse);
								jsStatement += "node = document.getElementById('price-" + object.getString("productId") + "'); "
											+ "if(node != null && node != '') { node.textContent = '" +  object.getString("price") + "';};";
							}			
						}
					}
					// Runs even with no details, executing only the empty declaration.
					view.loadUrl("javascript:(function() {"+ jsStatement +"})()");									
				}
				catch (RemoteException e) 
				{
					// Billing and JSON failures are only printed; the page keeps its served
					// prices.
					e.printStackTrace();
				}
				catch (JSONException e) 
				{
					e.printStackTrace();
				}			
			}

		}
	}

};
