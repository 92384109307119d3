package com.evrinix.frame.net;

import java.util.List;
import java.util.Vector;

public class ObservableNetDataHelper<T> extends NetDataHelper  {

	/**
	 * The observers.
	 */

	protected List<NetDataListener<T>> observers = new Vector<NetDataListener<T>>();

	/**
	 * Registers the specified observer unless it is already registered.
	 */

	public void addObserver(NetDataListener<T> observer) {

		// Null observers are rejected up front, so notification never calls onUpdate on null.
		if (observer == null) {

			throw new NullPointerException("observer == null");

		}

		synchronized (this) {

			// The check and the add happen under one lock, so the same observer is never stored
			// twice.
			if (!observers.contains(observer))
				observers.add(observer);

		}

	}

	/**
	 * Gets the number of registered observers.
	 * 
	 * @return the number of registered observers.
	 */

	public int countObservers() {

		return observers.size();

	}

	/**
	 * Unregister the specified observer from the list of observers. Nothing
	 * will happen if the observer is not registered.
	 * 
	 * @param observer
	 * the observer to remove.
	 */

	public synchronized void deleteObserver(NetDataListener<T> observer) {

		observers.remove(observer);

	}

	/**
	 * Unregister all observers.
	 */

	public synchronized void deleteObservers() {

		observers.clear();

	}

	/**
	 * Pass on the notification to all observers.
	 */

	public void notifyObservers(Object data) {

		NetDataListener[] arrays = null;

		// Copies the list under the lock and calls observers outside it, so an observer may add or
		// remove observers during onUpdate.
		synchronized (this) {

			arrays = new NetDataListener[observers.size()];

			observers.toArray(arrays);
		}

		if (arrays != null) {

			for (NetDataListener<T> observer : arrays) {

				// Unchecked cast: a value of the wrong type is passed through and fails only where
				// the observer uses it.
				observer.onUpdate((T) data);

			}

		}

	}


}
