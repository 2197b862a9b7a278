/*
 * Robolectric tests drive the activity's WebView client directly. They check the URLs it loads,
 * purchase and error handling, shop price injection, menu highlighting, HTTP auth and the delayed
 * loading indicator. Each test gets a fresh activity built by the field initializers, and loaded()
 * reads the shadow WebView's last loaded URL.
 */
package com.renvirex.xmobile.platform1;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.*;
import android.webkit.*;

import com.android.vending.billing.IabHelper;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class XmobileActivityTest
{
	XmobileActivity activity = Robolectric.setupActivity(XmobileActivity.class);
	WebView webView = activity.findViewById(R.id.webView);
	WebViewClient client = Shadows.shadowOf(webView).getWebViewClient();
	String seen;

	String loaded()
	{
		return Shadows.shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void startLinksAndLoadError()
	{
		assertTrue(loaded().startsWith("http://localhost:8080?deviceId="));
		client.shouldOverrideUrlLoading(webView, "/map?a");
		// The followed link must carry the device id and set backButtonCounter to 1.
		assertTrue(loaded().startsWith("/map?a&deviceId="));
		assertEquals(1, activity.backButtonCounter);
		// Swaps in a helper that records the item id, so the purchase URL can be checked without a
		// real purchase flow.
		activity.inAppHelper = new IabHelper()
		{
			@Override
			public boolean launchPurchaseFlow(Activity a, String itemId)
			{
				seen = itemId;
				return true;
			}
		};
		client.shouldOverrideUrlLoading(webView, "/payment/buyItem?item=p60");
		assertEquals("p60", seen);
		// A host lookup failure must raise the not-connected alert.
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "", "");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void shopPricesAndMenu()
	{
		// Feeds one product detail, p60 priced at 9, into the billing service's reply, which the
		// client must write into the shop page's price element.
		activity.inAppHelper.mService.productDetails.putStringArrayList("DETAILS_LIST", new ArrayList<>(Arrays.asList("{'productId':'p60','price':'9'}")));
		client.onPageFinished(webView, "/shop");
		assertTrue(loaded().matches(".*price-p60.*'9'.*"));
		ViewGroup menu = activity.findViewById(R.id.navigationMenu);
		// Finishing /shop must make the second menu label more opaque than the first.
		assertTrue(menu.getChildAt(1).getAlpha() > menu.getChildAt(0).getAlpha());
	}

	@Test
	public void serverLogin()
	{
		ServerConnection.authUser = "user";
		ServerConnection.authPass = "pass";
		// The handler must receive exactly the credentials set above.
		client.onReceivedHttpAuthRequest(webView, new HttpAuthHandler()
		{
			@Override
			public void proceed(String user, String password)
			{
				seen = user + ":" + password;
			}
		}, "localhost", "");
		assertEquals("user:pass", seen);
	}

	void waitFor(int visibility) throws Exception
	{
		View progress = activity.findViewById(R.id.loadingProgress);
		// Polls up to 99 times, 50 ms apart (about five seconds at most), idling the main looper
		// so the background task's UI callbacks can run.
		for (int i = 0; i < 99 && progress.getVisibility() != visibility; i++)
		{
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(visibility, progress.getVisibility());
	}

	@Test
	public void loadingIndicator() throws Exception
	{
		// Starting a page must show the progress bar after its delay, and finishing the page must
		// hide it.
		client.onPageStarted(webView, "", null);
		waitFor(View.VISIBLE);
		client.onPageFinished(webView, "");
		waitFor(View.GONE);
	}
}
