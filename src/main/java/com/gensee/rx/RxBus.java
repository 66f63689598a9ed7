/*
 * A process-wide singleton bus. post pushes an event to every current subscriber, and
 * toObserverable narrows the stream to one class. Subscribers see only events posted after they
 * subscribe.
 */
package com.gensee.rx;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Event bus over RxJava 2: post any object, subscribe by event class.
 */
public class RxBus {
    private static volatile RxBus instance;
    private final Subject<Object> bus;

    private RxBus() {
        // toSerialized lets post be called from several threads while the subject still delivers
        // one event at a time.
        bus = PublishSubject.create().toSerialized();
    }

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObserverable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
