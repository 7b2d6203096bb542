package com.sec.android.fido.uaf.message.metadata.statement;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.sec.android.fido.uaf.message.Message;
import com.sec.android.fido.uaf.message.util.GsonHelper;
import com.sec.android.fido.uaf.message.util.TypeValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * The PNG characteristics of a transaction confirmation display: the image header fields and an
 * optional palette.
 */
public class DisplayPngCharacteristicsDescriptor implements Message {
    private final Long width;
    private final Long height;
    private final Short bitDepth;
    private final Short colorType;
    private final Short compression;
    private final Short filter;
    private final Short interlace;
    private final List<RgbPalletteEntry> plte;  // optional

    private DisplayPngCharacteristicsDescriptor(Builder builder) {
        width = builder.width;
        height = builder.height;
        bitDepth = builder.bitDepth;
        colorType = builder.colorType;
        compression = builder.compression;
        filter = builder.filter;
        interlace = builder.interlace;
        plte = builder.plte;
    }

    public static Builder newBuilder(long width, long height, short bitDepth, short colorType, short compression,
                                     short filter, short interlace) {
        return new Builder(width, height, bitDepth, colorType, compression, filter, interlace);
    }

    public List<RgbPalletteEntry> getPlteList() {
        return plte == null ? null : ImmutableList.copyOf(plte);
    }

    @Override
    public String toJson() {
        return GsonHelper.toJson(this);
    }

    @Override
    public String toString() {
        return "DisplayPngCharacteristicsDescriptor{width=" + width + ", height=" + height + ", bitDepth=" + bitDepth
                + ", colorType=" + colorType + ", compression=" + compression + ", filter=" + filter
                + ", interlace=" + interlace + ", plte=" + plte + '}';
    }

    @Override
    public void validate() {
        Preconditions.checkState(width != null && TypeValidator.isUnsignedLong(width), "width is invalid");
        Preconditions.checkState(height != null && TypeValidator.isUnsignedLong(height), "height is invalid");
        Preconditions.checkState(bitDepth != null && TypeValidator.isOctet(bitDepth), "bitDepth is invalid");
        Preconditions.checkState(colorType != null && TypeValidator.isOctet(colorType), "colorType is invalid");
        Preconditions.checkState(compression != null && TypeValidator.isOctet(compression), "compression is invalid");
        Preconditions.checkState(filter != null && TypeValidator.isOctet(filter), "filter is invalid");
        Preconditions.checkState(interlace != null && TypeValidator.isOctet(interlace), "interlace is invalid");
        if (plte != null) {
            Preconditions.checkState(!plte.isEmpty(), "plte is EMPTY");
            for (RgbPalletteEntry entry : plte) {
                Preconditions.checkState(entry != null, "plte has NULL");
                entry.validate();
            }
        }
    }

    public static final class Builder implements Message.Builder {
        private final long width;
        private final long height;
        private final short bitDepth;
        private final short colorType;
        private final short compression;
        private final short filter;
        private final short interlace;
        private List<RgbPalletteEntry> plte;

        private Builder(long width, long height, short bitDepth, short colorType, short compression, short filter,
                        short interlace) {
            this.width = width;
            this.height = height;
            this.bitDepth = bitDepth;
            this.colorType = colorType;
            this.compression = compression;
            this.filter = filter;
            this.interlace = interlace;
        }

        public Builder setPlteList(List<RgbPalletteEntry> plte) {
            if (plte != null) {
                this.plte = new ArrayList<>(plte);
            }
            return this;
        }

        @Override
        public DisplayPngCharacteristicsDescriptor build() {
            DisplayPngCharacteristicsDescriptor descriptor = new DisplayPngCharacteristicsDescriptor(this);
            descriptor.validate();
            return descriptor;
        }
    }
}
