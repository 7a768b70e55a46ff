/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: a map layer, its visibility, handle and status. */
package com.esri.android.map;

import com.esri.android.map.event.OnStatusChangedListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public abstract class Layer {
	private static final ExecutorService SERVICE_EXECUTOR = Executors.newCachedThreadPool();
	private static final AtomicLong HANDLES = new AtomicLong();
	protected long nativeHandle;
	private boolean visible = true;
	private volatile boolean initialized;
	volatile MapView map;

	/**
	 * Unlike the SDK, initLater is ignored here, and the handle comes from a process-wide counter
	 * rather than a native object.
	 */
	protected Layer(boolean initLater) {
		nativeHandle = create();
	}

	protected long create() {
		return HANDLES.incrementAndGet();
	}

	public long getID() {
		return nativeHandle;
	}

	protected ExecutorService getServiceExecutor() {
		return SERVICE_EXECUTOR;
	}

	protected void changeStatus(OnStatusChangedListener.STATUS status) {
		if (status == OnStatusChangedListener.STATUS.INITIALIZED) {
			initialized = true;
			if (map != null)
				map.onLayerInitialized(this);
		}
	}

	public boolean isInitialized() {
		return initialized;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		if (map != null)
			map.refresh();
	}
}
