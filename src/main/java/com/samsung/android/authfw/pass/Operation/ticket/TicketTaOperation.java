/*
 * Builds FIDO pass-ticket commands as TLV structures, hands them to the TzApp singleton for secure
 * execution and parses the reply bytes into a typed response. Each public method wraps a private
 * worker in a catch-all that logs the exception message and returns null. Callers therefore get
 * null for every failure: a failed precondition, malformed base64, an empty encoding or an empty
 * secure reply. Most workers hash a nonce seed joined with the service event id, hash the caller,
 * app and service user ids into an access token, and attach the attestation certificate followed
 * by the device certificate. Register and deregister build their command inside a CommandGenerator
 * so that the DRK key handle passed to it by execSecurelyWithDrk can be embedded, while consume,
 * sign and verify encode up front and call execSecurely.
 */
package com.samsung.android.authfw.pass.Operation.ticket;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;
import com.samsung.android.auth.client.AuthServiceClient;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.common.tz.CommandGenerator;
import com.samsung.android.authfw.common.tz.TzApp;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvAccessToken;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvAuthAuthToken;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvCertificate;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvDrkKeyHandle;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvFidoChallenge;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvFidoConsumePassTicketCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvFidoConsumePassTicketResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvFidoExtensionKeyHandle;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvFidoMakeDeregisterExtensionCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvFidoMakeDeregisterExtensionResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvFidoMakeRegisterExtensionCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvFidoMakeRegisterExtensionResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvFidoMakeSignExtensionCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvFidoMakeSignExtensionResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvFidoPassAuthTicket;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvFidoPassVerifyTicket;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvFidoVerifyPassTicketCommand;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvFidoVerifyPassTicketResponse;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvNonce;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvSignature;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvTicketOfflineModePolicy;
import com.samsung.android.authfw.pass.Operation.Tlv.TlvTime;
import com.samsung.android.authfw.pass.common.utils.Encoding;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state beyond the log tag, and each call builds fresh TLVs, so the public methods can be
 * called in any order.
 */
class TicketTaOperation
{
	private static final String TAG = TicketTaOperation.class.getSimpleName();

	/**
	 * Builds the consume command from the raw ticket bytes, the access token and the current time
	 * only, with no nonce and no certificates. Returns null when encoding gives null or no bytes,
	 * or when the secure reply is empty; otherwise the reply is parsed as is.
	 */
	private TlvFidoConsumePassTicketResponse doConsumeFidoPassTicket(byte[] a_byPassTicket,
			TicketOperationArgs a_kTicketOperationArgs)
	{
		PSLog.i(TAG, "cfpt");

		TlvFidoConsumePassTicketResponse kTlvFidoConsumePassTicketResponse = null;

		TlvFidoPassVerifyTicket kTlvFidoPassVerifyTicket = TlvFidoPassVerifyTicket.newBuilder(a_byPassTicket).build();
		// The three ids are joined with no separator before hashing, so caller "ab", app "c" and
		// user "d" hash the UTF-8 bytes of "abcd", the same input as caller "a", app "bc" and user
		// "d".
		TlvAccessToken kTlvAccessToken = TlvAccessToken.newBuilder(
				Encoding.hash((a_kTicketOperationArgs.getCallerId() + a_kTicketOperationArgs.getAppId() + a_kTicketOperationArgs.getSvcUserId()).getBytes(Charset.forName("UTF-8")))).build();
		// Milliseconds since the epoch, read while the command is built.
		TlvTime kTlvTime = TlvTime.newBuilder(System.currentTimeMillis()).build();
		TlvFidoConsumePassTicketCommand kTlvFidoConsumePassTicketCommand = TlvFidoConsumePassTicketCommand.newBuilder(
				kTlvAccessToken, kTlvFidoPassVerifyTicket, kTlvTime).build();

		byte[] byConsumePassTicketCommand = kTlvFidoConsumePassTicketCommand.encode();
		if (byConsumePassTicketCommand == null || byConsumePassTicketCommand.length == 0)
		{
			PSLog.e(TAG, "getting tlvSaDeregisterUpCommand failed");
		}
		else
		{
			byte[] byConsumePassTicketResponse = TzApp.getInstance().execSecurely(byConsumePassTicketCommand);
			// An empty reply is treated as the failure case and leaves the result null.
			if (byConsumePassTicketResponse.length == 0)
			{
				PSLog.e(TAG, "failed to securely tz-execute");
			}
			else
			{
				kTlvFidoConsumePassTicketResponse = new TlvFidoConsumePassTicketResponse(byConsumePassTicketResponse);
			}
		}
		PSLog.i(TAG, "cfpt completed");

		return kTlvFidoConsumePassTicketResponse;
	}

	/**
	 * Deregistration carries no auth token. The extension key handle is optional, but both
	 * certificates are required base64 strings, and malformed base64 makes Guava throw
	 * IllegalArgumentException.
	 */
	private TlvFidoMakeDeregisterExtensionResponse doMakeFidoDeregisterExtension(String a_strNonceSeed,
			final TicketOperationArgs a_kTicketOperationArgs, String a_strKeyHandle, String a_strAttKeyCert,
			String a_strDeviceCert)
	{
		TlvFidoMakeDeregisterExtensionResponse kTlvFidoMakeDeregisterExtensionResponse = null;

		PSLog.i(TAG, "mfde");

		// Guava's checkArgument throws IllegalArgumentException for a null or empty seed or event
		// id, and the public wrapper turns that into a logged null result.
		Preconditions.checkArgument(a_strNonceSeed != null && a_strNonceSeed.length() > 0);
		Preconditions.checkArgument(a_kTicketOperationArgs.getSvcEventId() != null && a_kTicketOperationArgs.getSvcEventId().length() > 0);
		// The nonce hashes the seed joined directly to the event id, so seed "s1" with event "e9"
		// hashes the UTF-8 bytes of "s1e9".
		final TlvNonce tlvNonce = TlvNonce.newBuilder(Encoding.hash(
				(a_strNonceSeed + a_kTicketOperationArgs.getSvcEventId()).getBytes(Charset.forName("UTF-8")))).build();

		final TlvAccessToken tlvAccessToken = TlvAccessToken.newBuilder(
				Encoding.hash((a_kTicketOperationArgs.getCallerId() + a_kTicketOperationArgs.getAppId() + a_kTicketOperationArgs.getSvcUserId()).getBytes(Charset.forName("UTF-8")))).build();

		TlvFidoExtensionKeyHandle tmpTlvFidoExtensionKeyHandle = null;
		// A null or empty key handle leaves the extension key handle null, and it is then passed
		// as null to the command builder's setter.
		if (a_strKeyHandle != null && a_strKeyHandle.length() > 0)
		{
			tmpTlvFidoExtensionKeyHandle = TlvFidoExtensionKeyHandle.newBuilder(
					BaseEncoding.base64().decode(a_strKeyHandle)).build();
		}

		// The anonymous CommandGenerator below can only capture final or effectively final locals,
		// and the temporary is reassigned above, so it is copied into a final variable.
		final TlvFidoExtensionKeyHandle tlvFidoExtensionKeyHandle = tmpTlvFidoExtensionKeyHandle;

		TlvCertificate kTlvCertificateAtt = TlvCertificate.newBuilder(
				BaseEncoding.base64().decode(a_strAttKeyCert)).build();
		TlvCertificate kTlvCertificateDevice = TlvCertificate.newBuilder(
				BaseEncoding.base64().decode(a_strDeviceCert)).build();

		// The list holds the attestation certificate first and the device certificate second, and
		// that order is carried into the encoded command.
		final List<TlvCertificate> tlvCertificates = new ArrayList<TlvCertificate>();
		tlvCertificates.add(kTlvCertificateAtt);
		tlvCertificates.add(kTlvCertificateDevice);

		// The command cannot be encoded ahead of time because it needs the DRK key handle, which
		// execSecurelyWithDrk passes to getCommand. Everything else is built before this point and
		// captured, so getCommand only wraps the key handle and encodes.
		CommandGenerator commandGenerator = new CommandGenerator()
		{
			@Override
			public byte[] getCommand(AuthServiceClient client, byte[] a_byDrkKeyHandle)
			{
				TlvDrkKeyHandle tlvDrkKeyHandle = TlvDrkKeyHandle.newBuilder(a_byDrkKeyHandle).build();
				TlvFidoMakeDeregisterExtensionCommand tlvFidoMakeDeregisterExtensionCommand = TlvFidoMakeDeregisterExtensionCommand.newBuilder(
						tlvNonce, tlvAccessToken, tlvDrkKeyHandle, tlvCertificates).setTlvFidoExtensionKeyHandle(tlvFidoExtensionKeyHandle).build();

				byte[] bySaDeregisterUpCommand = tlvFidoMakeDeregisterExtensionCommand.encode();
				if (bySaDeregisterUpCommand == null || bySaDeregisterUpCommand.length == 0)
				{
					PSLog.e(TAG, "getting tlvSaDeregisterUpCommand failed");
					// A failed encoding is handed back as an empty array rather than null.
					bySaDeregisterUpCommand = new byte[0];
				}
				return bySaDeregisterUpCommand;
			}
		};

		byte[] bySaDeregisterUpResponse = TzApp.getInstance().execSecurelyWithDrk(commandGenerator);
		// execSecurelyWithDrk signals failure with an empty reply here, and the method then
		// returns null instead of parsing it.
		if (bySaDeregisterUpResponse.length == 0)
		{
			PSLog.e(TAG, "execSecurelyWithDrk() failed");
		}
		else
		{
			kTlvFidoMakeDeregisterExtensionResponse = new TlvFidoMakeDeregisterExtensionResponse(
					bySaDeregisterUpResponse);
		}

		PSLog.i(TAG, "mfde completed");
		return kTlvFidoMakeDeregisterExtensionResponse;
	}

	/**
	 * Follows the deregister path but also carries the auth token and has no extension key handle.
	 * The token bytes are passed to the builder without a length check, unlike the verify path,
	 * where an empty token is simply omitted.
	 */
	private TlvFidoMakeRegisterExtensionResponse doMakeFidoRegisterExtension(Context context, String a_strNonceSeed,
			final TicketOperationArgs a_kTicketOperationArgs, byte[] a_byAuthToken,
			String a_strAttKeyCert, String a_strDeviceCert)
	{
		TlvFidoMakeRegisterExtensionResponse kTlvFidoMakeRegisterExtensionResponse = null;

		PSLog.i(TAG, "mfre");

		Preconditions.checkArgument(a_strNonceSeed != null && a_strNonceSeed.length() > 0);
		Preconditions.checkArgument(a_kTicketOperationArgs.getSvcEventId() != null && a_kTicketOperationArgs.getSvcEventId().length() > 0);
		final TlvNonce tlvNonce = TlvNonce.newBuilder(Encoding.hash(
				(a_strNonceSeed + a_kTicketOperationArgs.getSvcEventId()).getBytes(Charset.forName("UTF-8")))).build();

		final TlvAuthAuthToken tlvAuthAuthToken = TlvAuthAuthToken.newBuilder(a_byAuthToken).build();
		final TlvAccessToken tlvAccessToken = TlvAccessToken.newBuilder(
				Encoding.hash((a_kTicketOperationArgs.getCallerId() + a_kTicketOperationArgs.getAppId() + a_kTicketOperationArgs.getSvcUserId()).getBytes(Charset.forName("UTF-8")))).build();
		TlvCertificate kTlvCertificateAtt = TlvCertificate.newBuilder(
				BaseEncoding.base64().decode(a_strAttKeyCert)).build();
		TlvCertificate kTlvCertificateDevice = TlvCertificate.newBuilder(
				BaseEncoding.base64().decode(a_strDeviceCert)).build();

		final List<TlvCertificate> tlvCertificates = new ArrayList<TlvCertificate>();
		tlvCertificates.add(kTlvCertificateAtt);
		tlvCertificates.add(kTlvCertificateDevice);

		//Open DRK
		CommandGenerator commandGenerator = new CommandGenerator()
		{
			@Override
			public byte[] getCommand(AuthServiceClient client, byte[] a_byDrkKeyHandle)
			{
				TlvDrkKeyHandle tlvDrkKeyHandle = TlvDrkKeyHandle.newBuilder(a_byDrkKeyHandle).build();
				// TLVs are given in the order nonce, auth token, access token, DRK key handle and
				// certificates.
				TlvFidoMakeRegisterExtensionCommand tlvFidoMakeRegisterExtensionCommand = TlvFidoMakeRegisterExtensionCommand.newBuilder(
						tlvNonce, tlvAuthAuthToken, tlvAccessToken, tlvDrkKeyHandle, tlvCertificates).build();

				byte[] bySaRegisterUpCommand = tlvFidoMakeRegisterExtensionCommand.encode();
				if (bySaRegisterUpCommand == null || bySaRegisterUpCommand.length == 0)
				{
					PSLog.e(TAG, "getting tlvSaSignUpCommand failed");
					// An empty array is returned in place of a failed encoding, as in the
					// deregister generator.
					bySaRegisterUpCommand = new byte[0];
				}

				return bySaRegisterUpCommand;
			}
		};

		byte[] bySaRegisterUpResponse = TzApp.getInstance().execSecurelyWithDrk(commandGenerator);
		// An empty reply leaves the result null; any other reply is parsed as a register extension
		// response.
		if (bySaRegisterUpResponse.length == 0)
		{
			PSLog.e(TAG, "execSecurelyWithDrk() failed");
		}
		else
		{
			kTlvFidoMakeRegisterExtensionResponse = new TlvFidoMakeRegisterExtensionResponse(
					bySaRegisterUpResponse);
		}
		PSLog.i(TAG, "mfre completed");

		return kTlvFidoMakeRegisterExtensionResponse;
	}

	/**
	 * Needs no DRK key handle, so the command is encoded directly and sent through execSecurely.
	 * Here the extension key handle is required and is decoded from base64 with no emptiness
	 * check.
	 */
	private TlvFidoMakeSignExtensionResponse doMakeFidoSignExtension(String a_strNonceSeed,
			final TicketOperationArgs a_kTicketOperationArgs, byte[] a_byAuthToken,
			String a_strKeyHandle, String a_strAttKeyCert, String a_strDeviceCert)
	{
		TlvFidoMakeSignExtensionResponse kTlvFidoMakeSignExtensionResponse = null;

		PSLog.i(TAG, "mfse");

		Preconditions.checkArgument(a_strNonceSeed != null && a_strNonceSeed.length() > 0);
		Preconditions.checkArgument(a_kTicketOperationArgs.getSvcEventId() != null && a_kTicketOperationArgs.getSvcEventId().length() > 0);
		final TlvNonce tlvNonce = TlvNonce.newBuilder(Encoding.hash(
				(a_strNonceSeed + a_kTicketOperationArgs.getSvcEventId()).getBytes(Charset.forName("UTF-8")))).build();

		final TlvAuthAuthToken tlvAuthAuthToken = TlvAuthAuthToken.newBuilder(a_byAuthToken).build();
		final TlvAccessToken tlvAccessToken = TlvAccessToken.newBuilder(
				Encoding.hash((a_kTicketOperationArgs.getCallerId() + a_kTicketOperationArgs.getAppId() + a_kTicketOperationArgs.getSvcUserId()).getBytes(Charset.forName("UTF-8")))).build();
		TlvFidoExtensionKeyHandle kTlvFidoExtensionKeyHandle = TlvFidoExtensionKeyHandle.newBuilder(
				BaseEncoding.base64().decode(a_strKeyHandle)).build();
		TlvCertificate kTlvCertificateAtt = TlvCertificate.newBuilder(
				BaseEncoding.base64().decode(a_strAttKeyCert)).build();
		TlvCertificate kTlvCertificateDevice = TlvCertificate.newBuilder(
				BaseEncoding.base64().decode(a_strDeviceCert)).build();

		final List<TlvCertificate> tlvCertificates = new ArrayList<TlvCertificate>();
		tlvCertificates.add(kTlvCertificateAtt);
		tlvCertificates.add(kTlvCertificateDevice);

		// TLVs are given in the order nonce, auth token, access token, extension key handle and
		// certificates.
		TlvFidoMakeSignExtensionCommand kTlvFidoMakeSignExtensionCommand = TlvFidoMakeSignExtensionCommand.newBuilder(
				tlvNonce, tlvAuthAuthToken, tlvAccessToken, kTlvFidoExtensionKeyHandle, tlvCertificates).build();

		byte[] bySaSignUpCommand = kTlvFidoMakeSignExtensionCommand.encode();
		if (bySaSignUpCommand == null || bySaSignUpCommand.length == 0)
		{
			PSLog.e(TAG, "getting tlvSaSignUpCommand failed");
		}
		else
		{
			byte[] bySaSignUpResponse = TzApp.getInstance().execSecurely(bySaSignUpCommand);
			// As with consume, only a non-empty reply is parsed, and the method otherwise returns
			// null.
			if (bySaSignUpResponse.length == 0)
			{
				PSLog.e(TAG, "failed to securely tz-execute");
			}
			else
			{
				kTlvFidoMakeSignExtensionResponse = new TlvFidoMakeSignExtensionResponse(
						bySaSignUpResponse);
			}
		}
		PSLog.i(TAG, "mfse completed");

		return kTlvFidoMakeSignExtensionResponse;
	}

	/**
	 * Builds the verify command from the challenge, the signed challenge, the pass auth ticket and
	 * the usual nonce, access token and certificates. The auth token, offline policy and current
	 * time are optional.
	 */
	private TlvFidoVerifyPassTicketResponse doVerifyFidoPassTicket(String a_strNonceSeed,
			TicketOperationArgs a_kTicketOperationArgs, byte[] a_byAuthToken, byte[] a_byChallenge,
			byte[] a_bySignedChallenge, byte[] a_byPassAuthTicket, String a_strAttKeyCert,
			String a_strDeviceCert, byte[] byTicketPolicy)
	{
		TlvFidoVerifyPassTicketResponse kTlvFidoVerifyPassTicketResponse = null;

		PSLog.i(TAG, "vfpt");

		Preconditions.checkArgument(a_strNonceSeed != null && a_strNonceSeed.length() > 0);
		Preconditions.checkArgument(a_kTicketOperationArgs.getSvcEventId() != null && a_kTicketOperationArgs.getSvcEventId().length() > 0);
		TlvNonce tlvNonce = TlvNonce.newBuilder(Encoding.hash(
				(a_strNonceSeed + a_kTicketOperationArgs.getSvcEventId()).getBytes(Charset.forName("UTF-8")))).build();

		TlvAuthAuthToken tlvAuthAuthToken = null;
		// A null or empty token leaves the auth token TLV null, so it is passed as null to
		// setTlvAuthAuthToken.
		if (a_byAuthToken != null && a_byAuthToken.length > 0)
		{
			tlvAuthAuthToken = TlvAuthAuthToken.newBuilder(a_byAuthToken).build();
		}

		TlvFidoChallenge kTlvFidoChallenge = TlvFidoChallenge.newBuilder(a_byChallenge).build();
		TlvFidoPassAuthTicket kTlvFidoPassAuthTicket = TlvFidoPassAuthTicket.newBuilder(a_byPassAuthTicket).build();
		// Both stay null unless a non-empty policy is given, which means the overload without a
		// policy sends neither of them.
		TlvTime tlvTime = null;
		TlvTicketOfflineModePolicy tlvTicketOfflineModePolicy = null;
		// The current time is only sent along with an offline mode policy
		if (byTicketPolicy != null && byTicketPolicy.length > 0)
		{
			tlvTicketOfflineModePolicy = TlvTicketOfflineModePolicy.newBuilder(byTicketPolicy).build();

			tlvTime = TlvTime.newBuilder(System.currentTimeMillis()).build();
		}

		// The signed challenge bytes are wrapped as they are, with no length check.
		TlvSignature tlvSignature = TlvSignature.newBuilder(a_bySignedChallenge).build();
		TlvAccessToken tlvAccessToken = TlvAccessToken.newBuilder(
				Encoding.hash((a_kTicketOperationArgs.getCallerId() + a_kTicketOperationArgs.getAppId() + a_kTicketOperationArgs.getSvcUserId()).getBytes(Charset.forName("UTF-8")))).build();
		TlvCertificate kTlvCertificateAtt = TlvCertificate.newBuilder(
				BaseEncoding.base64().decode(a_strAttKeyCert)).build();
		TlvCertificate kTlvCertificateDevice = TlvCertificate.newBuilder(
				BaseEncoding.base64().decode(a_strDeviceCert)).build();

		List<TlvCertificate> kCertificates = new ArrayList<TlvCertificate>();
		kCertificates.add(kTlvCertificateAtt);
		kCertificates.add(kTlvCertificateDevice);

		// Required TLVs go into newBuilder, and the three optional ones go through setters that
		// receive null when absent.
		TlvFidoVerifyPassTicketCommand kTlvFidoVerifyPassTicketCommand = TlvFidoVerifyPassTicketCommand.newBuilder(
				tlvNonce, kTlvFidoChallenge, kTlvFidoPassAuthTicket, tlvSignature, tlvAccessToken, kCertificates).setTlvAuthAuthToken(
				tlvAuthAuthToken).setTlvTicketOfflineModePolicy(tlvTicketOfflineModePolicy).setTlvCurrentTime(
				tlvTime).build();

		byte[] byVerifyPassTicketCommand = kTlvFidoVerifyPassTicketCommand.encode();
		if (byVerifyPassTicketCommand == null || byVerifyPassTicketCommand.length == 0)
		{
			PSLog.e(TAG, "getting tlvSaDeregisterUpCommand failed");
		}
		else
		{
			byte[] byVerifyPassTicketResponse = TzApp.getInstance().execSecurely(byVerifyPassTicketCommand);
			// An empty reply leaves the result null.
			if (byVerifyPassTicketResponse.length == 0)
			{
				PSLog.e(TAG, "failed to securely tz-execute");
			}
			else
			{
				kTlvFidoVerifyPassTicketResponse = new TlvFidoVerifyPassTicketResponse(
						byVerifyPassTicketResponse);
			}
		}
		PSLog.i(TAG, "vfpt completed");

		return kTlvFidoVerifyPassTicketResponse;
	}

	/**
	 * Any exception from the worker, including a failed precondition or bad input, is logged by
	 * message and turned into a null return.
	 */
	public TlvFidoConsumePassTicketResponse consumeFidoPassTicket(byte[] a_byPassTicket,
			TicketOperationArgs a_kTicketOperationArgs)
	{
		TlvFidoConsumePassTicketResponse tlvConsumePassTicketResponse = null;
		try
		{
			tlvConsumePassTicketResponse = doConsumeFidoPassTicket(a_byPassTicket, a_kTicketOperationArgs);
		}
		catch (Exception e)
		{
			PSLog.e(TAG, "consumeFidoPassTicket failed : " + e.getMessage());
		}
		return tlvConsumePassTicketResponse;
	}

	/**
	 * Wraps the deregister worker, so a null return covers both exceptions and an empty secure
	 * reply.
	 */
	public TlvFidoMakeDeregisterExtensionResponse makeFidoDeregisterExtension(String a_strNonceSeed,
			TicketOperationArgs a_kTicketOperationArgs, String a_strKeyHandle, String a_strAttKeyCert,
			String a_strDeviceCert)
	{
		TlvFidoMakeDeregisterExtensionResponse tlvMakeDeregisterExtensionResponse = null;
		try
		{
			tlvMakeDeregisterExtensionResponse = doMakeFidoDeregisterExtension(a_strNonceSeed,
					a_kTicketOperationArgs, a_strKeyHandle, a_strAttKeyCert, a_strDeviceCert);
		}
		catch (Exception e)
		{
			PSLog.e(TAG, "makeFidoDeregisterExtension failed : " + e.getMessage());
		}
		return tlvMakeDeregisterExtensionResponse;
	}

	/**
	 * Passes the context through to the worker together with the other arguments, and returns null
	 * after logging if the worker throws.
	 */
	public TlvFidoMakeRegisterExtensionResponse makeFidoRegisterExtension(Context context,
			String a_strNonceSeed, TicketOperationArgs a_kTicketOperationArgs, byte[] a_byAuthToken,
			String a_strAttKeyCert, String a_strDeviceCert)
	{
		TlvFidoMakeRegisterExtensionResponse tlvRegisterExtensionResponse = null;
		try
		{
			tlvRegisterExtensionResponse = doMakeFidoRegisterExtension(context, a_strNonceSeed,
					a_kTicketOperationArgs, a_byAuthToken, a_strAttKeyCert, a_strDeviceCert);
		}
		catch (Exception e)
		{
			PSLog.e(TAG, "makeFidoRegisterExtension failed : " + e.getMessage());
		}
		return tlvRegisterExtensionResponse;
	}

	/**
	 * Wraps the sign worker. A null or malformed key handle throws inside the worker and ends up
	 * as a logged null result.
	 */
	public TlvFidoMakeSignExtensionResponse makeFidoSignExtension(String a_strNonceSeed,
			TicketOperationArgs a_kTicketOperationArgs, byte[] a_byAuthToken, String a_strKeyHandle,
			String a_strAttKeyCert, String a_strDeviceCert)
	{
		TlvFidoMakeSignExtensionResponse tlvMakeSignExtensionResponse = null;
		try
		{
			tlvMakeSignExtensionResponse = doMakeFidoSignExtension(a_strNonceSeed,
					a_kTicketOperationArgs, a_byAuthToken, a_strKeyHandle, a_strAttKeyCert, a_strDeviceCert);
		}
		catch (Exception e)
		{
			PSLog.e(TAG, "makeFidoSignExtension failed : " + e.getMessage());
		}
		return tlvMakeSignExtensionResponse;
	}

	/**
	 * Passes a null policy, so the command carries no offline mode policy and no current time.
	 */
	public TlvFidoVerifyPassTicketResponse verifyFidoPassTicket(String a_strNonceSeed,
			TicketOperationArgs a_kTicketOperationArgs, byte[] a_byAuthToken, byte[] a_byChallenge,
			byte[] a_bySignedChallenge, byte[] a_byPassAuthTicket, String a_strAttKeyCert,
			String a_strDeviceCert)
	{
		TlvFidoVerifyPassTicketResponse kTlvFidoVerifyPassTicketResponse = null;
		try
		{
			kTlvFidoVerifyPassTicketResponse = doVerifyFidoPassTicket(a_strNonceSeed,
					a_kTicketOperationArgs, a_byAuthToken, a_byChallenge, a_bySignedChallenge,
					a_byPassAuthTicket, a_strAttKeyCert, a_strDeviceCert, null);
		}
		catch (Exception e)
		{
			PSLog.e(TAG, "verifyFidoPassTicket failed : " + e.getMessage());
		}
		return kTlvFidoVerifyPassTicketResponse;
	}

	/**
	 * A null or empty policy array behaves exactly like the overload without a policy, while a
	 * non-empty one also adds the current time.
	 */
	public TlvFidoVerifyPassTicketResponse verifyFidoPassTicket(String a_strNonceSeed,
			TicketOperationArgs a_kTicketOperationArgs, byte[] a_byAuthToken, byte[] a_byChallenge,
			byte[] a_bySignedChallenge, byte[] a_byPassAuthTicket, String a_strAttKeyCert,
			String a_strDeviceCert, byte[] byTicketPolicy)
	{
		TlvFidoVerifyPassTicketResponse kTlvFidoVerifyPassTicketResponse = null;
		try
		{
			kTlvFidoVerifyPassTicketResponse = doVerifyFidoPassTicket(a_strNonceSeed,
					a_kTicketOperationArgs, a_byAuthToken, a_byChallenge, a_bySignedChallenge,
					a_byPassAuthTicket, a_strAttKeyCert, a_strDeviceCert, byTicketPolicy);
		}
		catch (Exception e)
		{
			PSLog.e(TAG, "verifyFidoPassTicket failed : " + e.getMessage());
		}
		return kTlvFidoVerifyPassTicketResponse;
	}
}
