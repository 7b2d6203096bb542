package com.quaberex.client.core.cmp;

import com.ellazo.security.a.a.p;
import com.ellazo.security.a.a.q;
import com.ellazo.security.a.a.v;

import java.io.UnsupportedEncodingException;

public class PkiStatusFormatter {
	String statusText(int section) {
		String text;
		
		switch (section) {
		case 0: text = "granted"; break;
		case 1: text = "grantedWithMods"; break;
		case 2: text = "rejection"; break;
		case 3: text = "waiting"; break;
		case 4: text = "revocationWaring"; break;
		case 5: text = "revocationNotification"; break;
		case 6: text = "keyUpdateWarning"; break;
		default:
			throw new IllegalArgumentException("Invalid PKIStatus Data: " + section);
		}

		return text;
	}

	void checkStatus(v body) {
		int status = body.e().intValue();
		String msg = freeText(body);
		if (status == 0) {
			return;
		}
		
		StringBuffer buff = new StringBuffer();

		buff.append(statusText(status) + ": ");
		if (body.g() != null) {
			buff.append(failInfoText(body.g().h()) + ", ");
		}
		buff.append(msg);

		throw new IllegalStateException(buff.toString());
	}

	String failInfoText(int bit) {
		String text;

		switch (bit) {
		case 0: text = "badAlg"; break;
		case 1: text = "badMessageCheck"; break;
		case 2: text = "badRequest"; break;
		case 3: text = "badTime"; break;
		case 4: text = "badCertId"; break;
		case 5: text = "badDataFormat"; break;
		case 6: text = "wrongAuthority"; break;
		case 7: text = "incorrectData"; break;
		case 8: text = "missingTimeStamp"; break;
		case 9: text = "badPOP"; break;
		default:
			throw new IllegalArgumentException("Invalid PKIFailureInfo Data: " + new p(bit).toString());
		}

		return text;
	}

	public String freeText(v body) {
		q freeText = body.f();
		if (freeText != null) {
			StringBuffer buff = new StringBuffer();

			for (int i = 0; i < freeText.e(); i++) {
				if ((freeText.a(i) != null) && 
						(freeText.a(i).f() != null)) {
					if (buff.length() > 0) {
						buff.append("\r\n");
					}
					try {
						buff.append(new String(freeText.a(i).f(), "EUC-KR"));
					} catch (UnsupportedEncodingException e) {
						buff.append(freeText.a(i).e());
					}
				}
			}
			
			return buff.toString();
		} else {
			return "";
		}
	}
}
