package com.samsung.android.authfw.common.onpremise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableSet;
import com.samsung.android.authfw.common.onpremise.acl.AccessControlPolicy;
import com.samsung.android.authfw.common.onpremise.net.AclAppInfo;
import com.samsung.android.authfw.common.onpremise.storage.AclAppInfoRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AclRulesTest {
    @Test
    public void policyParsesCommaSeparatedSetsAndRejectsNonNumbers() {
        AccessControlPolicy policy = new AccessControlPolicy("1, 2 ,3,3", "-4");
        assertEquals(ImmutableSet.of(1, 2, 3), policy.getTypeSet());
        assertTrue(policy.containsMethod(-4));
        assertFalse(policy.containsType(4));

        assertThrows(NumberFormatException.class, () -> new AccessControlPolicy("1,x", "2"));
        assertThrows(NumberFormatException.class, () -> new AccessControlPolicy("1,,2", "2"));
        assertThrows(NullPointerException.class, () -> new AccessControlPolicy(null, "2"));
    }

    @Test
    public void recordIsCheckedAgainstItsAccessMode() {
        // a lookup needs only the cert hash or the package name
        AclAppInfoRecord read = AclAppInfoRecord.newBuilder(AclAppInfoRecord.IN_READ)
                .setPackageName("com.example").build();
        assertEquals("com.example", read.getPackageName());
        assertThrows(IllegalArgumentException.class,
                () -> AclAppInfoRecord.newBuilder(AclAppInfoRecord.IN_DELETE).build());

        // a new row needs every field, with times above zero
        AclAppInfoRecord.Builder create = AclAppInfoRecord.newBuilder(AclAppInfoRecord.IN_CREATE)
                .setAppId("app").setAppCertHash("hash").setPackageName("com.example")
                .setFidoVerifyMethods("2").setFidoType("1").setServerUpdateTime(1);
        IllegalArgumentException noTime = assertThrows(IllegalArgumentException.class, create::build);
        assertEquals("deviceUpdateTime is invalid", noTime.getMessage());
        assertEquals(5L, create.setDeviceUpdateTime(5).build().getDeviceUpdateTime());

        IllegalArgumentException badMode = assertThrows(IllegalArgumentException.class,
                () -> AclAppInfoRecord.newBuilder(6).setPackageName("com.example").build());
        assertEquals("accessMode is invalid", badMode.getMessage());
    }

    @Test
    public void appInfoFromTheServerMustNameAKnownMethodAndType() {
        String json = "{\"appId\":\"app\",\"appCertHash\":\"hash\",\"packageName\":\"com.example\","
                + "\"fidoVerifyMethods\":\"%s\",\"fidoType\":\"%s\",\"updatedMillis\":7,\"deleted\":false}";
        AclAppInfo info = AclAppInfo.fromJson(String.format(json, "2, 3", "1"));
        assertEquals(ImmutableSet.of(2, 3), info.getFidoVerifyMethodSet());
        assertEquals(7L, info.getUpdatedMillis());
        assertEquals(info.getFidoTypeSet(), AclAppInfo.fromJson(info.toJson()).getFidoTypeSet());

        IllegalArgumentException noMethod = assertThrows(IllegalArgumentException.class,
                () -> AclAppInfo.fromJson(String.format(json, "3, 5", "1")));
        assertTrue(noMethod.getMessage().startsWith("parsed fidoVerifyMethods is invalid"));
        assertThrows(IllegalArgumentException.class, () -> AclAppInfo.fromJson(String.format(json, "2", "9")));
        assertThrows(IllegalArgumentException.class, () -> AclAppInfo.fromJson("{\"appId\":"));
        assertThrows(IllegalArgumentException.class,
                () -> AclAppInfo.fromJson(String.format(json, "2", "1").replace(",\"deleted\":false", "")));
    }
}
