/*
 * Lets code outside this receiver's injection path supply its DataManager directly.
 */
package asd.myschedule.utils.receiver;

import repository.DataManager;

public abstract class WakeLockReceiverInjector {

	public static void injectComponent(WakeLockReceiver target, DataManager component) {
		target.component = component;
	}

}
