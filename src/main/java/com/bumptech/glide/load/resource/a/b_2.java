/*
 * Holds one byte array, passed through h.a at construction, and serves it as a resource whose size
 * is its length and whose release does nothing.
 */
package com.bumptech.glide.load.resource.a;

import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.h;

/**
 * A {@link Resource} wrapping a byte array.
 */
public class b_2 implements Resource<byte[]> {

  private final byte[] a;

  public b_2(byte[] bytes) {
    this.a = h.a(bytes);
  }

  @NonNull
  public byte[] a() {
    return a;
  }

  @NonNull
  @Override
  public Class<byte[]> c() {
    return byte[].class;
  }

  @NonNull
  @Override
  public Object d() {
    // Returns the same array instance, with no copy.
    return a();
  }

  @Override
  public int e() {
    return a.length;
  }

  @Override
  public void f() {
    // No-op.
  }
}
