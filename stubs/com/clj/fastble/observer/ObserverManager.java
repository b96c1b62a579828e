// Stands in for the FastBle fork (com.clj.fastble) that the app calls: our own code, called members only.
package com.clj.fastble.observer;

import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

/** Observers told of connects and disconnects; the app notifies them itself from its callbacks. */
public class ObserverManager {
    private static final ObserverManager INSTANCE = new ObserverManager();
    private final List<Observer> observers = new ArrayList<>();

    public static ObserverManager getInstance() {
        return INSTANCE;
    }

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void deleteObserver(Observer observer) {
        observers.remove(observer);
    }

    // Each loop runs over a copy, so an observer may remove itself while it is told.
    public void notifyObserverConnected(BleDevice bleDevice) {
        for (Observer observer : new ArrayList<>(observers)) {
            observer.connected(bleDevice);
        }
    }

    public void notifyObserverDisconnected(BleDevice bleDevice) {
        for (Observer observer : new ArrayList<>(observers)) {
            observer.disConnected(bleDevice);
        }
    }
}
