package com.valnevel.codec;

import java.util.List;

public class DeltaCodec {
    public static void decodeDeltas(ByteReader input, List<Integer> output) {
        output.clear();

        final int numValues = input.readVarint();

        if (numValues > 0) {
            int value = input.readVarint();
            output.add(value);

            if( numValues > 1) {
                final byte numRuns = input.readCheckedByte();
                final byte numBits = input.readCheckedByte();

                if (numRuns < 1 || numRuns > 32 || numBits < 1 || numBits > 32)
                    throw new RuntimeException("bad_bit_width");

                input.readVarint(); // skip byte count
                final BitStream bitStream = new BitStream(input);

                int count = 0;
                int delta = 0;

                for (int i = 1; i < numValues; i++) {
                    if (count == 0) {
                        count = bitStream.readSignedBits(numRuns);
                        delta = bitStream.readSignedBits(numBits);
                    } else if (count > 0) {
                        count--;
                    }
                    else if (count < 0) {
                        delta = bitStream.readSignedBits(numBits);
                        count++;
                    }

                    value += delta;

                    output.add(value);
                }

            }
        }
    }

    public static void encodeDeltas(List<Integer> input, int numberOfDeltas, ByteOutput output) {
        int[] inputArray = new int[input.size()];

        for (int i = 0; i < input.size(); ++i) {
            inputArray[i] = input.get(i);
        }

        encodeDeltas(inputArray, numberOfDeltas, output);
    }

    public static void encodeDeltas(int[] input, int numberOfDeltas, ByteOutput output) {
        final int end = Integer.MAX_VALUE;
        final int begin = Integer.MIN_VALUE;
        int maxBits = 0;
        int minBits = 0;
        int maxRepeats = 0;
        int maxSame = 0;

        if (numberOfDeltas == 0) {
            output.writeVarint(0);
        } else {

            int[] deltas = new int[numberOfDeltas-1];

            int minValue = end;
            int maxValue = begin;
            int a = 0;

            for(int i = 0; i < numberOfDeltas - 1; ++i) {
                deltas[i] = input[i + 1] - input[i];

                if (deltas[i] < minValue)
                    minValue = deltas[i];

                if (deltas[i] > maxValue)
                    maxValue = deltas[i];

                if (i != 0) {
                    if (deltas[i] == deltas[i-1]) {
                        a += 1;

                        if (a <= 0) {
                            maxSame = a >= maxSame ? maxSame : a;
                            a = 1;
                        }

                    } else if (a > 0) {
                        maxRepeats = a <= maxRepeats ? maxRepeats : a;
                        a = 0;
                    } else
                        a -= 1;
                }
            }

            maxRepeats = a > maxRepeats ? a : maxRepeats;
            maxSame = a >= maxSame ? maxSame : a;

            minBits = ByteOutput.bitWidth(minValue);
            maxBits = ByteOutput.bitWidth(maxValue);

            // ensure max_bits bigger or as big as min_bits
            maxBits = maxBits <= minBits ? minBits : maxBits;

            minBits = ByteOutput.bitWidth(maxSame);
            maxRepeats = ByteOutput.bitWidth(maxRepeats);

            maxRepeats = maxRepeats <= minBits ? minBits : maxRepeats;

            assert(numberOfDeltas > 0);
            output.writeVarint(numberOfDeltas);
            output.writeVarint(input[0]);

            numberOfDeltas--;

            if (numberOfDeltas > 0) {
                BitStream bs;
                ByteOutput bufferOut = new ByteOutput();

                int i = 1;
                int position = 0;

                a = 0;
                bs = new BitStream(bufferOut);

                for (i = 1; i < numberOfDeltas; ++i) {

                    if (deltas[i] == deltas[i-1]) {

                        if (a < 0) {
                            int tmpValue;

                            a++;

                            bs.writeBits(a, maxRepeats);

                            for (tmpValue = position; tmpValue < i - 1; tmpValue++)
                                bs.writeBits(deltas[tmpValue], maxBits);

                            a = 1;
                        } else
                            a++;

                    } else {
                        if (a > 0) {
                            bs.writeBits(a, maxRepeats);
                            bs.writeBits(deltas[i - 1], maxBits);

                            position = i;
                            a = 0;
                        } else {
                            a--;

                        }
                    }
                }

                // write last fragment
                if (a < 0) {
                    bs.writeBits(a, maxRepeats);

                    for (int tmpValue = position; tmpValue < i; tmpValue++)
                        bs.writeBits(deltas[tmpValue], maxBits);

                } else {
                    bs.writeBits(a, maxRepeats);
                    bs.writeBits(deltas[i - 1], maxBits);
                }

                bs.flush();

                // write run/bitlength
                output.writeShort((short) maxRepeats);
                output.writeShort((short) maxBits);

                // write buffer size
                output.writeVarint(bufferOut.items.size());

                // append buffer
                output.appendStream(bufferOut);


            }
        }
    }
}
