package com.fendetra.ust.cmp;

import com.fendetra.exception.InitializeException;
import com.fendetra.exception.MalformedDataException;
import com.fendetra.exception.USToolkitException;
import com.fendetra.justoolkit;

/**
 * 인증서 폐지 요청(RR) 생성 및 처리
 */
public class RevokeCertificate {
	private long handle = 0L;
	private byte[] requestData = null;
	private byte[] auxData = null;
	private int reasonCode = 0;
	/**
	 * 생성자
	 * 
	 * @throws InitializeException
	 *             툴킷이 초기화되지 않은 경우
	 */
	public RevokeCertificate() throws InitializeException {
		if (justoolkit.engine == null) {
			throw new InitializeException();
		}
	}

	public String getDebugErrorMSG() throws Exception {
		return justoolkit.engine.getDebugErrorMSG();
	}

	/**
	 * 오류 코드 호출
	 * 
	 * @return 오류 코드
	 */
	public int getErrorCode() {
		return justoolkit.engine.getErrorCode();
	}

	/**
	 * 오류 메시지 호출
	 * 
	 * @return 오류 메시지
	 * @throws Exception
	 */
	public String getErrorMSG() throws Exception {
		return justoolkit.engine.getErrorMSG();
	}

	/**
	 * 인증서 폐지요청서 생성
	 * 
	 * @param requestcontent
	 *            생성할 인증서 폐지요청서에 제공될 인증서폐지요청서 대상 정보
	 * @param auxiliaryCertificates
	 *            인증서폐지요청서 처리에 필요한 추가적인 인증서 정보
	 * @param reason
	 *            인증서 폐지 사유
	 * @return 생성된 인증서폐지요청서
	 * @throws USToolkitException
	 * @throws NullPointerException
	 */
	public byte[] makeRr(byte[] requestcontent,
			byte[] auxiliaryCertificates, int reason)
			throws USToolkitException, NullPointerException {
		byte[] response = null;
		if (requestcontent == null)
			throw new NullPointerException(msg[0]);
		if (!(reason == 1301 || reason == 1302 || reason == 1303
				|| reason == 1304 || reason == 1305 || reason == 1306
				|| reason == 1307 || reason == 1308))
			throw new MalformedDataException(new StringBuilder(msg[1])
					.append(reason).toString());
		this.handle = 0L;
		this.requestData = null;
		this.auxData = null;
		this.reasonCode = 0;
		this.requestData = requestcontent;
		if (auxiliaryCertificates != null) {
			this.auxData = auxiliaryCertificates;
		}
		this.reasonCode = reason;
		this.handle = justoolkit.engine.makeRr(requestcontent,
				auxiliaryCertificates, reason);
		if (this.handle != 0L)
			response = justoolkit.engine.getOutput();
		return response;
	}

	/**
	 * 인증서 폐지요청서 컨텐츠 생성
	 * 
	 * @param requestcontent
	 *            생성할 인증서 폐지요청서에 제공될 인증서폐지요청서 대상 정보
	 * @param rpRegKMCert
	 *            인증서폐지요청서 처리에 필요한 추가적인 인증서 정보
	 * @param reason
	 *            인증서 폐지 사유
	 * @return 생성된 인증서폐지요청서
	 * @throws USToolkitException
	 * @throws NullPointerException
	 */
	public byte[] makeRrContent(byte[] requestcontent,
			byte[] rpRegKMCert, int reason) throws USToolkitException,
			NullPointerException {
		byte[] protectedRrContent = null;
		if (requestcontent == null)
			throw new NullPointerException(msg[0]);
		if (!(reason == 1301 || reason == 1302 || reason == 1303
				|| reason == 1304 || reason == 1305 || reason == 1306
				|| reason == 1307 || reason == 1308))
			throw new MalformedDataException(new StringBuilder(msg[1]).append(reason).toString());
		this.handle = 0L;
		this.requestData = null;
		this.auxData = null;
		this.reasonCode = 0;
		this.requestData = requestcontent;
		if (rpRegKMCert != null) {
			this.auxData = rpRegKMCert;
		}
		this.reasonCode = reason;
		this.handle = justoolkit.engine.makeRrContent(requestcontent, rpRegKMCert,
				reason);
		if (this.handle != 0L)
			protectedRrContent = justoolkit.engine.getOutput();
		return protectedRrContent;
	}

	/**
	 * 앞서 생성한 인증서 폐지요청서로 RP 요청 처리
	 * 
	 * @param ktec_OID
	 *            키쌍 보호 알고리즘 OID
	 * @param rp_sign_Key
	 *            RP 개인키
	 * @param encryptedReasonCode
	 *            RP의 인증서폐지요청서에 대한 RP의 서명값
	 * @return 처리 결과
	 * @throws USToolkitException
	 * @throws NullPointerException
	 */
	public boolean makeRrRp(String ktec_OID, int rp_sign_Key,
			byte[] encryptedReasonCode)
			throws USToolkitException, NullPointerException {
		if (this.handle == 0L)
			throw new NullPointerException(msg[4]);
		if (ktec_OID == null)
			throw new NullPointerException(msg[3]);
		if (rp_sign_Key == 0)
			throw new NullPointerException(msg[5]);
		if (encryptedReasonCode == null)
			throw new NullPointerException(msg[6]);
		if (!justoolkit.oidTable.containsValue(ktec_OID))
			throw new NullPointerException(msg[2]);
		return justoolkit.engine.makeRrRp(this.handle, ktec_OID,
				rp_sign_Key, this.requestData, this.auxData,
				this.reasonCode, encryptedReasonCode);
	}

	/**
	 * 인증서 폐지 처리
	 * 
	 * @param ktec_Oid
	 *            키쌍 보호 알고리즘 OID
	 * @param msp_sign_Key
	 *            MSP 서명용 개인키
	 * @param encryptedRpCert
	 *            RP 인증서
	 * @param protectedRrContent
	 *            RP로부터 생성되어 전송된 인증서폐지요청서
	 * @param ktec_ROOT_Cert
	 *            KTEC 루트 인증서
	 * @param etriCert
	 *            추가 인증서
	 * @param reason
	 *            인증서 폐지 사유
	 * @return 처리 결과
	 * @throws NullPointerException
	 * @throws USToolkitException
	 */
	public boolean revokeCertificate(String ktec_Oid,
			int msp_sign_Key, byte[] encryptedRpCert,
			byte[] protectedRrContent, byte[] ktec_ROOT_Cert, byte[] etriCert,
			int reason) throws USToolkitException, NullPointerException {
		if (ktec_Oid == null)
			throw new NullPointerException(msg[3]);
		if (msp_sign_Key == 0)
			throw new NullPointerException(msg[5]);
		if (encryptedRpCert == null)
			throw new NullPointerException(msg[8]);
		if (protectedRrContent == null)
			throw new NullPointerException(msg[0]);
		if (ktec_ROOT_Cert == null)
			throw new NullPointerException(msg[7]);
		if (!(reason == 1301 || reason == 1302 || reason == 1303
				|| reason == 1304 || reason == 1305 || reason == 1306
				|| reason == 1307 || reason == 1308))
			throw new MalformedDataException(new StringBuilder(msg[1]).append(reason).toString());

		if (!justoolkit.oidTable.containsValue(ktec_Oid))
			throw new NullPointerException(msg[2]);
		return justoolkit.engine.revokeCertificate(ktec_Oid, msp_sign_Key,
				encryptedRpCert, protectedRrContent, ktec_ROOT_Cert, etriCert,
				reason);
	}
	private static final String[] msg;

	// 메시지 문자열은 XOR로 인코딩되어 있어 클래스 로딩 시 복원한다.
	static {
		String[] strings = new String[9];
		int index = 0;
		String encoded = "";
		int stage = -1;
		outer: while (true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int ready;
			if (length <= 1) {
				ready = 0;
			} else {
				ready = 1;
			}
			while (true) {
				if (ready == 0) {
					int keyIndex = pos;
					char[] buffer = chars;
					while (true) {
						char ch = buffer[pos];
						int key;
						switch (keyIndex % 5) {
							case 0:
								key = 60;
								break;
							case 1:
								key = 8;
								break;
							case 2:
								key = 120;
								break;
							case 3:
								key = 13;
								break;
							default:
								key = 51;
								break;
						}
						buffer[pos] = (char) (key ^ ch);
						pos = keyIndex + 1;
						if (length != 0) {
							break;
						}
						buffer = chars;
						keyIndex = pos;
						pos = length;
					}
					ready = 1;
					continue;
				}
				if (length <= pos) {
					String value = new String(chars).intern();
					switch (stage) {
						case 0:
							strings[index] = value;
							index = 2;
							encoded = "";
							stage = 1;
							continue outer;
						case 1:
							strings[index] = value;
							index = 3;
							encoded = "";
							stage = 2;
							continue outer;
						case 2:
							strings[index] = value;
							index = 4;
							encoded = "";
							stage = 3;
							continue outer;
						case 3:
							strings[index] = value;
							index = 5;
							encoded = "";
							stage = 4;
							continue outer;
						case 4:
							strings[index] = value;
							index = 6;
							encoded = "";
							stage = 5;
							continue outer;
						case 5:
							strings[index] = value;
							index = 7;
							encoded = "";
							stage = 6;
							continue outer;
						case 6:
							strings[index] = value;
							index = 8;
							encoded = "";
							stage = 7;
							continue outer;
						case 7:
							strings[index] = value;
							msg = strings;
							break outer;
						default:
							strings[index] = value;
							index = 1;
							encoded = "";
							stage = 0;
							continue outer;
					}
				}
				ready = 0;
			}
		}
	}

}
