package edu.bu.signstream.observer;

/**
 * The subject an {@link SSObserver} is told about.
 */
public class SSObservable
{
}
