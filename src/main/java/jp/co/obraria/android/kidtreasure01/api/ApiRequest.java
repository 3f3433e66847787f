/*
 * Base for requests that post to a web API off the main thread and turn the reply into success or
 * failure. start stores the entities and launches a RequestTask. That task calls request, which
 * posts to path and passes the reply to handleResponse. handleResponse fills errorMessage and
 * routes to the subclass's handleSuccess or handleFailure. Their boolean reaches the
 * ResultListener on the main thread, and subclasses read the shared response and entities fields.
 */
package jp.co.obraria.android.kidtreasure01.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;

import jp.co.obraria.android.escape.base.WebApiBase;
import jp.co.obraria.android.kidtreasure01.AppUtils;
import jp.co.obraria.android.kidtreasure01.R;

import org.json.JSONObject;

abstract public class ApiRequest extends WebApiBase {
	protected String path = null;
	String errorMessage = null;
	String response = null;
	ResultListener callback = null;
	private AsyncTask task = null;
	ArrayList entities;
	Bundle extras = null;
	
	/**
	 * コンストラクタ
	 * @param context context
	 */
	public ApiRequest(Context context, String path) {
		super(context, context.getString(R.string.api_domain));
		this.path = path;
	}
	
	/**
	* スレッド処理があれば停止させる
	*/
	public void cancelTask() {
		// A cancelled AsyncTask skips onPostExecute, so cancelling here also keeps the callback
		// from firing.
		if (task != null) {
			if (!task.isCancelled()
					&& task.getStatus() != AsyncTask.Status.FINISHED) {
				task.cancel(true);
				task = null;
			}
		}
	}
	
	/**
	 * エラーメッセージをロード
	 * @param resId
	 */
	void loadErrorMessage(int resId) {
		errorMessage = context.getString(resId);
	}
	
	/**
	 * コールバックリスナを格納
	 * @param callback
	 */
	public void setCallback(ResultListener callback) {
		this.callback = callback;
	}
	
	/**
	 * リクエストを開始する
	 * <p>WEB APIのロードと各種処理をAync処理にて行う。
	 * @param entities
	 */
	public void start(ArrayList entities) {
		this.entities = entities;
		
		task = new RequestTask(this);
		// The thread pool executor lets several requests run at once instead of queueing on
		// AsyncTask's serial default.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});	
	}

	/**
	 * リクエストを実行する
	 * <p>
	 * このメソッドはAsyncTask内で呼び出される。
	 * @return
	 */
	boolean request() {
		response = post(path, entities);

		return handleResponse(response);
	}
	
	/**
	 * 処理完了後の処理
	 * <p>
	 * このメソッドはAsyncTask内で呼び出される。
	 * @param response サーバーからの返答
	 * @return true if success
	 */
	protected boolean handleResponse(String response) {
		JSONObject result = null;
		
		this.response = response;
		errorMessage = null;
		// A null or empty reply counts as a server error.
		if (response == null || response.length() == 0) {
			loadErrorMessage(R.string.err_server);
			return handleFailure();
		}
		AppUtils.debugLog(response);

		try {
			result = new JSONObject(response);

			// A reply without a status key is treated as success. A nonzero status, e.g.
			// {"status":1,"error_msg":"x"}, sets errorMessage to "x". If error_msg is missing,
			// getString throws and the catch below reports a JSON error instead.
			if (result.has("status") && result.getInt("status") != 0) {
				errorMessage = result.getString("error_msg");
				return handleFailure();
			}
		} catch (Exception e) {
			e.printStackTrace();
			loadErrorMessage(R.string.err_json);
			return handleFailure();
		}
		
		return handleSuccess();
	}
	
	/**
	 * 成功時の処理
	 * <p>
	 * このメソッドはAsyncTask内で呼び出される。
	 * @return true if success
	 */
	abstract protected boolean handleSuccess();
	
	/**
	 * 失敗時の処理
	 * <p>
	 * このメソッドはAsyncTask内で呼び出される。
	 * @return true if success
	 */
	abstract protected boolean handleFailure();
	
	/**
	 * エラーメッセージの値を返す
	 * @return errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
}
