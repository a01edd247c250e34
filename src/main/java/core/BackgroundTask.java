package core;

import com.google.gson.JsonObject;

/**
 * A job that runs in its own thread with the parameters it was given.
 */
public class BackgroundTask extends Thread {

	/**
	 * This is a plain field with no locking: set it before start() so the thread is sure to see
	 * it.
	 */
	private JsonObject params;

	public JsonObject getParams() {
		return params;
	}

	public void setParams(JsonObject params) {
		this.params = params;
	}
}
