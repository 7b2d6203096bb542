package android.support.v4.media.session;

import java.util.Arrays;

/**
 * Argument and null checks, byte-array slices and joins, and a few other helpers that the whole
 * program calls.
 */
public final class Checks {
    private Checks() {
    }

    /** Throws IllegalArgumentException with the message when the condition is false. */
    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /** Throws NullPointerException with the message when the value is null. */
    public static void checkNotNull(String message, Object value) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    /** Throws IllegalArgumentException with the message when the condition is false. */
    public static void checkArgument(boolean condition, String message) {
        checkArgument(message, condition);
    }

    /** Throws IllegalArgumentException with the formatted message when the condition is false. */
    public static void checkArgument(boolean condition, String format, Object... args) {
        if (!condition) {
            throw new IllegalArgumentException(String.format(format, args));
        }
    }

    /** Throws IllegalArgumentException when the condition is false. */
    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    /** The bytes from index from (inclusive) to index to (exclusive). */
    public static byte[] slice(int from, int to, byte[] bytes) {
        return Arrays.copyOfRange(bytes, from, to);
    }

    /** The two arrays one after the other. */
    public static byte[] concat(byte[] first, byte[] second) {
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * Whether the app still has its icon: a launcher entry resolves for the package.
     */
    public static boolean hasLauncherIcon(android.content.Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()) != null;
    }

    /**
     * A descriptor that reads the length bytes found at offset in the stream. The bytes are
     * copied into a pipe by a thread of their own; the stream is closed when they are written.
     */
    public static android.os.ParcelFileDescriptor pipeRange(java.io.InputStream stream, long offset, long length)
            throws java.io.IOException {
        android.os.ParcelFileDescriptor[] pipe = android.os.ParcelFileDescriptor.createPipe();
        new Thread(() -> {
            try (java.io.InputStream in = stream;
                 java.io.OutputStream out = new android.os.ParcelFileDescriptor.AutoCloseOutputStream(pipe[1])) {
                long skipped = 0;
                while (skipped < offset) {
                    long step = in.skip(offset - skipped);
                    if (step <= 0) {
                        return;
                    }
                    skipped += step;
                }
                byte[] buffer = new byte[8192];
                long left = length;
                while (left > 0) {
                    int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (read < 0) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    left -= read;
                }
            } catch (java.io.IOException ignored) {
                // the reader sees the end of the pipe
            }
        }).start();
        return pipe[0];
    }

    /** The analytics tracker that SamsungAnalyticsLog made last. */
    public static analytics.AnalyticsTracker lastAnalyticsTracker;
}
