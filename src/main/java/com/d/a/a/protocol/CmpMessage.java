/*
 * Maps an integer request-type code to a concrete PKIMessage builder, each built around the same
 * RequestParams context. Callers obtain a builder from create and then call build or
 * buildFromParams to get the CMP message.
 */
package com.d.a.a.protocol;

import com.quaberex.client.core.cmp.PkiException;
import com.quaberex.client.core.cmp.RequestParams;
import com.d.a.a.protocol.message.CertMessage;
import com.d.a.a.protocol.message.ConfirmMessage;
import com.d.a.a.protocol.message.KeyGenMessage;
import com.d.a.a.protocol.message.KeyUpdateMessage;
import com.d.a.a.protocol.message.NonceMessage;
import com.d.a.a.protocol.message.RevocationSigner;
import org.bouncycastle.asn1.cmp.PKIMessage;

import java.util.Map;

public abstract class CmpMessage {
  private static CmpMessage instance = null;
  protected RequestParams context;

  public CmpMessage(RequestParams context) {
    this.context = context;
  }

  /**
   * Returns a new builder on each call; for example, reqType 9 yields a KeyUpdateMessage. Any code
   * other than 0, 7, 9, 11, 19 or 21 throws IllegalArgumentException.
   */
  public synchronized static CmpMessage create(int reqType, RequestParams context)
  {
    CmpMessage builder = null;
    switch (reqType) {
      case 0:
        builder = new KeyGenMessage(context);
        break;
      case 7:
        builder = new CertMessage(context);
        break;
      case 9:
        builder = new KeyUpdateMessage(context);
        break;
      case 11:
        builder = new RevocationSigner(context);
        break;
      case 19:
      	builder = new NonceMessage(context);
      	break;
      case 21:
      	builder = new ConfirmMessage(context);
      	break;
      default:
        throw new IllegalArgumentException("Illegal Message Type ,TYPE=" + reqType);
    }

    return builder;
  }

  /**
   * Passes a null map, so subclasses' buildFromParams must accept null params.
   */
  public PKIMessage build() throws PkiException
  {
    return buildFromParams(null);
  }
  public abstract PKIMessage buildFromParams(Map params) throws PkiException;
}
