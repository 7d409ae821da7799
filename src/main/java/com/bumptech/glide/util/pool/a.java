package com.bumptech.glide.util.pool;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * Factory methods for pools that create missing instances on demand and reset instances when they
 * are released.
 */
public final class a {

	/** Creates a new instance when the pool has none left. */
	public interface d_2<T> {
        T a();
    }
	  
	/** Clears the state of an instance before it goes back into the pool. */
	public interface g_2<T> {
        void a(T o);
    }
	
	/** An object whose recycled state is tracked while it moves in and out of a pool. */
	public interface f_2 {
         StateVerifier h();
    }
	
	private static final g_2<Object> NO_OP_RESETTER =
            new g_2<Object>() {
                @Override
                public void a(Object o) {
                    // Do nothing.
                }
            };
	
	/**
     * Wraps a pool so that missing instances are created by the factory and released instances are
     * reset by the resetter.
     *
     * @param pool The pool to get instances from and return them to
     * @param factory Factory to produce a new instance if the pool has none available
     * @param resetter Resetter to clear the instance's state when it is released
     * @param <T> The type of object the pool will return
     */
    private static <T> Pools.Pool<T> b(final Pools.Pool<T> pool, final d_2<T> factory, final g_2<T> resetter) {
        return new e_2<T>(pool, factory, resetter);
    }

    private static <T extends f_2> Pools.Pool<T> a(
            Pools.Pool<T> pool, d_2<T> factory) {
        return b(pool, factory, c());
    }

    /**
     * Returns a Resetter that does absolutely nothing.
     *
     * @param <T> The type of the Resetter.
     */
    @SuppressWarnings("unchecked")
    private static <T> g_2<T> c() {
        return (g_2<T>) NO_OP_RESETTER;
    }

    public static <T extends f_2> Pools.Pool<T> d(
            int size, d_2<T> factory) {
        return a(new Pools.SynchronizedPool<T>(size), factory);
    }

    // List pool

    private static final int DEFAULT_POOL_SIZE = 20;

    /** Returns a pool of lists that are cleared when they are released. */
    public static <T> Pools.Pool<List<T>> e() {
        return f(DEFAULT_POOL_SIZE);
    }

    /** Returns a pool of the given size holding lists that are cleared when they are released. */
    public static <T> Pools.Pool<List<T>> f(int size) {
        return b(
                new Pools.SynchronizedPool<List<T>>(size),
                new d_2<List<T>>() {
                    @Override
                    public List<T> a() {
                        return new ArrayList<T>();
                    }
                },
                new g_2<List<T>>() {
                    @Override
                    public void a(List<T> list) {
                        list.clear();
                    }
                });
    }

    /**
     * An implementation of  Pools.Pool that adds Poolable object management
     * capabilities.
     */

    private static final class e_2<T> implements Pools.Pool<T> {
        private final g_2<T> resetter;
        private final Pools.Pool<T> pool;
        private final d_2<T> factory;

        e_2(Pools.Pool<T> pool, d_2<T> factory, g_2<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T result = pool.acquire();
            if (result == null) {
                result = factory.a();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    String test = "Created new " + result.getClass();
                }
            }
            if (result instanceof f_2) {
                ((f_2) result).h().setRecycled(false);
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            if (instance instanceof f_2) {
                ((f_2) instance).h().setRecycled(true);
            }
            resetter.a(instance);
            return pool.release(instance);
        }
    }
}
