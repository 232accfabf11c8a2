/*
 * Eagerly created singleton; notifyObserver calls each registered Observer in add order, and one
 * added twice is called twice.
 */
package com.ixreno;

import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that passes an unexpected disconnect on to every registered Observer.
 */
public class ObserverManager {
	private static final ObserverManager instance = new ObserverManager();
	private final List<Observer> observers = new ArrayList<Observer>();

	public static ObserverManager getInstance() {
		return instance;
	}

	public void addObserver(Observer obj) {
		observers.add(obj);
	}

	public void deleteObserver(Observer obj) {
		observers.remove(obj);
	}

	public void notifyObserver(BleDevice bleDevice) {
		// An observer must not add or delete observers inside disConnected, because changing the
		// ArrayList during this loop throws ConcurrentModificationException.
		for (Observer o : observers) {
			o.disConnected(bleDevice);
		}
	}
}
