/*
 * Runs an ApiRequest's request on a worker thread and hands its boolean result to the request's
 * callback on the main thread.
 */
package jp.co.obraria.android.kidtreasure01.api;

import android.os.AsyncTask;

class RequestTask extends AsyncTask<Void, Void, Boolean> {

	final ApiRequest owner;

	RequestTask(ApiRequest owner) {
		super();
		this.owner = owner;
	}

	protected Boolean runRequest(Void... args) {
		Boolean success;
		// Any exception thrown during the request is reported as failure rather than ending the
		// task.
		try {
			success = owner.request();
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}

		return success;
	}

	protected void deliverResult(Boolean success) {
		if (owner.callback != null)
		{
			owner.callback.onResult(success);
		}
	}

	@Override
	protected Boolean doInBackground(Void... args) {
		return runRequest(args);
	}

	@Override
	protected void onPostExecute(Boolean success) {
		deliverResult(success);
	}
}
