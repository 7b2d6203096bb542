/*
 * Wraps one chunk byte array as a response message. Builder.build() and fromJson both call
 * validate before returning it, and toJson serializes it through the Gson from GsonHelper.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

public class DecryptChunkResponse implements Message {
  private final byte[] chunk;

  private DecryptChunkResponse(Builder builder) {
    this.chunk = builder.chunk;
  }

  public static DecryptChunkResponse fromJson(String json) {
    DecryptChunkResponse message;
    try {
      message = GsonHelper.fromJson(json, DecryptChunkResponse.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
      throw new IllegalArgumentException(e);
    }
    message.validate();
    return message;
  }

  public static Builder newBuilder(byte[] chunk) {
    return new Builder(chunk);
  }

  public byte[] getChunk() {
    return chunk;
  }

  @Override
  public String toJson() {
    return GsonHelper.getGson().toJson(this);
  }

  @Override
  public void validate() {
    // A chunk of length 0 is rejected like null; a single byte is enough to pass.
    final boolean isValid = (chunk != null) && (chunk.length > 0);
    ParcelHelper.checkArgument("chunk is invalid", isValid);
  }

  public static final class Builder implements Message.Builder {
    private final byte[] chunk;

    private Builder(byte[] chunk) {
      this.chunk = chunk;
    }

    @Override
    public DecryptChunkResponse build() {
      DecryptChunkResponse message = new DecryptChunkResponse(this);
      message.validate();
      return message;
    }
  }
}
