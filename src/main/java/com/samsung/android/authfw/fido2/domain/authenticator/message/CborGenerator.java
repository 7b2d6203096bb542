package com.samsung.android.authfw.fido2.domain.authenticator.message;

import auth.util.d1_2;

import c1.n_2;

import c2.b_2;
import c2.d_2;
import c2.f_2;

import com.google.gson.JsonParseException;

import f1.c_2;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Base for messages that encode themselves as CBOR maps. Subclasses open the map with
 * writeStartMap, write fields with the helpers and close it with writeEndMap. Every field helper
 * writes nothing, not even the key, when its value is null.
 */
public abstract class CborGenerator implements Cborable {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Advances the parser one token, then reads that token as binary. A JsonParseException
         * yields null instead of propagating.
         */
        public final byte[] nextBinaryValue(f_2 cborParser) {
            Intrinsics.checkNotNullParameter(cborParser, "cp");
            try {
                cborParser.Q();
                return cborParser.g(c1.b_2.a);
            } catch (JsonParseException e) {
                return null;
            }
        }

        /**
         * Same pattern as nextBinaryValue: returns null when the next token cannot be read as a
         * double.
         */
        public final Double nextDoubleValue(f_2 cborParser) {
            Intrinsics.checkNotNullParameter(cborParser, "cp");
            try {
                cborParser.Q();
                return Double.valueOf(cborParser.o());
            } catch (JsonParseException e) {
                return null;
            }
        }
    }

    @Override // com.samsung.android.authfw.fido2.domain.authenticator.message.Cborable
    public byte[] toCbor() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        b_2 factory = new b_2();
        c_2 ioContext = factory.u0(byteArrayOutputStream, false);
        OutputStream output = factory.y0(byteArrayOutputStream, ioContext);
        d_2 cborWriter = new d_2(ioContext, factory.e, factory.m, factory.f, output);
        // 55799 is the CBOR self-describe tag
        if ((factory.m & c2.c_2.WRITE_TYPE_HEADER.b) != 0) {
            // 192 is the CBOR tag major type (0xC0), so tag 55799 is placed before the encoded
            // message.
            cborWriter.q0(192, 55799);
        }
        // The writer is passed to d1_2.o on both paths, with the throwable on failure. The
        // original throwable is then rethrown unchanged.
        try {
            addCbor(cborWriter);
        } catch (Throwable throwable) {
            try {
                throw throwable;
            } finally {
                d1_2.o(cborWriter, throwable);
            }
        }
        d1_2.o(cborWriter, null);
        return byteArrayOutputStream.toByteArray();
    }

    public abstract void addCbor(d_2 cborWriter);

    public final void writeBinaryArrayField(d_2 cborWriter, long fieldId, List<byte[]> list) {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        // The element count comes from list.size() before the loop, so the list must not change
        // while it is being written.
        if (list != null) {
            cborWriter.y(fieldId);
            cborWriter.S(list.size());
            for (byte[] item : list) {
                cborWriter.u(item);
            }
            cborWriter.w();
        }
    }

    public final void writeBinaryField(d_2 cborWriter, long fieldId, byte[] value) {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        if (value != null) {
            cborWriter.y(fieldId);
            cborWriter.u(value);
        }
    }

    public final void writeBooleanField(d_2 cborWriter, long fieldId, Boolean bool) {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        if (bool != null) {
            boolean booleanValue = bool.booleanValue();
            // Unlike the other long-keyed writers, the key here is the decimal string of fieldId;
            // for example, 3 is written as "3".
            cborWriter.A(String.valueOf(fieldId));
            cborWriter.v(booleanValue);
        }
    }

    public final void writeCborableArrayField(d_2 cborWriter, long fieldId, List<? extends CborGenerator> list) {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        if (list != null) {
            cborWriter.y(fieldId);
            cborWriter.S(list.size());
            for (CborGenerator cborGenerator : list) {
                cborGenerator.addCbor(cborWriter);
            }
            cborWriter.w();
        }
    }

    public final void writeCborableField(d_2 cborWriter, long fieldId, CborGenerator cborGenerator) {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        if (cborGenerator != null) {
            cborWriter.y(fieldId);
            cborGenerator.addCbor(cborWriter);
        }
    }

    public final void writeCommand(d_2 cborWriter, int command) {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        // The value is written with no field key, unlike the *Field writers.
        cborWriter.E(command);
    }

    public final void writeEndMap(d_2 cborWriter) {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        cborWriter.x();
    }

    public final void writeNumberArrayField(d_2 cborWriter, long fieldId, List<Integer> list) {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        if (list != null) {
            cborWriter.y(fieldId);
            cborWriter.S(list.size());
            for (Integer num : list) {
                cborWriter.E(num.intValue());
            }
            cborWriter.w();
        }
    }

    public final void writeNumberField(d_2 cborWriter, long fieldId, Integer num) {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        if (num != null) {
            int intValue = num.intValue();
            cborWriter.y(fieldId);
            cborWriter.E(intValue);
        }
    }

    public final void writeNumberField(d_2 cborWriter, long fieldId, Long l) {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        if (l != null) {
            long longValue = l.longValue();
            cborWriter.y(fieldId);
            cborWriter.F(longValue);
        }
    }

    /**
     * If the writer carries an ObjectCodec, that codec handles every type, including String and
     * byte[]. The type checks below apply only when it is null, and unsupported types then throw
     * IllegalStateException.
     */
    public final void writeObjectField(d_2 cborWriter, long fieldId, Object obj) {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        if (obj != null) {
            cborWriter.y(fieldId);
            n_2 objectCodec = cborWriter.b;
            if (objectCodec != null) {
                objectCodec.a(cborWriter, obj);
            } else if (obj instanceof String) {
                cborWriter.Z((String) obj);
            } else if (obj instanceof Number) {
                Number number = (Number) obj;
                if (number instanceof Integer) {
                    cborWriter.E(number.intValue());
                } else if (number instanceof Long) {
                    cborWriter.F(number.longValue());
                } else if (number instanceof Double) {
                    cborWriter.C(number.doubleValue());
                } else if (number instanceof Float) {
                    cborWriter.D(number.floatValue());
                } else if (number instanceof Short) {
                    cborWriter.J(number.shortValue());
                } else if (number instanceof Byte) {
                    // A Byte is widened to short; for example, (byte) -1 is written as -1.
                    cborWriter.J((short) number.byteValue());
                } else if (number instanceof BigInteger) {
                    cborWriter.I((BigInteger) number);
                } else if (number instanceof BigDecimal) {
                    cborWriter.H((BigDecimal) number);
                } else if (number instanceof AtomicInteger) {
                    cborWriter.E(((AtomicInteger) number).get());
                } else if (number instanceof AtomicLong) {
                    cborWriter.F(((AtomicLong) number).get());
                } else {
                    throw new IllegalStateException("No ObjectCodec defined for the generator, can only serialize simple wrapper types (type passed " + obj.getClass().getName() + ")");
                }
            } else if (obj instanceof byte[]) {
                cborWriter.u((byte[]) obj);
            } else if (obj instanceof Boolean) {
                cborWriter.v((Boolean) obj);
            } else if (obj instanceof AtomicBoolean) {
                cborWriter.v(((AtomicBoolean) obj).get());
            } else {
                throw new IllegalStateException("No ObjectCodec defined for the generator, can only serialize simple wrapper types (type passed " + obj.getClass().getName() + ")");
            }
        }
    }

    // Starts a map whose size is i plus the number of non-null values in va.
    public final void writeStartMap(d_2 cborWriter, int i, Object... va) {
        // The count must equal the number of entries written before writeEndMap, so callers pass
        // exactly the values whose fields they write. For example, (0, a, null) declares 1.
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        Intrinsics.checkNotNullParameter(va, "va");
        int count = i;
        for (Object obj : va) {
            if (obj != null) {
                count++;
            }
        }
        cborWriter.f0("start an object");
        cborWriter.k = cborWriter.k.j(null);
        cborWriter.l0();
        cborWriter.r = count;
        // 160 is 0xA0, the CBOR map major type; count is written as the map's definite length.
        cborWriter.q0(160, count);
    }

    public final void writeStringArrayField(d_2 cborWriter, long fieldId, List<String> list) {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        if (list != null) {
            cborWriter.y(fieldId);
            cborWriter.S(list.size());
            for (String item : list) {
                cborWriter.Z(item);
            }
            cborWriter.w();
        }
    }

    public final void writeStringField(d_2 cborWriter, long fieldId, String value) {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        if (value != null) {
            cborWriter.y(fieldId);
            cborWriter.Z(value);
        }
    }

    /**
     * The String-keyed overloads below mirror the long-keyed ones but take the key as text.
     */
    public final void writeBinaryField(d_2 cborWriter, String fieldId, byte[] value) {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        Intrinsics.checkNotNullParameter(fieldId, "fieldId");
        if (value != null) {
            cborWriter.A(fieldId);
            cborWriter.u(value);
        }
    }

    public final void writeBooleanField(d_2 cborWriter, String fieldId, Boolean bool) {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        Intrinsics.checkNotNullParameter(fieldId, "fieldId");
        if (bool != null) {
            boolean booleanValue = bool.booleanValue();
            cborWriter.A(fieldId);
            cborWriter.v(booleanValue);
        }
    }

    public final void writeCborableField(d_2 cborWriter, String fieldId, CborGenerator cborGenerator) {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        Intrinsics.checkNotNullParameter(fieldId, "fieldId");
        if (cborGenerator != null) {
            cborWriter.A(fieldId);
            cborGenerator.addCbor(cborWriter);
        }
    }

    public final void writeNumberField(d_2 cborWriter, String fieldId, Double d) {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        Intrinsics.checkNotNullParameter(fieldId, "fieldId");
        if (d != null) {
            double doubleValue = d.doubleValue();
            cborWriter.A(fieldId);
            cborWriter.C(doubleValue);
        }
    }

    public final void writeNumberField(d_2 cborWriter, String fieldId, Long l) {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        Intrinsics.checkNotNullParameter(fieldId, "fieldId");
        if (l != null) {
            long longValue = l.longValue();
            cborWriter.A(fieldId);
            cborWriter.F(longValue);
        }
    }

    public final void writeStringArrayField(d_2 cborWriter, String fieldId, List<String> list) {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        Intrinsics.checkNotNullParameter(fieldId, "fieldId");
        if (list != null) {
            cborWriter.A(fieldId);
            cborWriter.S(list.size());
            for (String item : list) {
                cborWriter.Z(item);
            }
            cborWriter.w();
        }
    }

    public final void writeStringField(d_2 cborWriter, String fieldId, String value) {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        Intrinsics.checkNotNullParameter(fieldId, "fieldId");
        if (value != null) {
            cborWriter.b0(fieldId, value);
        }
    }

    public final void writeBinaryArrayField(d_2 cborWriter, String fieldId, List<byte[]> list) {
        Intrinsics.checkNotNullParameter(cborWriter, "cg");
        Intrinsics.checkNotNullParameter(fieldId, "fieldId");
        if (list != null) {
            cborWriter.A(fieldId);
            cborWriter.S(list.size());
            for (byte[] item : list) {
                cborWriter.u(item);
            }
            cborWriter.w();
        }
    }
}
