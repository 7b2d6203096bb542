/*
 * Holds the arguments for the whitelist request and converts them to and from JSON through
 * GsonHelper. The timestamp is required, while the page and the background flag are optional.
 * Instances come either from newBuilder(...).build() or from fromJson, and both paths call
 * validate, which rejects a missing timestamp with IllegalArgumentException.
 */
package com.samsung.android.authfw.pass.net;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

public class WhiteListNetworkOperationArgs implements Message {

  /**
   * Boxed types let a key that is absent from the JSON stay null instead of taking a default.
   */
  private final Long timeStamp;
  private final Integer page;
  private final Boolean isBackground;

  WhiteListNetworkOperationArgs(WhiteListNetworkOperationArgs.Builder builder) {
    timeStamp = builder.timeStamp;
    page = builder.page;
    isBackground = builder.isBackground;
  }

  public static WhiteListNetworkOperationArgs fromJson(String json) {
    WhiteListNetworkOperationArgs args;
    try {
      args = GsonHelper.getGson().fromJson(json, WhiteListNetworkOperationArgs.class);
    } catch (JsonSyntaxException | NullPointerException | ClassCastException | JsonIOException e) {
      throw new IllegalArgumentException(e);
    }
    args.validate();
    return args;
  }

  /**
   * The builder always sets a page because an int cannot be null, so page is absent only in
   * objects read from JSON.
   */
  public static WhiteListNetworkOperationArgs.Builder newBuilder(
      long timeStamp, int page, boolean isBackground) {
    return new WhiteListNetworkOperationArgs.Builder(timeStamp, page, isBackground);
  }

  public Integer getPage() {
    return page;
  }

  public Long getTimeStamp() {
    return timeStamp;
  }

  public boolean isBackground() {
    // A null flag, for example one left out of the JSON, reads as false.
    return isBackground != null && isBackground;
  }

  @Override public String toJson() {
    return GsonHelper.toJson(this);
  }

  @Override public String toString() {
    return this.toJson();
  }

  @Override public void validate() {
    com.google.common.base.Preconditions.checkArgument(timeStamp != null, "timeStamp is invalid");
  }

  public static final class Builder implements Message.Builder {

    private final Long timeStamp;
    private Integer page;
    private boolean isBackground;

    private Builder(long timeStamp, int page, boolean isBackground) {
      this.timeStamp = timeStamp;
      this.page = page;
      this.isBackground = isBackground;
    }

    @Override public WhiteListNetworkOperationArgs build() {
      WhiteListNetworkOperationArgs args = new WhiteListNetworkOperationArgs(this);
      // The builder's timestamp comes from a primitive long, so validate never fails on this path.
      args.validate();
      return args;
    }
  }

}
