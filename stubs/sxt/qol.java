/*
 * Keeps each secure channel as a Channel object held by NativeCore under a long handle, which olr
 * returns and every other call resolves through channel(), throwing SecureChannelPoolException for
 * an unknown handle. A master's opening message is built at creation, while the slave's answer is
 * built inside ria when it receives that opening; both go to the outgoing queue that awx reports
 * and zxq drains, and the master must then pass that answer back to its own ria. Session keys
 * exist only once ria has derived them, so pcf and pwg just test encKey, and seal and open refuse
 * to work before then; a master whose answer fails the MAC check has its keys cleared and stays
 * waiting. Data, keys and confidential data all go through seal and open, differing only in the
 * leading kind byte, which open checks so that a value wrapped as one kind cannot be unwrapped as
 * another.
 */
package sxt;

import com.talnora.fpl.ita.secu.bw.client.channel.SecureChannelSuite;
import com.talnora.fpl.ita.secu.bw.client.channel.SecureChannelType;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.AlreadyEstablishedSecureChannelException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.EncodingSecureChannelException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.InternalSecureChannelErrorException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.InvalidArgumentSecureChannelException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.NoAcceptedSecureChannelSuiteException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.NotReadySecureChannelException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.NotSupportedSecureChannelSuiteException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.NotSupportedVersionException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.SecureChannelFailedAuthenticationException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.SecureChannelPoolException;
import com.talnora.fpl.ita.secu.bw.client.exceptions.ConfidentialDataPoolException;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Map;

import javax.crypto.Cipher;

import core.NativeCore;

/**
 * Stand-in for sxt.qol, the secure channel of the device's native library bw-api-client-android
 * (not rebuilt here), in Java, for the one suite the client knows (FAST: KDF2-SHA256, AES-CBC,
 * HMAC-SHA256). Both sides hold the same pinned key. The master sends its suites and a nonce; the
 * slave picks a suite, answers with its nonce and a MAC of the exchange, and both derive the
 * session keys from the pinned key, the context and the nonces. A wrapped message is
 * IV, AES-CBC of (kind, payload), HMAC of both.
 */
public class qol {

	private static final byte VERSION = 1;
	private static final int NONCE = 32, MAC = 32, IV = 16;
	private static final byte DATA = 'D', KEY = 'K', CONFIDENTIAL = 'C';

	private static final class Channel {
		final Map<Integer, byte[]> suites;
		final byte[] context;
		final boolean master;
		final Deque<byte[]> outgoing = new ArrayDeque<>();
		byte[] opening;
		byte[] encKey, macKey;

		Channel(Map<Integer, byte[]> suites, byte[] context, boolean master) {
			this.suites = suites;
			this.context = context;
			this.master = master;
		}
	}

	/** create: a master queues its opening message */
	protected static long olr(Map<Integer, byte[]> suites, byte[] context, int type, byte[] a, boolean b, int c, long d, long e, byte[] f, byte[] g, int h)
			throws EncodingSecureChannelException, InvalidArgumentSecureChannelException, SecureChannelPoolException, InternalSecureChannelErrorException {
		Channel channel = new Channel(suites, context, SecureChannelType.fromId(type) == SecureChannelType.MASTER);
		if (channel.master) {
			ByteBuffer opening = ByteBuffer.allocate(2 + suites.size() + NONCE).put(VERSION).put((byte) suites.size());
			for (Integer suite : suites.keySet()) {
				opening.put((byte) (int) suite);
			}
			channel.opening = opening.put(NativeCore.random(NONCE)).array();
			channel.outgoing.add(channel.opening);
		}
		return NativeCore.keep(channel);
	}

	/** checkSCParameters */
	protected static void llc(Map<Integer, byte[]> suites, byte[] context, long a, boolean b, boolean c, boolean d, long e, int f, byte[] g, long h, byte[] i)
			throws EncodingSecureChannelException, InvalidArgumentSecureChannelException, NotSupportedSecureChannelSuiteException {
		if (context == null) {
			throw new InvalidArgumentSecureChannelException("no context");
		}
		for (Map.Entry<Integer, byte[]> entry : suites.entrySet()) {
			if (entry.getKey() == null) {
				throw new NotSupportedSecureChannelSuiteException("null");
			}
			SecureChannelSuite.fromId(entry.getKey());
			pinnedKey(entry.getValue());
		}
	}

	/** registers the exception classes; this stand-in throws them itself */
	protected static void pwo(Class<?>[] exceptions) {
	}

	/** dispose */
	protected static void veo(long index, long a) {
		NativeCore.drop(index);
	}

	/** doHandshake: the slave takes the opening, the master takes the answer */
	protected static void ria(long index, byte[] message, byte[] a, byte[] b, long c, long d, long e)
			throws SecureChannelPoolException, NoAcceptedSecureChannelSuiteException, SecureChannelFailedAuthenticationException,
			AlreadyEstablishedSecureChannelException, InternalSecureChannelErrorException, EncodingSecureChannelException,
			InvalidArgumentSecureChannelException, NotSupportedVersionException {
		Channel channel = channel(index);
		if (channel.encKey != null) {
			throw new AlreadyEstablishedSecureChannelException("the secure channel is already established");
		}
		if (message == null) {
			throw new InvalidArgumentSecureChannelException("no handshake message");
		}
		if (message.length < 2) {
			throw new EncodingSecureChannelException("handshake message too short");
		}
		if (message[0] != VERSION) {
			throw new NotSupportedVersionException("" + message[0]);
		}
		try {
			if (!channel.master) {
				int count = message[1] & 0xff;
				if (message.length != 2 + count + NONCE) {
					throw new EncodingSecureChannelException("bad opening message");
				}
				Integer suite = null;
				for (int i = 0; i < count && suite == null; i++) {
					if (channel.suites.containsKey((int) message[2 + i])) {
						suite = (int) message[2 + i];
					}
				}
				if (suite == null) {
					throw new NoAcceptedSecureChannelSuiteException("no suite in common");
				}
				byte[] nonce = NativeCore.random(NONCE);
				deriveKeys(channel, suite, Arrays.copyOfRange(message, 2 + count, message.length), nonce);
				byte[] head = ByteBuffer.allocate(2 + NONCE).put(VERSION).put((byte) (int) suite).put(nonce).array();
				byte[] mac = NativeCore.hmacSha256(channel.macKey, message, head);
				channel.outgoing.add(ByteBuffer.allocate(head.length + MAC).put(head).put(mac).array());
			} else {
				if (message.length != 2 + NONCE + MAC) {
					throw new EncodingSecureChannelException("bad answer message");
				}
				if (!channel.suites.containsKey((int) message[1])) {
					throw new NoAcceptedSecureChannelSuiteException("" + message[1]);
				}
				int count = channel.opening[1];
				deriveKeys(channel, message[1], Arrays.copyOfRange(channel.opening, 2 + count, channel.opening.length),
						Arrays.copyOfRange(message, 2, 2 + NONCE));
				byte[] mac = NativeCore.hmacSha256(channel.macKey, channel.opening, Arrays.copyOf(message, 2 + NONCE));
				if (!MessageDigest.isEqual(mac, Arrays.copyOfRange(message, 2 + NONCE, message.length))) {
					channel.encKey = null;
					channel.macKey = null;
					throw new SecureChannelFailedAuthenticationException("the other side does not hold the pinned key");
				}
			}
		} catch (GeneralSecurityException ex) {
			throw new InternalSecureChannelErrorException(ex.toString());
		}
	}

	/** hasHandshakeMessages */
	protected static boolean awx(long index, boolean a, int b, byte[] c, long d) throws SecureChannelPoolException {
		return !channel(index).outgoing.isEmpty();
	}

	/** isReady */
	protected static boolean pcf(long index, byte[] a, int b, byte[] c, byte[] d, boolean e, boolean f, byte[] g, boolean h, byte[] i) throws SecureChannelPoolException {
		return channel(index).encKey != null;
	}

	/** isWaiting */
	protected static boolean pwg(long index, int a, boolean b, byte[] c, byte[] d, byte[] e, boolean f, boolean g, boolean h) throws SecureChannelPoolException {
		return channel(index).encKey == null;
	}

	/** popHandshakeMessage */
	protected static byte[] zxq(long index, long a, byte[] b) throws SecureChannelPoolException, EncodingSecureChannelException {
		byte[] message = channel(index).outgoing.poll();
		if (message == null) {
			throw new EncodingSecureChannelException("no handshake message to send");
		}
		return message;
	}

	/** wrap */
	protected static byte[] uec(long index, byte[] data, long a, byte[] b, byte[] c, long d, int e, byte[] f, long g)
			throws SecureChannelPoolException, NotReadySecureChannelException, InvalidArgumentSecureChannelException, InternalSecureChannelErrorException {
		return seal(channel(index), DATA, data);
	}

	/** unwrap */
	protected static byte[] cqr(long index, byte[] wrapped, byte[] a, int b, long c, long d, boolean e, boolean f, byte[] g, int h)
			throws SecureChannelPoolException, NotReadySecureChannelException, InvalidArgumentSecureChannelException,
			SecureChannelFailedAuthenticationException, InternalSecureChannelErrorException, EncodingSecureChannelException {
		return open(channel(index), DATA, wrapped);
	}

	/** wrapKey */
	protected static byte[] jot(long index, long key, int a, long b, boolean c, long d, byte[] e, int f)
			throws SecureChannelPoolException, NotReadySecureChannelException, InvalidArgumentSecureChannelException, InternalSecureChannelErrorException {
		NativeCore.Key k = NativeCore.find(key, NativeCore.Key.class);
		if (k == null) {
			throw new InvalidArgumentSecureChannelException("The CryptoKey to wrap is unknown.");
		}
		return seal(channel(index), KEY, k.toBytes());
	}

	/** unwrapKey */
	protected static long bnu(long index, byte[] wrapped, byte[] a, long b, int c, byte[] d, byte[] e, byte[] f)
			throws SecureChannelPoolException, NotReadySecureChannelException, InvalidArgumentSecureChannelException,
			SecureChannelFailedAuthenticationException, InternalSecureChannelErrorException, EncodingSecureChannelException {
		return NativeCore.keep(NativeCore.Key.fromBytes(open(channel(index), KEY, wrapped)));
	}

	/** wrapConfidentialData */
	protected static byte[] qso(long index, long confidentialData, boolean a, byte[] b, boolean c, byte[] d)
			throws SecureChannelPoolException, NotReadySecureChannelException, InvalidArgumentSecureChannelException,
			InternalSecureChannelErrorException, ConfidentialDataPoolException {
		byte[] data = NativeCore.find(confidentialData, byte[].class);
		if (data == null) {
			throw new ConfidentialDataPoolException("unknown handle " + confidentialData);
		}
		return seal(channel(index), CONFIDENTIAL, data);
	}

	/** unwrapConfidentialData */
	protected static long fmp(long index, byte[] wrapped, int a)
			throws SecureChannelPoolException, NotReadySecureChannelException, InvalidArgumentSecureChannelException,
			SecureChannelFailedAuthenticationException, InternalSecureChannelErrorException, EncodingSecureChannelException {
		return NativeCore.keep(open(channel(index), CONFIDENTIAL, wrapped));
	}

	private static Channel channel(long index) throws SecureChannelPoolException {
		Channel channel = NativeCore.find(index, Channel.class);
		if (channel == null) {
			throw new SecureChannelPoolException("no secure channel at " + index);
		}
		return channel;
	}

	private static byte[] pinnedKey(byte[] parameters) throws InvalidArgumentSecureChannelException {
		NativeCore.Key key = parameters == null || parameters.length != 4 ? null
				: NativeCore.find(ByteBuffer.wrap(parameters).getInt(), NativeCore.Key.class);
		if (key == null) {
			throw new InvalidArgumentSecureChannelException("the pinned key is unknown");
		}
		return key.secret;
	}

	private static void deriveKeys(Channel channel, int suite, byte[] masterNonce, byte[] slaveNonce)
			throws GeneralSecurityException, InvalidArgumentSecureChannelException {
		byte[] info = ByteBuffer.allocate(channel.context.length + 2 * NONCE).put(channel.context).put(masterNonce).put(slaveNonce).array();
		byte[] keys = NativeCore.kdf2Sha256(pinnedKey(channel.suites.get(suite)), info, 64);
		channel.encKey = Arrays.copyOf(keys, 32);
		channel.macKey = Arrays.copyOfRange(keys, 32, 64);
	}

	private static byte[] seal(Channel channel, byte kind, byte[] payload)
			throws NotReadySecureChannelException, InvalidArgumentSecureChannelException, InternalSecureChannelErrorException {
		if (channel.encKey == null) {
			throw new NotReadySecureChannelException("the handshake is not over");
		}
		if (payload == null) {
			throw new InvalidArgumentSecureChannelException("nothing to wrap");
		}
		try {
			byte[] iv = NativeCore.random(IV);
			byte[] plain = ByteBuffer.allocate(1 + payload.length).put(kind).put(payload).array();
			byte[] sealed = NativeCore.aesCbc(Cipher.ENCRYPT_MODE, "PKCS5Padding", channel.encKey, iv, plain);
			byte[] mac = NativeCore.hmacSha256(channel.macKey, iv, sealed);
			return ByteBuffer.allocate(IV + sealed.length + MAC).put(iv).put(sealed).put(mac).array();
		} catch (GeneralSecurityException ex) {
			throw new InternalSecureChannelErrorException(ex.toString());
		}
	}

	private static byte[] open(Channel channel, byte kind, byte[] wrapped)
			throws NotReadySecureChannelException, InvalidArgumentSecureChannelException, EncodingSecureChannelException,
			SecureChannelFailedAuthenticationException, InternalSecureChannelErrorException {
		if (channel.encKey == null) {
			throw new NotReadySecureChannelException("the handshake is not over");
		}
		if (wrapped == null) {
			throw new InvalidArgumentSecureChannelException("nothing to unwrap");
		}
		if (wrapped.length < IV + 16 + MAC) {
			throw new EncodingSecureChannelException("wrapped message too short");
		}
		try {
			byte[] iv = Arrays.copyOf(wrapped, IV);
			byte[] sealed = Arrays.copyOfRange(wrapped, IV, wrapped.length - MAC);
			if (!MessageDigest.isEqual(NativeCore.hmacSha256(channel.macKey, iv, sealed), Arrays.copyOfRange(wrapped, wrapped.length - MAC, wrapped.length))) {
				throw new SecureChannelFailedAuthenticationException("the wrapped message was altered");
			}
			byte[] plain = NativeCore.aesCbc(Cipher.DECRYPT_MODE, "PKCS5Padding", channel.encKey, iv, sealed);
			if (plain.length == 0 || plain[0] != kind) {
				throw new InvalidArgumentSecureChannelException("the wrapped message holds another kind of value");
			}
			return Arrays.copyOfRange(plain, 1, plain.length);
		} catch (GeneralSecurityException ex) {
			throw new InternalSecureChannelErrorException(ex.toString());
		}
	}
}
