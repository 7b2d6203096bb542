package com.samsung.android.authfw.pass.common.args;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DSVRawDataArgsTest {

    @Test
    public void rawPointListReadsOnlyThePointsThatTheActivitiesWrite() throws IOException {
        List<DSVRawPoint> points = DSVRawPointList.fromJson("[{\"x\":3,\"y\":4,\"pressure\":5,\"time\":6}]").getRawPointList();
        List<DSVRawPoint> read = DSVRawDataArgs.newBuilder(serialize(points), null, null).build().getRawPointList();
        assertEquals(4, read.get(0).getY());

        List<Integer> other = new ArrayList<>();
        other.add(7);
        assertNull(DSVRawDataArgs.newBuilder(serialize(other), null, null).build().getRawPointList());
    }

    private static byte[] serialize(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.flush();
        return bytes.toByteArray();
    }
}
