/*
 * Wraps an androidx `Pool` so that `acquire` falls back to a `Factory` when the backing pool is
 * empty, and `release` runs a `Resetter` before returning the object to the pool. For objects that
 * implement `Poolable`, it also switches the `released` flag on their `DefaultReleasable`: false
 * on acquire and true on release. `createPool` builds a `SynchronizedPool` of the given size with
 * the shared no-op resetter. `createListPool` builds a synchronized pool of `ArrayList`s that are
 * cleared on release. Both go through `wrapPool`.
 */
package app.pool;

import android.util.Log;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SynchronizedPool;

import app.pool.Releasable.DefaultReleasable;

import java.util.List;

/**
 * Helpers that wrap object pools with a factory that creates missing objects
 * and a resetter that runs when an object is returned.
 */
public final class FactoryPools {

    /**
     * Called only when the backing pool has nothing to hand out.
     */
    public interface Factory<T> {
        T create();
    }

    // Implemented by pooled objects that track whether they have been released
    public interface Poolable {
        Releasable getReleasable();
    }

    /**
     * Runs on every release, before the object is offered back to the backing pool.
     */
    public interface Resetter<T> {
        void reset(T t);
    }

    /**
     * Ignores its argument, so `createPool` can cast it to `Resetter<T>` for any `T` and share one
     * instance.
     */
    public static final Resetter<Object> noOpResetter = new Resetter<Object>() {
        @Override
        public void reset(Object o) {
            // we don't know how to reset
        }
    };

    public static final class FactoryPool<T>
            implements Pool<T> {
        
        public final Pool<T> pool;
        public final Factory<T> factory;
        public final Resetter<T> resetter;

        public FactoryPool(Pool<T> pool, Factory<T> factory,
                Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T result = pool.acquire();
            // An empty backing pool returns null, which is when a new object is created. The
            // verbose log calls `getClass()` on it, so the factory must not return null.
            if (result == null) {
                result = factory.create();
                if (Log.isLoggable(TAG, Log.VERBOSE)) {
                    Log.v(TAG, "Created new " + result.getClass());
                }
            }
            // Marks a recycled object as live again. The cast requires `getReleasable()` to return
            // a `DefaultReleasable`; any other `Releasable` throws `ClassCastException`.
            if (result instanceof Poolable) {
                ((DefaultReleasable) ((Poolable) result).getReleasable()).released = false;
            }
            return result;
        }

        @Override
        public boolean release(T t) {
            if (t instanceof Poolable) {
                // t must be an instance of FactoryPool#Poolable.
                DefaultReleasable releasable = (DefaultReleasable) ((Poolable) t)
                        .getReleasable();
                releasable.released = true;
            }
            // The reset runs even when the backing pool is full. In that case `pool.release`
            // returns false and the reset object is not kept.
            resetter.reset(t);
            return pool.release(t);
        }
    }

    public static <T extends Poolable> Pool<T> createPool(int size,
            Factory<T> factory) {
        // `SynchronizedPool` rejects a size of zero or less with `IllegalArgumentException`.
        Pool<T> pool = new SynchronizedPool<T>(size);
        return wrapPool(pool, factory, (Resetter<T>) (Resetter<?>) noOpResetter);
    }

    public static <T> Pool<List<T>> createListPool() {
        // Keeps at most 20 lists; further releases return false and those lists are dropped.
        Pool<List<T>> pool = new SynchronizedPool<List<T>>(20);
        Factory<List<T>> factory = new ListFactory<T>();
        Resetter<List<T>> resetter = new ListResetter<T>();
        return wrapPool(pool, factory, resetter);
    }

    public static <T> Pool<T> wrapPool(Pool<T> pool,
            Factory<T> factory, Resetter<T> resetter) {
        return new FactoryPool<T>(pool, factory, resetter);
    }

    /**
     * Creation logs appear only when verbose logging is enabled for this tag.
     */
    private static final String TAG = "FactoryPools";
}
