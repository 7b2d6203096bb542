package util;

/**
 * A value held in a static field and changed from callbacks: the screens' counters, which start at 0.
 */
public final class LambdaConsumer {
    public Object value = 0;
}
