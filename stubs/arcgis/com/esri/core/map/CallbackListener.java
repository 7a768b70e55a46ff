/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: the answer of an asynchronous task. */
package com.esri.core.map;

public interface CallbackListener<T> {
	void onCallback(T result);

	void onError(Throwable e);
}
