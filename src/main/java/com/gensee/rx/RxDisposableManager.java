/*
 * A process-wide holder of subscriptions. addDisposable collects them, ignoring null, and
 * clearDisposable disposes them all at once.
 */
package com.gensee.rx;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Keeps the RxBus subscriptions of a screen so they can be disposed together.
 */
public class RxDisposableManager {
    private static volatile RxDisposableManager ins;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static RxDisposableManager getIns() {
        if (ins == null) {
            synchronized (RxDisposableManager.class) {
                if (ins == null) {
                    ins = new RxDisposableManager();
                }
            }
        }
        return ins;
    }

    public void addDisposable(Disposable disposable) {
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    public void clearDisposable() {
        // Unlike dispose, clear leaves the composite open, so subscriptions added afterwards are
        // kept instead of being disposed immediately.
        disposables.clear();
    }
}
