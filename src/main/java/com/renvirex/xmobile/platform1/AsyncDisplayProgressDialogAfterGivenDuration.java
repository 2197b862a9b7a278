/*
 * Reveals a progress bar only when a wait outlasts a given number of milliseconds, then keeps it
 * shown until the task is cancelled, which hides it again.
 */
package com.renvirex.xmobile.platform1;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

public class AsyncDisplayProgressDialogAfterGivenDuration extends AsyncTask<Integer, Void, Void>
{
	private ProgressBar progressBar;

	public AsyncDisplayProgressDialogAfterGivenDuration(ProgressBar p)
	{
		progressBar = p;
	}

	@Override
	protected Void doInBackground(Integer... duration)
	{
		try
		{
			Thread.sleep(duration[0]);
			publishProgress();
			// Sleeps indefinitely so the task ends only through cancellation, which leads to
			// onCancelled.
			Thread.sleep(Long.MAX_VALUE);
		}
		catch (InterruptedException e)
		{
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values)
	{
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCancelled()
	{
		progressBar.setVisibility(View.GONE);
	}
}
