package com.talnora.fpl.ita.secu.bw.client;

import android.content.Context;
import android.util.Log;

import com.talnora.fpl.ita.secu.bw.client.crypto.ICryptoKey;
import com.talnora.fpl.ita.secu.bw.client.safe.ISafeAPI;
import com.talnora.fpl.ita.secu.bw.client.safe.ISafeCallBack;
import com.talnora.fpl.ita.secu.bw.client.safe.SafeState;
import com.talnora.fpl.ita.secu.bw.client.safe.dictionnaries.SafeType;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.BlockedSafeException;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.FailedIntegritySafeException;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.InternalCryptoSafeException;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.InternalEncodingSafeException;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.InternalErrorSafeException;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.InternalInitSafeException;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.InvalidArgumentSafeException;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.SafeException;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.SafeStateException;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.WrongKeysetSafeException;
import com.talnora.fpl.ita.secu.bw.client.safe.key.IKeySafeManager;
import com.talnora.fpl.ita.secu.bw.client.safe.key.MediumKeySafeManager;
import com.talnora.fpl.ita.secu.bw.client.safe.panic.IPanicManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.nativeengine.NativeEngine;

/**
 * This class describes the method implemented to use the Safe API of the BlackWhite module
 */
public final class SafeAPI extends NativeEngine implements ISafeAPI {

	/**
	 * The migration state of wrapped data.
	 */
	public enum DataMigrationState {
		/**
		 * Ordinal order matters: wrappedDataStatus maps the native result straight onto values(),
		 * so reordering or inserting constants changes the meaning of every returned index.
		 */
		BEFORE_3_5,
		DATA_USABLE,
		DIFFERENT_KEYSET
	}

	/**
	 * The safe data address.
	 */
	private long address;

	/**
	 * The state of the safe.
	 */
	private SafeState state = SafeState.NOT_READY;

	/**
	 * The safe type
	 */
	private SafeType safeType;

	/**
	 * The date of end of validity for a test keypair (if null, a regular keypair is generated)
	 */
	private Calendar END_VALIDITY = null;

	/**
	 * Key safe manager.
	 */
	private IKeySafeManager keySafeManager;

	/**
	 * Panic manager.
	 */
	private IPanicManager panicManager;

	/**
	 * All the property change listeners.
	 */
	private List<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();

	/**
	 * The pending exception if the state is ERROR or BLOCKED.
	 */
	private Exception pendingException = null;

	/**
	 * Constructor.
	 *
	 * @param context
	 *            The context of the application.
	 * @param safeType
	 *            SafeType
	 * @param validityEnd
	 *            The end of validity of a test key pair, or null.
	 * @throws SafeStateException
	 *             If a validity end is given while a key pair already exists.
	 * @deprecated Use {@link SafeAPI#SafeAPI(Context, SafeType, Calendar, String)}
	 */
	@Deprecated
	SafeAPI(Context context, SafeType safeType, Calendar validityEnd) throws SafeStateException {
		this(context, safeType, validityEnd, null);
	}

	/**
	 * Constructor.
	 *
	 * @param context
	 *            The context of the application.
	 * @param safeType
	 *            SafeType
	 * @param validityEnd
	 *            The end of validity of a test key pair, or null.
	 * @param alias
	 *            The String of the alias for the key pair.
	 * @throws SafeStateException
	 *             If a validity end is given while a key pair already exists.
	 */
	SafeAPI(Context context, SafeType safeType, Calendar validityEnd, String alias) throws SafeStateException {
		this.safeType = safeType;
		// Cleared before the state check so a rejected validity end is never kept; it is only
		// stored once the safe is known to have no key pair.
		END_VALIDITY = null;
		if (alias != null && !alias.isEmpty()) {
			keySafeManager = new MediumKeySafeManager(context, alias);
		} else {
			keySafeManager = new MediumKeySafeManager(context);
		}
		// The initial state must be computed before the validity check, which rejects a test
		// validity end when a key pair already exists (state not NOT_READY).
		this.state = getInitialState();
		if (validityEnd != null) {
			if (this.state != SafeState.NOT_READY) {
				throw new SafeStateException("GENERATE_TEST_KEYPAIR", this.state);
			}
			END_VALIDITY = validityEnd;
		}
		// creation of the panic manager
		this.panicManager = new IPanicManager() {

			@Override
			public void internalPanic() {
				// NOT_READY and INITIALIZED have no loaded native safe, so there is nothing to
				// unload; NOT_READY has no key pair either, so it returns at once.
				switch (SafeAPI.this.state) {
				case NOT_READY:
					return;
				case INITIALIZED:
					break;
				case EXPIRED:
				case ERROR:
				case READY:
					SafeAPI.this.keySafeManager.unload();
					SafeAPI.this.address = -1;
					break;
				default:
					Log.w("SAFE_API", "SafeAPI.internal panic (in) state = " + SafeAPI.this.getState());
					break;
				}
				// Reached for INITIALIZED, EXPIRED, ERROR, READY and any other state: the key pair is always
				// removed and the safe returns to NOT_READY.
				SafeAPI.this.keySafeManager.removeKeyPair();
				SafeAPI.this.setState(SafeState.NOT_READY);
			}
		};
		// init the state
		if (state == SafeState.NOT_READY) {// if the key pair is not present
			// initialize() moves the state to INITIALIZED, ERROR or BLOCKED, so the switch below
			// acts on its outcome.
			initialize();
		}
		switch (this.state) {
		case INITIALIZED:// load the keypair and initialize the safe
			load();
			break;
		case ERROR:// stay on the same state
			break;
		case EXPIRED:// stay on the same state
			break;
		case BLOCKED:// stay on the same state
			break;
		default:// not supposed to be on this state at this point
			Log.w("SAFE_API", "SafeAPI constructor invalid state " + this.getState());
		}
	}

	/**
	 * Compute the state of the safe from the presence of a key pair.
	 *
	 * @return INITIALIZED if a key pair exists, NOT_READY if not, BLOCKED or ERROR on failure.
	 */
	private SafeState getInitialState() {
		try {
			// A BLOCKED or ERROR result keeps the cause in pendingException so callers can
			// retrieve it later.
			if (keySafeManager.containsKey()) {
				return SafeState.INITIALIZED;
			}
			return SafeState.NOT_READY;
		} catch (BlockedSafeException bse) {
			pendingException = bse;
			return SafeState.BLOCKED;
		} catch (InternalInitSafeException iise) {
			pendingException = iise;
			return SafeState.ERROR;
		}
	}

	@Override
	public byte[] backupKeystoreResponse() throws SafeStateException, InternalErrorSafeException, SafeException {
		if (state == SafeState.READY) {
			// Unlike the other native calls this one is not made under cryptoLock.
			return SafeAPI.erm(address, 1L, 1L, true, 1L);
		} else {
			throw new SafeStateException("BACKUP_KS_RESPONSE", getState());
		}
	}

	@Override
	public boolean checkKey(byte[] key) {
		return keySafeManager.checkKey(key);
	}

	/**
	 * Clean the key safe.
	 */
	private static void cleanKs() {
		MediumKeySafeManager.removeAllKeyPairs();
	}

	@Override
	public void dispose() throws SafeStateException {
		switch (this.state) {
		case READY:
			// The native safe is released under the shared crypto lock before the key manager
			// unloads, and address is set to -1 so a stale handle is not reused.
			synchronized (BlackWhiteAPI.cryptoLock) {
				SafeAPI.wgh(address, 1L, null, null, null, 1L);
			}
			this.keySafeManager.unload();
			this.address = -1;
			// Only a READY safe goes back to INITIALIZED; ERROR, EXPIRED and BLOCKED keep their
			// state after unloading.
			setState(SafeState.INITIALIZED);
			break;
		case ERROR:
			this.keySafeManager.unload();
			this.address = -1;
			break;
		case EXPIRED:
			this.keySafeManager.unload();
			this.address = -1;
			break;
		case INITIALIZED:// nothing to do
		case NOT_READY: // nothing to do
			break;
		case BLOCKED:
			this.keySafeManager.unload();
			this.address = -1;
			break;
		default:
			throw new SafeStateException("DISPOSE", this.getState());
		}
	}

	@Override
	public long getIndex() {
		return address;
	}

	/**
	 * Get the exception generated when the state is ERROR or BLOCKED.
	 *
	 * @return The exception triggering the state.
	 */
	public Exception getPendingException() {
		return pendingException;
	}

	@Override
	public byte[] getPublicKey() throws SafeStateException {
		// The public key comes from the key manager, so it is available once a key pair exists,
		// even before the native safe is loaded.
		if (state == SafeState.READY || state == SafeState.INITIALIZED) {
			return keySafeManager.getPublicKey();
		} else {
			throw new SafeStateException("GET_PUBLIC_KEY", getState());
		}
	}

	/**
	 * Getter of the state.
	 *
	 * @return The state of the safe.
	 */
	@Override
	public SafeState getState() {
		return state;
	}

	/**
	 * Initialize the key pair. The state of the safe will pass from NOT_READY to INITILIZED or ERROR or BLOCKED. The
	 * changes will be notified to the listener. If there is a error or a block, it is possible to retrieve the
	 * exception calling the {@link #getPendingException()} method.
	 */
	private void initialize() {
		// Only logs a mismatch; generation is still attempted in any state.
		if (this.state != SafeState.NOT_READY) {
			Log.w("SAFE_API", "SafeAPI.initialize() : SafeState should be " + SafeState.NOT_READY + " instead of "
					+ getState());
		}
		try {
			// A test key pair is generated only when a validity end was accepted by the
			// constructor; this cast relies on the manager always being a MediumKeySafeManager.
			if (this.END_VALIDITY == null) {
				this.keySafeManager.generateKeyPair();
			} else {
				((MediumKeySafeManager) this.keySafeManager).generateTestKeyPair(this.END_VALIDITY);
			}
			setState(SafeState.INITIALIZED);
		} catch (BlockedSafeException bse) {
			pendingException = bse;
			setState(SafeState.BLOCKED);
		} catch (InternalInitSafeException iise) {
			pendingException = iise;
			setState(SafeState.ERROR);
		}
	}

	/**
	 * Initialize the safe exception on the BlackWhite module.
	 */
	public static void initSafeExceptions() {
		synchronized (BlackWhiteAPI.cryptoLock) {
			NativeEngine.srg(FailedIntegritySafeException.class, InternalCryptoSafeException.class,
					InternalEncodingSafeException.class, InternalErrorSafeException.class,
					InternalInitSafeException.class, InvalidArgumentSafeException.class, SafeException.class,
					WrongKeysetSafeException.class, 1, 1L, 1L, null, true, null, 1);
		}
	}

	/**
	 * Initialize the safe data. The constructor of safe data will be load.
	 */
	private void load() {
		if (this.state != SafeState.INITIALIZED) {
			Log.w("SAFE_API", "SafeAPI.initialize() : SafeState should be " + SafeState.INITIALIZED + " instead of "
					+ getState());
		}
		Date now = Calendar.getInstance().getTime();
		try {
			this.keySafeManager.load();
			Date keypairValidityEnd = this.keySafeManager.getKeypairValidity();
			// An expired key pair is loaded but no native safe is created, so address keeps its
			// previous value and only getValidityEnd, dispose and reset stay usable.
			if (now.after(keypairValidityEnd)) {
				setState(SafeState.EXPIRED);
			} else {
				// the panic callback method handed to the native safe
				Method oppposeMethod = IPanicManager.class.getMethods()[0];
				// Creation and setup of the native safe happen under one lock so no other crypto
				// call sees a half-configured address.
				synchronized (BlackWhiteAPI.cryptoLock) {
					address = SafeAPI.rxd(this.keySafeManager.getAlias(), this.panicManager, this.safeType.getId(),
							oppposeMethod, 1L, 1, 1, null, 1L, 1L);
					SafeAPI.llk(address, true, 1, true, 1L, null, 1L, true, 1L);
				}
				setState(SafeState.READY);
			}
		} catch (BlockedSafeException bse) {
			pendingException = bse;
			setState(SafeState.BLOCKED);
		} catch (InternalInitSafeException iise) {
			pendingException = iise;
			setState(SafeState.ERROR);
		}
	}

	/**
	 * Notify the listeners that a state change occurs.
	 *
	 * @param source
	 *            The source of the event.
	 * @param property
	 *            The property that changes.
	 * @param oldValue
	 *            The old state.
	 * @param newValue
	 *            The new state.
	 */
	private void notifyListeners(Object source, String property, String oldValue, String newValue) {
		for (PropertyChangeListener listener : listeners) {
			// Every listener gets a new event whose source is this instance; the source argument
			// is not used.
			listener.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
		}
	}

	/**
	 * Set the state and notify the listeners.
	 *
	 * @param state
	 *            SafeState
	 */
	private void setState(SafeState state) {
		SafeState oldValue = this.state;
		this.state = state;
		// Listeners are notified on every call, even when the new state equals the old one.
		notifyListeners(this, "SAFE_STATE", oldValue.toString(), this.state.toString());
	}

	@Override
	public byte[] unWrap(byte[] encryptedData)
			throws InvalidArgumentSafeException,
			InternalEncodingSafeException, SafeStateException,
			FailedIntegritySafeException, SafeException {
		if (this.state == SafeState.READY) {
			synchronized (BlackWhiteAPI.cryptoLock) {
				return SafeAPI.pny(this.address, encryptedData, true, true, 1L, 1L, null, 1L, true, 1L);
			}
		} else {
			throw new SafeStateException("UNWRAP", this.getState());
		}
	}

	@Override
	public ICryptoKey unWrapKey(byte[] key) throws InvalidArgumentSafeException, InternalEncodingSafeException,
			SafeStateException, FailedIntegritySafeException, SafeException {
		if (this.state == SafeState.READY) {
			synchronized (BlackWhiteAPI.cryptoLock) {
				long keyHandle = SafeAPI.ybl(this.address, key, 1, 1L);
				return new CryptoKey(keyHandle);
			}
		} else {
			throw new SafeStateException("UNWRAP_KEY", this.getState());
		}
	}

	@Override
	public byte[] wrap(byte[] data)
			throws InvalidArgumentSafeException, InternalEncodingSafeException,
			SafeStateException, SafeException {
		if (state == SafeState.READY) {
			synchronized (BlackWhiteAPI.cryptoLock) {
				return SafeAPI.ays(address, data, true, 1, 1L, true, 1L, true, null, true, null);
			}
		} else {
			throw new SafeStateException("WRAP", this.getState());
		}
	}

	@Override
	public byte[] wrapKey(ICryptoKey key) throws InvalidArgumentSafeException, InternalEncodingSafeException,
			SafeStateException, SafeException {

		if (this.state == SafeState.READY) {
			if (key == null) {
				throw new InvalidArgumentSafeException("The CryptoKey to wrap is null.");
			}

			synchronized (BlackWhiteAPI.cryptoLock) {
				return SafeAPI.uhb(address, key.getHandle(), true, true, 1, null, 1, null, 1L, null, 1, 1L);
			}
		} else {
			throw new SafeStateException("WRAP_KEY", this.getState());
		}
	}

	@Override
	public byte[] migrateData(ICryptoKey srcKey, byte[] keyID) throws SafeStateException, InvalidArgumentSafeException,
			WrongKeysetSafeException, InternalErrorSafeException, InternalCryptoSafeException, SafeException {
		if (this.state == SafeState.READY) {
			if (srcKey == null) {
				throw new InvalidArgumentSafeException("The safe key is null.");
			}
			synchronized (BlackWhiteAPI.cryptoLock) {
				return SafeAPI.ifr(address, srcKey.getHandle(), keyID, 1, true, 1L, null, null, null, 1, 1L);

			}
		} else {
			throw new SafeStateException("MIGRATE_DATA", this.getState());
		}
	}

	@Override
	public DataMigrationState wrappedDataStatus(byte[] keyID) throws SafeStateException, InvalidArgumentSafeException,
			InternalEncodingSafeException, InternalErrorSafeException {
		if (this.state == SafeState.READY) {
			int res = SafeAPI.gzx(address, keyID, 1, null, null, 1L, 1L, 1, null);
			// A native result outside 0..2 throws ArrayIndexOutOfBoundsException instead of a safe
			// exception.
			return DataMigrationState.values()[res];
		} else {
			throw new SafeStateException("WRAPPED_DATA_STATUS", this.getState());
		}
	}

	@Override
	public byte[] migrateKey(ICryptoKey oldKey, ICryptoKey newKey, byte[] wrappedKey) throws SafeStateException,
			InvalidArgumentSafeException, WrongKeysetSafeException, InternalErrorSafeException,
			InternalCryptoSafeException, SafeException {
		if (this.state == SafeState.READY) {
			if (oldKey == null) {
				throw new InvalidArgumentSafeException("The safe key is null.");
			}
			if (newKey == null) {
				throw new InvalidArgumentSafeException("The safe key encrypt key is null.");
			}
			synchronized (BlackWhiteAPI.cryptoLock) {
				return SafeAPI
						.gla(address, oldKey.getHandle(), newKey.getHandle(), wrappedKey, true, 1, 1, true, 1L, null, 1L);
			}
		} else {
			throw new SafeStateException("MIGRATE_KEY", this.getState());
		}
	}

	/**
	 * Add a listener on the state.
	 *
	 * @param listener
	 *            The listener.
	 */
	public void addChangeListener(PropertyChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public void panic() throws SafeException {
		// Outside READY there is no native safe to signal, so the local panic handler clears keys
		// directly; in READY the native side is asked to panic and may call internalPanic back.
		if (this.state != SafeState.READY) {
			this.panicManager.internalPanic();
		} else {
			synchronized (BlackWhiteAPI.cryptoLock) {
				SafeAPI.dml(this.address, null, 1L, true, 1, 1, 1);
			}
		}
	}

	/**
	 * If in the {@link SafeState#NOT_READY} state, a key pair is generated and the safe is loaded.
	 *
	 */
	@Override
	public void reinit() throws SafeStateException {
		switch (this.state) {
		case NOT_READY:
			// If initialize() fails, load() is skipped and the state set by initialize() is kept.
			this.initialize();
			if (this.state == SafeState.INITIALIZED) {
				this.load();
			}
			break;
		default:
			throw new SafeStateException("REINIT", this.getState());
		}
	}

	@Override
	public void reinit(ISafeCallBack callback)
			throws SafeException {
		switch (this.state) {
		case NOT_READY:
			this.initialize();
			if (this.state == SafeState.INITIALIZED) {
				this.load();
			}
			// The callback is chosen from the state reached after initialize() and load(); an
			// ERROR carries the pending cause when one was recorded.
			switch (this.state) {
			case BLOCKED:
				callback.onBlocked(this);
				break;
			case EXPIRED:
				callback.onExpired(this);
				break;
			case READY:
				callback.onReady(this);
				break;
			case INITIALIZED:
			case NOT_READY:
				callback.onNotReady(this);
				break;
			case ERROR:
				if (this.pendingException != null) {
					callback.onUnexpectedError(this, new SafeException("Unexpected error.", pendingException));
				} else {
					callback.onUnexpectedError(this, new SafeException("Unexpected error."));
				}
				break;
			default:
				throw new SafeStateException("RESET", this.getState());
			}
			break;
		default:
			throw new SafeStateException("REINIT", this.getState());
		}
	}

	/**
	 * Reset the safe data and keys.
	 */
	@Override
	public void reset() throws SafeStateException {
		switch (this.state) {
		case READY:
			// dispose() runs first so the native safe and loaded keys are released before the key
			// pair is deleted.
			this.dispose();
			this.keySafeManager.removeKeyPair();
			this.setState(SafeState.NOT_READY);
			break;
		case ERROR:
			this.dispose();
			this.keySafeManager.removeKeyPair();
			this.setState(SafeState.NOT_READY);
			break;
		case EXPIRED:
			this.dispose();
			this.keySafeManager.removeKeyPair();
			this.setState(SafeState.NOT_READY);
			break;
		case BLOCKED:
			// A blocked safe is unloaded but keeps its key pair and BLOCKED state.
			this.keySafeManager.unload();
			break;
		case NOT_READY:// nothing to do
			break;
		case INITIALIZED:
			// INITIALIZED has no native safe, so the key pair is removed directly without
			// dispose().
			this.keySafeManager.removeKeyPair();
			this.keySafeManager.unload();
			this.setState(SafeState.NOT_READY);
			break;
		default:
			throw new SafeStateException("RESET", this.getState());
		}
	}

	@Override
	public void reset(ISafeCallBack callback) throws SafeException {
		switch (this.state) {
		case READY:
			this.dispose();
			this.keySafeManager.removeKeyPair();
			this.setState(SafeState.NOT_READY);
			callback.onNotReady(this);
			break;
		case ERROR:
			this.dispose();
			this.keySafeManager.removeKeyPair();
			this.setState(SafeState.NOT_READY);
			callback.onNotReady(this);
			break;
		case EXPIRED:
			this.dispose();
			this.keySafeManager.removeKeyPair();
			this.setState(SafeState.NOT_READY);
			callback.onNotReady(this);
			break;
		case BLOCKED:
			// A blocked reset notifies no callback, unlike the other states that reach NOT_READY.
			this.keySafeManager.unload();
			break;
		case NOT_READY:// nothing to do
			break;
		case INITIALIZED:
			this.keySafeManager.removeKeyPair();
			this.keySafeManager.unload();
			this.setState(SafeState.NOT_READY);
			callback.onNotReady(this);
			break;
		default:
			throw new SafeStateException("RESET", this.getState());
		}
	}

	@Override
	public Date getValidityEnd() throws SafeStateException {
		if (state == SafeState.READY || state == SafeState.INITIALIZED || state == SafeState.EXPIRED) {
			return this.keySafeManager.getKeypairValidity();
		} else {
			// The exception names GET_PUBLIC_KEY although it is raised by getValidityEnd; EXPIRED
			// is accepted here because the validity date is exactly what callers need then.
			throw new SafeStateException("GET_PUBLIC_KEY", this.getState());
		}
	}
}
