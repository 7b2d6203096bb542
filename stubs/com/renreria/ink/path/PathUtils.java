// Stand-in for the vendor ink SDK's path utilities (the SDK, with its native path engine, is not to be
// had here): only the phases of a stroke that the renderers pass in.
package com.renreria.ink.path;

public final class PathUtils {
    public enum Phase {
        BEGIN, MOVE, END
    }

    private PathUtils() {
    }
}
