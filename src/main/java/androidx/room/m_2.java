package androidx.room;

import java.util.ArrayList;
import java.util.List;

/**
 * A device integrity status from the integrity check center: the result (0 when nothing was found
 * wrong), its message and the certificate chain it came with.
 */
public final class m_2 {
    public int b;
    public String c;
    public List<String> d;

    /** The status when the check center reports none: no result against the device. */
    public static m_2 a() {
        m_2 status = new m_2();
        status.c = "";
        status.d = new ArrayList<>();
        return status;
    }

    public int b() {
        return b;
    }

    public String c() {
        return c;
    }
}
