package com.dorneRa.Helper;

/**
 * The subject side of TaskCompleteObserver.
 */
public interface TaskCompleteListener {
    void registerObserver(TaskCompleteObserver obj);

    void removeObserver(TaskCompleteObserver obj);

    void notifyObserversOnDeviceFound(boolean status);

    void notifyObserversOnConnectionCall();
}
