/*
 * Holds one secure channel as a long index obtained at construction and drives it through a
 * handshake, then turns bytes, keys and confidential data into wrapped form and back.
 * onReceiveHandshakeMessage feeds each incoming message to doHandshake, reads the resulting state
 * through isWaiting, isReady and hasHandshakeMessages, and reports to the caller's
 * ISecureChannelCallBack. The working methods first reject a disposed channel, whose index is -1,
 * with NotFoundSecureChannelException. Each then makes its underlying call while holding the
 * static BlackWhiteAPI.cryptoLock, so calls from different instances never overlap. After dispose,
 * every call but dispose itself fails.
 */
package com.talnora.fpl.ita.secu.bw.client;

import com.talnora.fpl.ita.secu.bw.client.channel.ISecureChannel;
import com.talnora.fpl.ita.secu.bw.client.channel.ISecureChannelCallBack;
import com.talnora.fpl.ita.secu.bw.client.channel.SecureChannelType;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.AlreadyEstablishedSecureChannelException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.EncodingSecureChannelException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.InternalSecureChannelErrorException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.InvalidArgumentSecureChannelException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.InvalidOperationSecureChannelException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.NoAcceptedSecureChannelSuiteException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.NotFoundSecureChannelException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.NotReadySecureChannelException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.NotSupportedSecureChannelSuiteException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.NotSupportedVersionException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.SecureChannelFailedAuthenticationException;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.SecureChannelPoolException;
import com.talnora.fpl.ita.secu.bw.client.channel.parameters.SecureChannelParameters;
import com.talnora.fpl.ita.secu.bw.client.crypto.ICryptoKey;
import com.talnora.fpl.ita.secu.bw.client.exceptions.ConfidentialDataPoolException;

import sxt.qol;

/**
 * Instances share no state with each other except the static lock, and the index field is the only
 * per-instance state.
 */
public class NatifSecureChannel extends qol implements ISecureChannel {

	public NatifSecureChannel(SecureChannelParameters p, SecureChannelType type)
			throws EncodingSecureChannelException, InvalidArgumentSecureChannelException,
			SecureChannelPoolException, InternalSecureChannelErrorException {

		// Obtaining the index happens under the same lock as every later use of it.
		synchronized (BlackWhiteAPI.cryptoLock) {
			// If olr throws, the object is never constructed, so no instance exists without an
			// index.
			this.index = olr(p.getSCSuiteParametersForJni(), p.getContext(), type.getId(),
					null, true, 1, 1L, 1L, null, null, 1);
		}
	}

	/**
	 * Static and lock-free, unlike the constructor: it passes the same suite parameters, but with
	 * a caller-supplied context, and returns nothing, so its only outcome is normal return or one
	 * of its declared exceptions.
	 */
	public static void checkSCParameters(SecureChannelParameters p,
			byte[] context) throws EncodingSecureChannelException,
			InvalidArgumentSecureChannelException,
			NotSupportedSecureChannelSuiteException {

		llc(p.getSCSuiteParametersForJni(), context,
				1L, true, true, true, 1L, 1, null, 1L, null);

	}

	public static void initSecureChannelExceptions() {
		// Passes twelve exception classes in one array; it takes no lock and touches no instance.
		pwo(new Class<?>[] {
						NoAcceptedSecureChannelSuiteException.class,
						SecureChannelFailedAuthenticationException.class,
						AlreadyEstablishedSecureChannelException.class,
						InternalSecureChannelErrorException.class,
						InvalidArgumentSecureChannelException.class,
						NotSupportedVersionException.class,
						NotSupportedSecureChannelSuiteException.class,
						EncodingSecureChannelException.class,
						InvalidOperationSecureChannelException.class,
						NotReadySecureChannelException.class,
						SecureChannelPoolException.class,
						ConfidentialDataPoolException.class});
	}

	/**
	 * Package-private, so other code in this package can read it; -1 marks a disposed channel.
	 */
	long index; // native index of the secure channel

	private static final long NOT_INDEX = -1L; // the index once the channel is disposed

	@Override
	public void dispose() {
		synchronized (BlackWhiteAPI.cryptoLock) {
			// Makes dispose idempotent: a second call sees NOT_INDEX and does nothing, so veo runs
			// at most once per index.
			if (this.index != NOT_INDEX) {
				veo(this.index, 1L);
				// From here on, every index check in the other methods throws
				// NotFoundSecureChannelException.
				this.index = NOT_INDEX;
			}
		}
	}

	protected void doHandshake(byte[] is_message)
			throws NotFoundSecureChannelException,
			SecureChannelPoolException,
			NoAcceptedSecureChannelSuiteException,
			SecureChannelFailedAuthenticationException,
			AlreadyEstablishedSecureChannelException,
			InternalSecureChannelErrorException,
			EncodingSecureChannelException, 
			InvalidArgumentSecureChannelException,
			NotSupportedVersionException,
			NotSupportedSecureChannelSuiteException
	{
		// Compares against the literal -1, the same value as NOT_INDEX, and checks before taking
		// the lock.
		if(this.index == -1)
			throw new NotFoundSecureChannelException("this secure channel has been disposed ");
		synchronized(BlackWhiteAPI.cryptoLock)
		{
			// Only the channel state changes here; any reply is read separately through
			// popHandshakeMessage.
			ria(this.index,is_message,null,null,1L,1L,1L);
		}
	}

	protected boolean hasHandshakeMessages()
			throws NotFoundSecureChannelException, SecureChannelPoolException {
		if (this.index == -1)
			throw new NotFoundSecureChannelException("this secure channel has been disposed ");
		synchronized (BlackWhiteAPI.cryptoLock) 
		{
			// Lets the ready branch choose between onReady with a final message and onReady
			// without one.
			return awx(this.index, true, 1, null, 1L);
		}
	}

	protected boolean isReady() throws NotFoundSecureChannelException,
			SecureChannelPoolException {
		if (this.index == -1)
			throw new NotFoundSecureChannelException("this secure channel has been disposed ");
		synchronized (BlackWhiteAPI.cryptoLock) 
		{
			return pcf(this.index, null, 1, null, null,true,true,null,true,null);
		}
	}

	protected boolean isWaiting() throws NotFoundSecureChannelException,
			SecureChannelPoolException {
		if (this.index == -1)
			throw new NotFoundSecureChannelException("this secure channel has been disposed ");
		synchronized (BlackWhiteAPI.cryptoLock) 
		{
			return pwg(this.index, 1, true, null, null, null,true,true,true);
		}
	}

	@Override
	public void onReceiveHandshakeMessage(byte[] is_message, ISecureChannelCallBack callback) {

		try {
			doHandshake(is_message);
			// Waiting is checked before ready, so a state that reports both takes the continue
			// path and pops the next outgoing message.
			if (isWaiting()) {
				callback.onContinueHandshake(popHandshakeMessage());
			} else if (isReady()) {
				// A channel can become ready while still holding a last message for the peer,
				// which must be sent with the ready notice.
				if (hasHandshakeMessages())
					callback.onReady(popHandshakeMessage());
				else
					callback.onReady();
			} else {
				 // Reached when the state is neither waiting nor ready after a handshake step;
				 // reported as an internal error, not thrown.
				 callback.onError(new InternalSecureChannelErrorException("the secure channel state is neither READY nor IS_WAITING"));
			}
		} catch (SecureChannelPoolException e) {
			callback.onError(e);
		} catch (NotFoundSecureChannelException e) {
			callback.onError(e);
		} catch (SecureChannelFailedAuthenticationException e) {
			callback.onError(e);
		} catch (NotSupportedSecureChannelSuiteException e) {
			callback.onError(e);
		} catch (InternalSecureChannelErrorException e) {
			callback.onError(e);
		} catch (NoAcceptedSecureChannelSuiteException e) {
			callback.onError(e);
		} catch (NotSupportedVersionException e) {
			callback.onError(e);
		} catch (InvalidArgumentSecureChannelException e) {
			callback.onError(e);
		} catch (EncodingSecureChannelException e) {
			callback.onError(e);
		} catch (AlreadyEstablishedSecureChannelException e) {
			callback.onError(e);
		}

		return;

	}

	protected byte[] popHandshakeMessage()
			throws NotFoundSecureChannelException,
			SecureChannelPoolException, EncodingSecureChannelException {
		if (this.index == -1)
			throw new NotFoundSecureChannelException("this secure channel has been disposed ");
		synchronized (BlackWhiteAPI.cryptoLock) 
		{
			// Each call takes the lock on its own, so a pop is not atomic with the isWaiting or
			// hasHandshakeMessages check that preceded it.
			return zxq(this.index, 1L, null);
		}
	}

	@Override
	public byte[] unwrap(byte[] is_a)
			throws NotFoundSecureChannelException, SecureChannelPoolException,
			NotReadySecureChannelException, InvalidArgumentSecureChannelException,
			SecureChannelFailedAuthenticationException,
			InternalSecureChannelErrorException, EncodingSecureChannelException,
			NotSupportedVersionException {
		if (this.index == -1)
			throw new NotFoundSecureChannelException("this secure channel has been disposed ");
		synchronized (BlackWhiteAPI.cryptoLock) 
		{
			// The result is returned straight from the call while the lock is held; this method
			// adds no checks of its own on is_a.
			return cqr(this.index, is_a, null,1,1L,1L,true,true,null,1);
		}
	}



	@Override
	public ConfidentialData unwrapConfidentialData(byte[] is_a)throws NotFoundSecureChannelException, SecureChannelPoolException,
	NotReadySecureChannelException, InvalidArgumentSecureChannelException, NotSupportedVersionException, EncodingSecureChannelException, InvalidOperationSecureChannelException, SecureChannelFailedAuthenticationException, InternalSecureChannelErrorException, ConfidentialDataPoolException 
	{
		if (this.index == -1)
			throw new NotFoundSecureChannelException("this secure channel has been disposed ");
		synchronized (BlackWhiteAPI.cryptoLock) 
		{
			// The handle is wrapped in ConfidentialData before the lock is released, so the caller
			// gets only the wrapper.
			final long handle = fmp(this.index, is_a,1);
			return new ConfidentialData(handle);
		}


	}

	@Override
	public ICryptoKey unwrapKey(byte[] is_a) throws NotFoundSecureChannelException, SecureChannelPoolException, NotReadySecureChannelException, InvalidArgumentSecureChannelException, NotSupportedVersionException, EncodingSecureChannelException, InvalidOperationSecureChannelException, InternalSecureChannelErrorException, SecureChannelFailedAuthenticationException 
	{
		if (this.index == -1)
			throw new NotFoundSecureChannelException("this secure channel has been disposed ");
		synchronized (BlackWhiteAPI.cryptoLock) 
		{
			// As with confidential data, the raw handle leaves this method only inside a
			// CryptoKey.
			final long handle = bnu(this.index, is_a,null,1L,1,null,null,null);
			return new CryptoKey(handle);
		}

	}

	@Override
	public byte[] wrap(byte[] is_a) throws NotFoundSecureChannelException, SecureChannelPoolException,
	NotReadySecureChannelException, InvalidArgumentSecureChannelException, InternalSecureChannelErrorException,
	EncodingSecureChannelException {
		if (this.index == -1)
			throw new NotFoundSecureChannelException("this secure channel has been disposed ");
		synchronized (BlackWhiteAPI.cryptoLock) 
		{
			// Like unwrap, passes is_a through unchanged and adds no argument checks of its own.
			return uec(this.index,is_a,1L,null,null,1L,1,null,1L);
		}
	}

	@Override
	public byte[] wrapConfidentialData(ConfidentialData cdata) throws NotFoundSecureChannelException, SecureChannelPoolException, NotReadySecureChannelException, InvalidArgumentSecureChannelException, InvalidOperationSecureChannelException, InternalSecureChannelErrorException, EncodingSecureChannelException, ConfidentialDataPoolException 
	{
		if (this.index == -1)
			throw new NotFoundSecureChannelException("this secure channel has been disposed ");
		// The disposal check runs first, so a disposed channel given null data reports
		// NotFoundSecureChannelException, not the invalid-argument error.
		if (cdata == null)
			throw new InvalidArgumentSecureChannelException("The confidential data  is null.");
		synchronized (BlackWhiteAPI.cryptoLock) 
		{
			// getHandle is read inside the lock, so the handle and the channel index are used
			// under the same lock.
			return qso(this.index,cdata.getHandle(),true,null,true,null);
		}
	}

	@Override
	public byte[] wrapKey(ICryptoKey key) throws NotFoundSecureChannelException, SecureChannelPoolException, NotReadySecureChannelException, InvalidArgumentSecureChannelException, InvalidOperationSecureChannelException, InternalSecureChannelErrorException, EncodingSecureChannelException 
	{
		if (this.index == -1)
			throw new NotFoundSecureChannelException("this secure channel has been disposed ");

		// Same order as wrapConfidentialData: disposal, then null, both before the lock is taken.
		if (key == null)
			throw new InvalidArgumentSecureChannelException("The CryptoKey to wrap is null.");
		synchronized (BlackWhiteAPI.cryptoLock) 
		{
			return jot(this.index,key.getHandle(),1,1L,true,1L,null,1);
		}
	}

}
