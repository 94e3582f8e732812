/*
 * Receives the outcome of one HttpAsyncTask on the main thread.
 */
package com.fenlaria.quicksdk;

public interface HttpAsyncTaskListener {

	// success为false时result为null
	void onHttpFinish(boolean success, String result);
}
