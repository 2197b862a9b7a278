/*
 * Builds the main screen: a row of labels made from the menu URLs, and a JavaScript-enabled
 * WebView that opens the server URL tagged with the device id. The WebView client receives this
 * activity and uses its public fields and helpers for purchases, the not-connected dialog and menu
 * highlighting. updateNavigationMenu relies on onCreate having added one label per menu item, in
 * menu order.
 */
package com.renvirex.xmobile.platform1;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;

public class XmobileActivity extends Activity
{
	public int backButtonCounter;
	public boolean showLoadingIndicatorWithoutDelayOnNextRequest;
	public NavigationMenu menu = new NavigationMenu("/home", "/shop", "/more");
	public IabHelper inAppHelper = new IabHelper();
	private int selectedMenuItemIndex;
	private ViewGroup navigationMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		navigationMenu = findViewById(R.id.navigationMenu);
		for (int i = 1; i <= menu.getSize(); i++)
		{
			TextView label = new TextView(this);
			// The label drops the leading slash, so "/shop" shows as "shop".
			label.setText(menu.getItemAtIndex(i).getUrl().substring(1));
			label.setPadding(20, 0, 20, 0);
			navigationMenu.addView(label);
		}
		WebView webView = findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new XmobileWebViewClient(this));
		webView.loadUrl(addLoginParamatersToUrl(ServerConnection.serverUrl));
	}

	public String addLoginParamatersToUrl(String url)
	{
		return url + (url.contains("?") ? "&" : "?") + "deviceId=" + Secure.getString(getContentResolver(), Secure.ANDROID_ID);
	}

	public void launchPurchaseFlow(String itemId)
	{
		inAppHelper.launchPurchaseFlow(this, itemId);
	}

	public void showNotConnectedDialog()
	{
		new AlertDialog.Builder(this).setMessage("No server connection.").setPositiveButton("OK", null).show();
	}

	public void setSelectedMenuItemIndex(int index)
	{
		selectedMenuItemIndex = index;
	}

	public void updateNavigationMenu()
	{
		// Child i-1 holds the label for one-based item i; the selected label is opaque and the
		// others are at 0.4 alpha, so index 0 dims them all.
		for (int i = 1; i <= menu.getSize(); i++)
			navigationMenu.getChildAt(i - 1).setAlpha(i == selectedMenuItemIndex ? 1 : 0.4f);
	}
}
