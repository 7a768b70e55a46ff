/* Stand-in for the ArcGIS Runtime SDK for Android 10.x: status changes of a map or a layer. */
package com.esri.android.map.event;

import java.io.Serializable;

public interface OnStatusChangedListener extends Serializable {
	enum STATUS {
		/**
		 * The SDK also has failure statuses such as INITIALIZATION_FAILED.
		 */
		INITIALIZED(0), LAYER_LOADED(1);

		private final int value;

		STATUS(int value) {
			this.value = value;
		}

		/** The status of that code, or null for a code it doesn't know. */
		public static STATUS fromInt(int value) {
			for (STATUS s : values()) {
				if (s.value == value)
					return s;
			}
			return null;
		}
	}

	void onStatusChanged(Object source, STATUS status);
}
