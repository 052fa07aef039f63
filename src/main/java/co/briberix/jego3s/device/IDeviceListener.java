/*
 * Callbacks from IDevice: onChangedState receives STATE_* codes from construction, onReady and
 * onFailed, onReadCard relays card data, and onRequestActivity is asked by Create for the swipe
 * kind.
 */
package co.briberix.jego3s.device;

import android.app.Activity;

public interface IDeviceListener {
	void onChangedState(int state);
	void onReadCard(String carddata);
	Activity onRequestActivity();
}
