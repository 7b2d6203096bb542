package analytics.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Parcel;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void passSettingsJsonKeepsEachValueWithItsType() {
        Context context = RuntimeEnvironment.getApplication();
        // no settings: nothing to hand over
        assertNull(CommonUtils.getPassSettingsJsonOrNull(context));

        context.getSharedPreferences("pass_setting_storage", Context.MODE_PRIVATE).edit()
                .putBoolean("enabled", true)
                .putInt("count", 3)
                .putString("name", "not-encrypted-text")
                .commit();
        JsonObject json = JsonParser.parseString(CommonUtils.getPassSettingsJsonOrNull(context)).getAsJsonObject();

        assertEquals(3, json.size());
        assertEquals("java.lang.Boolean", json.getAsJsonObject("enabled").get("mType").getAsString());
        assertEquals(true, json.getAsJsonObject("enabled").get("mData").getAsBoolean());
        assertEquals("java.lang.Integer", json.getAsJsonObject("count").get("mType").getAsString());
        assertEquals(3, json.getAsJsonObject("count").get("mData").getAsInt());
        // a string that is not in the storage's encrypted form is handed over as stored
        assertEquals("java.lang.String", json.getAsJsonObject("name").get("mType").getAsString());
        assertEquals("not-encrypted-text", json.getAsJsonObject("name").get("mData").getAsString());
    }

    @Test
    public void parcelFieldIsHeaderSizeThenValue() {
        Parcel parcel = Parcel.obtain();
        CommonUtils.writeString(parcel, null, 2);
        assertEquals(0, parcel.dataPosition());

        CommonUtils.writeByteArray(parcel, 5, new byte[] {1, 2, 3});
        int end = parcel.dataPosition();
        parcel.setDataPosition(0);
        assertEquals(5 | 0xFFFF0000, parcel.readInt());
        // the size covers what follows it: the array's length int and its 3 bytes padded to 4
        assertEquals(end - 8, parcel.readInt());
        assertEquals(8, end - 8);
        parcel.recycle();
    }
}
