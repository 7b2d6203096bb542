/*
 * Decodes a message into the parser's content and entries: the version in field a is checked
 * first, field c becomes content, and the b value followed by each f item is appended to entries.
 */
package app.protocol;

import a1.CertChainParser;

import java.util.ArrayList;

import c6.KeyParams;

import o3.h_2;
import o3.m_2;

public final class ExtensionListBuilder extends CertChainParser {
    public ExtensionListBuilder(KeyParams keyParams) {
        super(keyParams);
    }

    @Override
    public final void decode(n3.b_2 encodable) {
        m_2 message = m_2.e(encodable);
        CertChainParser.checkVersion(message.a);
        n3.b_2 contentValue = message.c;
        this.content = contentValue == null ? null : contentValue.a();
        // Appends without clearing, so a second decode adds to earlier entries; entries must be an
        // ArrayList or the cast throws.
        ArrayList list = (ArrayList) this.entries;
        n3.b_2 firstValue = message.b;
        if (firstValue != null) {
            list.add(firstValue.a());
        }
        if (message.f() != null) {
            for (h_2 item : message.f()) {
                list.add(toEntry(item));
            }
        }
    }
}
