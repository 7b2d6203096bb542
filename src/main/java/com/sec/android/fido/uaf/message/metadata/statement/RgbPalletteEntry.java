package com.sec.android.fido.uaf.message.metadata.statement;

import com.google.common.base.Preconditions;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;

/**
 * One palette entry of a PNG display: its red, green and blue values.
 */
public class RgbPalletteEntry implements Message {
    private final Short r;
    private final Short g;
    private final Short b;

    private RgbPalletteEntry(Builder builder) {
        r = builder.r;
        g = builder.g;
        b = builder.b;
    }

    public static Builder newBuilder(short r, short g, short b) {
        return new Builder(r, g, b);
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "RgbPalletteEntry{r=" + r + ", g=" + g + ", b=" + b + '}';
    }

    @Override
    public void validate() {
        Preconditions.checkState(r != null, "r is NULL");
        Preconditions.checkState(g != null, "g is NULL");
        Preconditions.checkState(b != null, "b is NULL");
    }

    public static final class Builder implements Message.Builder {
        private final short r;
        private final short g;
        private final short b;

        private Builder(short r, short g, short b) {
            this.r = r;
            this.g = g;
            this.b = b;
        }

        @Override
        public RgbPalletteEntry build() {
            RgbPalletteEntry entry = new RgbPalletteEntry(this);
            entry.validate();
            return entry;
        }
    }
}
