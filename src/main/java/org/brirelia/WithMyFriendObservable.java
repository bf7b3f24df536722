package org.brirelia;

import java.util.Observable;

/**
 * App-wide notice board: setValue announces a state (1007 open a profile, 1009 meetings changed,
 * 1010 open an event) to every registered Observer, who reads it back with getValue.
 */
public class WithMyFriendObservable extends Observable {

	private int value;
	private long userId;
	private boolean openTwitterwall;

	public void setValue(int state) {
		value = state;
		setChanged();
		notifyObservers(state);
	}

	public int getValue() {
		return value;
	}

	/**
	 * The profile to open for 1007; the event for 1010.
	 */
	public long getUserId() {
		return userId;
	}

	public boolean isOpenTwitterwall() {
		return openTwitterwall;
	}
}
