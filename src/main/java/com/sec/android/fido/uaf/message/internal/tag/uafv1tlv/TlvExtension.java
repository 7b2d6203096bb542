package com.sec.android.fido.uaf.message.internal.tag.uafv1tlv;

import com.sec.android.fido.uaf.message.internal.tag.Tlv;

/**
 * An extension TLV of the UAF v1 assertion: an id TLV followed by a data TLV. TlvExtensionCritical
 * and TlvExtensionNormal differ only in their tag.
 */
public abstract class TlvExtension extends Tlv {

    protected TlvExtension(short tag) {
        super(tag);
    }

    public abstract TlvExtensionData getTlvExtensionData();

    public abstract TlvExtensionId getTlvExtensionId();
}
