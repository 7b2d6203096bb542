package com.sec.android.fido.uaf.message.internal.tag;

import com.google.gson.Gson;
import com.sec.android.fido.uaf.message.internal.Message;

/**
 * This is the top-level abstract parent class of all TLVs (Tag-Length-Value).
 * The class contains member variables and methods common to all TLVs.
 * The child classes of this class implement the encode, decode and Builder functions for the TLVs.
 */
public abstract class Tlv extends Message {
  protected static final Gson gson = new Gson();

  /**
   * Fixed when the object is built and never changed afterwards.
   */
  private final short mTag;

  /** Each TLV child subclass must implement this. */
  public static abstract class Builder {
    public abstract Tlv build();
  }

  /**
   * Subclasses pass their own fixed tag. TlvDecoder checks this tag against the first two bytes of
   * the encoded input.
   */
  protected Tlv(short tag) {
    mTag = tag;
  }

  /** Encode the child subclass. */
  public abstract byte[] encode();

  public short getTag() {
    return mTag;
  }
}
