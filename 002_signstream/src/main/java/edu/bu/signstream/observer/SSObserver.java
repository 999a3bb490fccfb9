package edu.bu.signstream.observer;

/**
 * Told when a subject it watches changes.
 */
public interface SSObserver
{
    /**
     * Receives the subject that changed and one extra argument from the notifier.
     */
    void update(SSObservable subj, Object o);
}
