package com.sec.android.fido.uaf.message.protocol;

import com.sec.android.fido.uaf.message.Message;

/**
 * A UAF protocol message (registration, authentication or deregistration request or response):
 * a Message that starts with an operation header.
 */
public interface ProtocolMessage extends Message {

    OperationHeader getOperationHeader();
}
