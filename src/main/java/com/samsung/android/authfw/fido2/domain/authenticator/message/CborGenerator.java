/*
 * Base for types that serialize themselves to CBOR; it also holds the read helpers their parsers
 * share. toCbor opens a generator over an in-memory buffer, lets the subclass write one value
 * through addCbor, and returns the buffered bytes. Each write helper adds one key/value pair,
 * keyed by an integer through writeFieldId or by text through writeFieldName, and writes nothing
 * when the value is null. writeStartMap starts maps with a definite length, so a subclass must
 * pass it the same values it later hands to the helpers, keeping the declared count equal to the
 * pairs written.
 */
package com.samsung.android.authfw.fido2.domain.authenticator.message;

import com.fasterxml.jackson.core.Base64Variants;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.dataformat.cbor.CBORFactory;
import com.fasterxml.jackson.dataformat.cbor.CBORGenerator;
import com.fasterxml.jackson.dataformat.cbor.CBORParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class CborGenerator implements Cborable {
    public static final Companion Companion = new Companion(null);

    /**
     * Static forwards to the Companion, so Java code can call the read helpers without naming it.
     */
    public static final byte[] nextBinaryValue(CBORParser cborParser) throws IOException {
        return Companion.nextBinaryValue(cborParser);
    }

    public static final Double nextDoubleValue(CBORParser cborParser) throws IOException {
        return Companion.nextDoubleValue(cborParser);
    }

    public static final Number nextNumberValue(CBORParser cborParser) throws IOException {
        return Companion.nextNumberValue(cborParser);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Advances one token and reads it as bytes; a JsonParseException, such as from a
         * non-binary token, yields null, while other IOExceptions reach the caller.
         */
        public final byte[] nextBinaryValue(CBORParser cborParser) throws IOException {
            Intrinsics.checkNotNullParameter(cborParser, "cp");
            try {
                // The caller sits on the field name, so this step moves onto its value.
                cborParser.nextToken();
                return cborParser.getBinaryValue(Base64Variants.getDefaultVariant());
            } catch (JsonParseException e) {
                return null;
            }
        }

        /**
         * Same pattern for a numeric value read as a double; a JsonParseException again becomes
         * null.
         */
        public final Double nextDoubleValue(CBORParser cborParser) throws IOException {
            Intrinsics.checkNotNullParameter(cborParser, "cp");
            try {
                cborParser.nextToken();
                return Double.valueOf(cborParser.getDoubleValue());
            } catch (JsonParseException e) {
                return null;
            }
        }

        /**
         * Same pattern again, for an integer or floating value kept as the Number the parser
         * reads (Integer, Long, BigInteger, Double...).
         */
        public final Number nextNumberValue(CBORParser cborParser) throws IOException {
            Intrinsics.checkNotNullParameter(cborParser, "cp");
            try {
                // Some callers unbox the result, for example the signCounter read, so a null here
                // makes them throw.
                cborParser.nextToken();
                return cborParser.getNumberValue();
            } catch (JsonParseException e) {
                return null;
            }
        }
    }

    @Override // com.samsung.android.authfw.fido2.domain.authenticator.message.Cborable
    public byte[] toCbor() {
        // The bytes are read only after the try block, because closing the generator flushes its
        // buffered output into this stream.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The factory writes the self-describe tag (55799) first when WRITE_TYPE_HEADER is on.
        // The writer is closed on both paths, and a failure of addCbor propagates.
        try (CBORGenerator cborWriter = new CBORFactory().createGenerator(byteArrayOutputStream)) {
            addCbor(cborWriter);
        } catch (IOException e) {
            // toCbor declares no checked exceptions, so write failures reach callers as
            // UncheckedIOException.
            throw new UncheckedIOException(e);
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Must write exactly one complete CBOR value, usually a map, because writeCborableField and
     * writeCborableArrayField place that value right after a key or as a single array element.
     */
    public abstract void addCbor(CBORGenerator cborWriter) throws IOException;

    /**
     * Writes a definite-length array of list.size() byte strings; a null list writes nothing,
     * while an empty list still writes the key and an empty array.
     */
    public final void writeBinaryArrayField(CBORGenerator cborWriter, long fieldId, List<byte[]> list) throws IOException {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        if (list != null) {
            cborWriter.writeFieldId(fieldId);
            cborWriter.writeStartArray(list.size());
            for (byte[] item : list) {
                cborWriter.writeBinary(item);
            }
            cborWriter.writeEndArray();
        }
    }

    /**
     * A null array skips the pair; a zero-length array is still written as an empty byte string.
     */
    public final void writeBinaryField(CBORGenerator cborWriter, long fieldId, byte[] value) throws IOException {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        if (value != null) {
            cborWriter.writeFieldId(fieldId);
            cborWriter.writeBinary(value);
        }
    }

    public final void writeBooleanField(CBORGenerator cborWriter, long fieldId, Boolean bool) throws IOException {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        if (bool != null) {
            boolean booleanValue = bool.booleanValue();
            // Like the other long-keyed writers, the key here is fieldId written as an integer.
            cborWriter.writeFieldId(fieldId);
            cborWriter.writeBoolean(booleanValue);
        }
    }

    /**
     * Each element's addCbor supplies one array item, so the declared length holds only if each
     * element writes a single value.
     */
    public final void writeCborableArrayField(CBORGenerator cborWriter, long fieldId, List<? extends CborGenerator> list) throws IOException {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        if (list != null) {
            cborWriter.writeFieldId(fieldId);
            cborWriter.writeStartArray(list.size());
            for (CborGenerator cborGenerator : list) {
                cborGenerator.addCbor(cborWriter);
            }
            cborWriter.writeEndArray();
        }
    }

    /**
     * The nested object writes itself as the value; for example,
     * AuthenticatorMakeCredentialResponse passes a wrapper that becomes the value of key 2.
     */
    public final void writeCborableField(CBORGenerator cborWriter, long fieldId, CborGenerator cborGenerator) throws IOException {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        if (cborGenerator != null) {
            cborWriter.writeFieldId(fieldId);
            cborGenerator.addCbor(cborWriter);
        }
    }

    /**
     * Writes a bare integer with no key; unlike the field helpers, it has no null case, because
     * command is a primitive.
     */
    public final void writeCommand(CBORGenerator cborWriter, int command) throws IOException {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        cborWriter.writeNumber(command);
    }

    /**
     * Closes the map opened by writeStartMap; by this point the declared number of entries must
     * have been written.
     */
    public final void writeEndMap(CBORGenerator cborWriter) throws IOException {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        cborWriter.writeEndObject();
    }

    /**
     * A null element in the list throws NullPointerException on unboxing, after the key and the
     * array start are already written.
     */
    public final void writeNumberArrayField(CBORGenerator cborWriter, long fieldId, List<Integer> list) throws IOException {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        if (list != null) {
            cborWriter.writeFieldId(fieldId);
            cborWriter.writeStartArray(list.size());
            for (Integer num : list) {
                cborWriter.writeNumber(num.intValue());
            }
            cborWriter.writeEndArray();
        }
    }

    /**
     * The overloads differ by boxed type: Integer and Long keep their width, and a null box skips
     * the field entirely.
     */
    public final void writeNumberField(CBORGenerator cborWriter, long fieldId, Integer num) throws IOException {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        if (num != null) {
            int intValue = num.intValue();
            cborWriter.writeFieldId(fieldId);
            cborWriter.writeNumber(intValue);
        }
    }

    public final void writeNumberField(CBORGenerator cborWriter, long fieldId, Long l) throws IOException {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        if (l != null) {
            long longValue = l.longValue();
            cborWriter.writeFieldId(fieldId);
            cborWriter.writeNumber(longValue);
        }
    }

    /**
     * A codec on the writer serializes any type; without one, as with the plain CBORFactory
     * generator made by toCbor, only the types checked below are accepted.
     */
    public final void writeObjectField(CBORGenerator cborWriter, long fieldId, Object obj) throws IOException {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        if (obj != null) {
            cborWriter.writeFieldId(fieldId);
            ObjectCodec objectCodec = cborWriter.getCodec();
            if (objectCodec != null) {
                objectCodec.writeValue(cborWriter, obj);
            } else if (obj instanceof String) {
                cborWriter.writeString((String) obj);
            } else if (obj instanceof Number) {
                Number number = (Number) obj;
                if (number instanceof Integer) {
                    cborWriter.writeNumber(number.intValue());
                } else if (number instanceof Long) {
                    cborWriter.writeNumber(number.longValue());
                } else if (number instanceof Double) {
                    cborWriter.writeNumber(number.doubleValue());
                } else if (number instanceof Float) {
                    cborWriter.writeNumber(number.floatValue());
                } else if (number instanceof Short) {
                    cborWriter.writeNumber(number.shortValue());
                } else if (number instanceof Byte) {
                    // No byte-sized writeNumber overload is used, so the value is widened to
                    // short.
                    cborWriter.writeNumber((short) number.byteValue());
                } else if (number instanceof BigInteger) {
                    cborWriter.writeNumber((BigInteger) number);
                } else if (number instanceof BigDecimal) {
                    cborWriter.writeNumber((BigDecimal) number);
                } else if (number instanceof AtomicInteger) {
                    // Atomic numbers are Number subclasses, so they land in this chain, and their
                    // current value is read once and written.
                    cborWriter.writeNumber(((AtomicInteger) number).get());
                } else if (number instanceof AtomicLong) {
                    cborWriter.writeNumber(((AtomicLong) number).get());
                } else {
                    // By the time this throws, the field id has already been written.
                    throw new IllegalStateException("No ObjectCodec defined for the generator, can only serialize simple wrapper types (type passed " + obj.getClass().getName() + ")");
                }
            } else if (obj instanceof byte[]) {
                cborWriter.writeBinary((byte[]) obj);
            } else if (obj instanceof Boolean) {
                cborWriter.writeBoolean((Boolean) obj);
            } else if (obj instanceof AtomicBoolean) {
                // AtomicBoolean is not a Number, so it needs its own branch after the number
                // chain.
                cborWriter.writeBoolean(((AtomicBoolean) obj).get());
            } else {
                throw new IllegalStateException("No ObjectCodec defined for the generator, can only serialize simple wrapper types (type passed " + obj.getClass().getName() + ")");
            }
        }
    }

    // Starts a map whose size is i plus the number of non-null values in va.
    public final void writeStartMap(CBORGenerator cborWriter, int i, Object... va) throws IOException {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        Intrinsics.checkNotNullParameter(va, "va");
        // Example: writeStartMap(cg, 1, null, x) counts 1 + 1 = 2, so exactly two pairs must
        // follow before writeEndMap.
        int count = i;
        for (Object obj : va) {
            if (obj != null) {
                count++;
            }
        }
        // The map is written with count as its definite length (major type 0xA0).
        cborWriter.writeStartObject(null, count);
    }

    public final void writeStringArrayField(CBORGenerator cborWriter, long fieldId, List<String> list) throws IOException {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        if (list != null) {
            cborWriter.writeFieldId(fieldId);
            cborWriter.writeStartArray(list.size());
            for (String item : list) {
                cborWriter.writeString(item);
            }
            cborWriter.writeEndArray();
        }
    }

    /**
     * A null string skips the pair; an empty string is still written as a zero-length text value.
     */
    public final void writeStringField(CBORGenerator cborWriter, long fieldId, String value) throws IOException {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        if (value != null) {
            cborWriter.writeFieldId(fieldId);
            cborWriter.writeString(value);
        }
    }

    /**
     * The text-keyed overloads below mirror the integer-keyed ones, but write the key as a string
     * through writeFieldName.
     */
    public final void writeBinaryField(CBORGenerator cborWriter, String fieldId, byte[] value) throws IOException {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        Intrinsics.checkNotNullParameter(fieldId, "fieldId");
        if (value != null) {
            cborWriter.writeFieldName(fieldId);
            cborWriter.writeBinary(value);
        }
    }

    public final void writeBooleanField(CBORGenerator cborWriter, String fieldId, Boolean bool) throws IOException {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        Intrinsics.checkNotNullParameter(fieldId, "fieldId");
        if (bool != null) {
            boolean booleanValue = bool.booleanValue();
            cborWriter.writeFieldName(fieldId);
            cborWriter.writeBoolean(booleanValue);
        }
    }

    public final void writeCborableField(CBORGenerator cborWriter, String fieldId, CborGenerator cborGenerator) throws IOException {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        Intrinsics.checkNotNullParameter(fieldId, "fieldId");
        if (cborGenerator != null) {
            cborWriter.writeFieldName(fieldId);
            cborGenerator.addCbor(cborWriter);
        }
    }

    /**
     * Text keys take Double or Long numbers; this group has no Integer overload.
     */
    public final void writeNumberField(CBORGenerator cborWriter, String fieldId, Double d) throws IOException {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        Intrinsics.checkNotNullParameter(fieldId, "fieldId");
        if (d != null) {
            double doubleValue = d.doubleValue();
            cborWriter.writeFieldName(fieldId);
            cborWriter.writeNumber(doubleValue);
        }
    }

    public final void writeNumberField(CBORGenerator cborWriter, String fieldId, Long l) throws IOException {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        Intrinsics.checkNotNullParameter(fieldId, "fieldId");
        if (l != null) {
            long longValue = l.longValue();
            cborWriter.writeFieldName(fieldId);
            cborWriter.writeNumber(longValue);
        }
    }

    public final void writeStringArrayField(CBORGenerator cborWriter, String fieldId, List<String> list) throws IOException {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        Intrinsics.checkNotNullParameter(fieldId, "fieldId");
        if (list != null) {
            cborWriter.writeFieldName(fieldId);
            cborWriter.writeStartArray(list.size());
            for (String item : list) {
                cborWriter.writeString(item);
            }
            cborWriter.writeEndArray();
        }
    }

    /**
     * The generator's writeStringField writes the name and the text value in one call, matching
     * the two-step form used elsewhere.
     */
    public final void writeStringField(CBORGenerator cborWriter, String fieldId, String value) throws IOException {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        Intrinsics.checkNotNullParameter(fieldId, "fieldId");
        if (value != null) {
            cborWriter.writeStringField(fieldId, value);
        }
    }

    /**
     * Text-keyed counterpart of the binary array writer: a null list skips the pair, and an empty
     * list writes the key and an empty array.
     */
    public final void writeBinaryArrayField(CBORGenerator cborWriter, String fieldId, List<byte[]> list) throws IOException {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        Intrinsics.checkNotNullParameter(fieldId, "fieldId");
        if (list != null) {
            cborWriter.writeFieldName(fieldId);
            cborWriter.writeStartArray(list.size());
            for (byte[] item : list) {
                cborWriter.writeBinary(item);
            }
            cborWriter.writeEndArray();
        }
    }
}
