/*
 * Carries a list of byte-array chunks as a response message. It is created by build() or fromJson,
 * both of which call validate, and is written out with toJson.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

import java.util.List;

public class DecryptChunkListResponse implements Message {
  private final List<byte[]> chunks;

  public DecryptChunkListResponse(Builder builder) {
    this.chunks = builder.chunks;
  }

  public static DecryptChunkListResponse fromJson(String json) {
    DecryptChunkListResponse message;
    try {
      message = GsonHelper.fromJson(json, DecryptChunkListResponse.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
      // Parse and read errors are converted to IllegalArgumentException with the cause attached.
      throw new IllegalArgumentException(e);
    }
    message.validate();
    return message;
  }

  public static Builder newBuilder(List<byte[]> chunks) {
    return new Builder(chunks);
  }

  public List<byte[]> getChunks() {
    return chunks;
  }

  @Override
  public String toJson() {
    return GsonHelper.getGson().toJson(this);
  }

  @Override
  public void validate() {
    // The list must be non-null with size at least 1. A list holding one zero-length array still
    // passes, since elements are not checked.
    final boolean isValid = (chunks != null) && (chunks.size() > 0);
    ParcelHelper.checkArgument("chunks is invalid", isValid);
  }

  public static final class Builder implements Message.Builder {
    private final List<byte[]> chunks;

    private Builder(List<byte[]> chunks) {
      this.chunks = chunks;
    }

    @Override
    public DecryptChunkListResponse build() {
      DecryptChunkListResponse message = new DecryptChunkListResponse(this);
      message.validate();
      return message;
    }
  }
}
