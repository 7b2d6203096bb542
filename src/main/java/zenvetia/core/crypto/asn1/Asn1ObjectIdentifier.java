/*
 * OBJECT IDENTIFIER node converting between dotted text and content bytes: the first byte packs
 * the first two arcs as 40 times the first plus the second, and each later arc is written as
 * base-128 groups whose high bit marks that more groups follow.
 */
package zenvetia.core.crypto.asn1;

import java.util.StringTokenizer;

public final class Asn1ObjectIdentifier extends Asn1Primitive {
    public Asn1ObjectIdentifier(String oid) {
        this.tagNumber = 6;
        StringTokenizer stringTokenizer = new StringTokenizer(oid, ".", false);
        // At least two arcs are needed, and the later arcs together must fit in the 50-byte
        // buffer.
        int[] arcs = new int[stringTokenizer.countTokens()];
        for (int i = 0; i < arcs.length; i++) {
            arcs[i] = Integer.parseInt(stringTokenizer.nextToken());
        }
        // arcs after the first two, base-128 encoded from the last byte backwards
        byte[] reversed = new byte[50];
        int count = 0;
        for (int index = arcs.length - 1; index > 1; index--) {
            int value = arcs[index];
            boolean lastByte = true;
            do {
                // Groups come out lowest first; the first one written ends the arc once reversed,
                // so its high bit is cleared.
                reversed[count] = (byte) ((value & 0x7f) | 128);
                if (lastByte) {
                    reversed[count] = (byte) (reversed[count] & Byte.MAX_VALUE);
                }
                value >>>= 7;
                count++;
                lastByte = false;
            } while (value != 0);
        }
        // Reversing gives the final order; for 1.2.840, the arc 840 yields 0x48 then 0x86, so the
        // content is 0x2A 0x86 0x48.
        byte[] encoded = new byte[count + 1];
        for (int i = 1; i < encoded.length; i++) {
            encoded[i] = reversed[count - i];
        }
        encoded[0] = (byte) ((arcs[0] * 40) + arcs[1]);
        this.content = encoded;
    }

    public Asn1ObjectIdentifier() {
    }

    public final String toOidString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(this.content[0] / 40);
        stringBuffer.append(new StringBuffer(".").append(this.content[0] % 40).toString());
        int value = 0;
        for (int i = 1; i < this.content.length; i++) {
            byte current = this.content[i];
            // Shifts the running value before each byte and completes an arc at a byte with its
            // high bit clear; 0x86 0x48 gives 6, then 6 times 128 plus 72, which is 840.
            value <<= 7;
            if ((current & 128) == 0) {
                stringBuffer.append(new StringBuffer(".").append(current | value).toString());
                value = 0;
            } else {
                value |= current & Byte.MAX_VALUE;
            }
        }
        return new String(stringBuffer);
    }

    @Override
    public final void printNode(int level) {
        this.indent = level + 1;
        printIndent();
        System.out.print("OBJECT IDENTIFIER ");
        System.out.println(toOidString());
    }
}
