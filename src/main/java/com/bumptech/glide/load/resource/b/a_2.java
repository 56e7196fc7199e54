package com.bumptech.glide.load.resource.b;

import android.support.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.File;

/**
 * A {@link ResourceDecoder} that hands back the given {@link File} wrapped as a resource.
 */
public class a_2 implements ResourceDecoder<File, File> {

  @Override
  public boolean handles(@NonNull File source, @NonNull Options options) {
    // Every file is accepted whatever the options say.
    return true;
  }

  @Override
  public Resource<File> decode(@NonNull File source, int width, int height,
      @NonNull Options options) {
    // Width, height and options are not used; the source file is wrapped as it is.
    return new b_2(source);
  }

}
