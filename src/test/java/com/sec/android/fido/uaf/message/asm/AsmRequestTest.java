package com.sec.android.fido.uaf.message.asm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AsmRequestTest {
    private static String register(String finalChallenge, int attestationType) {
        return "{\"requestType\":\"Register\",\"asmVersion\":{\"major\":1,\"minor\":0},\"authenticatorIndex\":1,"
                + "\"args\":{\"appID\":\"https://example.com/facets\",\"username\":\"user\",\"finalChallenge\":\""
                + finalChallenge + "\",\"attestationType\":" + attestationType + "}}";
    }

    @Test
    public void parsesARegisterRequestWithTypedArgs() {
        AsmRequest request = AsmRequest.fromJson(register("eyJhcHBJRCI6ImEifQ", 0x3E07));
        assertTrue(request.getArgs() instanceof RegisterIn);
        RegisterIn args = (RegisterIn) request.getArgs();
        assertEquals("user", args.getUserName());
        assertEquals(0x3E07, args.getAttestationType());
        assertEquals(request.toJson(), AsmRequest.fromJson(request.toJson()).toJson());
    }

    @Test
    public void rejectsBadMessages() {
        // the outer message is reported as an argument error, its args as a state error
        assertThrows(IllegalArgumentException.class, () -> AsmRequest.fromJson("{\"requestType\":"));
        assertThrows(IllegalArgumentException.class, () -> AsmRequest.fromJson("{\"requestType\":\"Sing\"}"));
        assertThrows(IllegalStateException.class, () -> AsmRequest.fromJson(register("not base64url!", 0x3E07)));
        assertThrows(IllegalStateException.class, () -> AsmRequest.fromJson(register("eyJhcHBJRCI6ImEifQ", 0x3E01)));
    }
}
