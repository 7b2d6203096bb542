/*
 * Carries a non-empty list of byte arrays as a message that can be built in code or parsed from
 * JSON. Both paths end in validate, so a built or parsed instance always holds at least one list
 * entry.
 */
package com.samsung.android.authfw.sdk.pass.message;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import helper.ParcelHelper;

import java.util.List;

public class LoadOcrResponse implements Message {
  private final List<byte[]> ocrDataList;

  public LoadOcrResponse(Builder builder) {
    this.ocrDataList = builder.ocrDataList;
  }

  public static LoadOcrResponse fromJson(String json) {
    try {
      // Gson fills the final field directly and skips the builder, so validate must run here. A
      // null parse result makes validate throw NullPointerException, which is caught below and
      // rethrown as IllegalArgumentException.
      LoadOcrResponse response = GsonHelper.fromJson(json, LoadOcrResponse.class);
      response.validate();
      return response;
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public static Builder newBuilder(List<byte[]> ocrDataList) {
    return new Builder(ocrDataList);
  }

  public List<byte[]> getOcrDataList() {
    return ocrDataList;
  }

  @Override
  public String toJson() {
    return GsonHelper.getGson().toJson(this);
  }

  @Override
  public void validate() {
    // Only the list itself is checked: it must be non-null with size of at least one, while its
    // entries may still be null or empty arrays.
    ParcelHelper.checkArgument("result : ocrDataList is invalid", ocrDataList != null && ocrDataList.size() > 0);
  }

  public static final class Builder implements Message.Builder {
    private final List<byte[]> ocrDataList;

    public Builder(List<byte[]> ocrDataList) {
      this.ocrDataList = ocrDataList;
    }

    @Override
    public LoadOcrResponse build() {
      LoadOcrResponse instance = new LoadOcrResponse(this);
      instance.validate();
      return instance;
    }
  }
}
