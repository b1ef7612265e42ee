package com.alravo.core.utils;

/**
 * Creates a value lazily, once per holder, with double-checked locking. get reads the volatile
 * field without a lock and, only when it is null, takes the lock, checks again and runs the
 * initializer from createInitializer.
 */
public abstract class LazyHolder<T> {
    public volatile T value;

    public abstract kotlin.jvm.functions.Function0<T> createInitializer();

    public final T get() {
        T t = (T) this.value;
        if (t == null) {
            synchronized (this) {
                t = (T) this.value;
                if (t == null) {
                    // A null result is stored as null, so the next get runs the initializer again.
                    t = (T) createInitializer().invoke();
                    this.value = t;
                }
            }
        }
        return (T) t;
    }
}
