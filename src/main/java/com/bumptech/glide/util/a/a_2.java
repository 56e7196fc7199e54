package com.bumptech.glide.util.a;

import android.support.annotation.NonNull;
import android.support.v4.util.Pools;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides factory methods for creating commonly used type {@link Pools.Pool}s.
 */
public final class a_2 {

  /**
   * One shared resetter that does nothing, handed to every type through the unchecked cast in b();
   * the cast cannot fail in use because it never reads the object.
   */
  private static final d<Object> a = new d<Object>() {
    @Override
    public void a(@NonNull Object object) {
      // Do nothing.
    }
  };

  /**
   * Returns a basic, thread safe Pool that will create and re-use up to 20 Lists.
   *
   * @param <T> The type of List to pool.
   */
  @NonNull
  public static <T> Pools.Pool<List<T>> a() {
    // Default capacity of 20 lists.
    return a(20);
  }

  /**
   * Returns a basic, thread safe Pool that will create and re-use up to the given
   * number of Lists.
   *
   * @param size The number of Lists to keep in the pool.
   * @param <T> The type of List to pool.
   */
  @NonNull
  public static <T> Pools.Pool<List<T>> a(int size) {
    // Lists are cleared on release, so an acquired list always starts empty.
    return a(new Pools.SynchronizedPool<List<T>>(size),
        new a_3<List<T>>() {

      @NonNull
      @Override
      public List<T> b() {
        return new ArrayList<>();
      }
    },
    new d<List<T>>() {

      @Override
      public void a(@NonNull List<T> object) {
        object.clear();
      }
    });
  }

  /**
   * Returns a new non thread safe {@link Pools.Pool} that will notify items when they are stored in
   * and retrieved from the pool.
   *
   * @param size The maximum number of items to keep in the pool.
   * @param factory The factory to use to create new objects when the pool is empty.
   * @param <T> The type of {@link c_2} the pool will create.
   */
  @NonNull
  public static <T extends c_2> Pools.Pool<T> a(int size,
      @NonNull a_3<T> factory) {
    // SimplePool is not synchronized; use b() when several threads share the pool.
    return a(new Pools.SimplePool<T>(size), factory);
  }

  @NonNull
  private static <T extends c_2> Pools.Pool<T> a(
      @NonNull Pools.Pool<T> pool, @NonNull a_3<T> factory) {
    // Pooled c_2 items get the no-op resetter; only their verifier flag changes on acquire and
    // release.
    return a(pool, factory, a_2.<T>b());
  }

  @NonNull
  private static <T> Pools.Pool<T> a(@NonNull Pools.Pool<T> pool,
      @NonNull a_3<T> factory, @NonNull d<T> resetter) {
    return new b_2<>(pool, factory, resetter);
  }

  /**
   * Returns a new thread safe {@link Pools.Pool} that will notify items when they are stored in and
   * retrieved from the pool.
   *
   * @param size The maximum number of items to keep in the pool.
   * @param factory The factory to use to create new objects when the pool is empty.
   * @param <T> The type of {@link c_2} the pool will create.
   */
  @NonNull
  public static <T extends c_2> Pools.Pool<T> b(int size,
      @NonNull a_3<T> factory) {
    return a(new Pools.SynchronizedPool<T>(size), factory);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  private static <T> d<T> b() {
    return (d<T>) a;
  }

  /**
   * Objects that implement {@link c_2} are marked as in use or recycled through their verifier
   * when they are taken from or given back to the pool.
   */
  public interface c_2 {
    @NonNull
    com.bumptech.glide.util.a.c_2 c_();
  }

  /**
   * An interface used with {@link a_2#a(Pools.Pool, a_3, d)}
   * to reset objects before they are re-used.
   *
   * @param <T> The type to reset.
   */
  public interface d<T> {
    void a(@NonNull T object);
  }

  /**
   * An interface used with {@link Pools.Pool} implementations to allow the Pool to create more
   * objects if needed.
   *
   * @param <T> The type of object that will be created.
   */
  public interface a_3<T> {
    T b();
  }

  /**
   * Wraps a pool so that empty acquires fall back to the factory and every item passes through the
   * verifier and resetter.
   */
  private static final class b_2<T> implements Pools.Pool<T> {
    private final a_3<T> a;
    private final Pools.Pool<T> c;
    private final d<T> b;

    b_2(@NonNull Pools.Pool<T> pool, @NonNull a_3<T> factory,
        @NonNull d<T> resetter) {
      this.c = pool;
      this.a = factory;
      this.b = resetter;
    }

    @Override
    public T acquire() {
      // An empty pool yields null, which is replaced by a new object from the factory.
      T result = c.acquire();
      if (result == null) {
        result = a.b();
        // Logging happens only when verbose logging is enabled for the "FactoryPools" tag.
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      if (result instanceof c_2) {
        ((c_2) result).c_().a(false /*isRecycled*/);
      }
      return result;
    }

    @Override
    public boolean release(@NonNull T instance) {
      // The verifier flag and the reset come before the pool is asked, so an instance the full
      // pool turns away is still reset and marked recycled.
      if (instance instanceof c_2) {
        ((c_2) instance).c_().a(true /*isRecycled*/);
      }
      b.a(instance);

      // Returns false when the pool is already at capacity; the instance is then dropped.
      return c.release(instance);
    }
  }

}
