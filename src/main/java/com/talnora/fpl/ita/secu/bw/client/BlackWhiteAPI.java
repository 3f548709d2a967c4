package com.talnora.fpl.ita.secu.bw.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.getkeepsafe.relinker.ReLinker;
import com.talnora.fpl.ita.secu.bw.client.channel.IMasterSecureChannel;
import com.talnora.fpl.ita.secu.bw.client.channel.ISecureChannel;
import com.talnora.fpl.ita.secu.bw.client.channel.exceptions.SecureChannelErrorException;
import com.talnora.fpl.ita.secu.bw.client.channel.parameters.SecureChannelParameters;
import com.talnora.fpl.ita.secu.bw.client.crypto.ICryptoAPI;
import com.talnora.fpl.ita.secu.bw.client.exceptions.AlreadyLoadedBlackWhiteAPIException;
import com.talnora.fpl.ita.secu.bw.client.exceptions.NoCompromisesException;
import com.talnora.fpl.ita.secu.bw.client.exceptions.NotInitializedBlackWhiteAPIException;
import com.talnora.fpl.ita.secu.bw.client.exceptions.NotLoadedBlackWhiteAPIException;
import com.talnora.fpl.ita.secu.bw.client.exceptions.PanickedBlackWhiteAPIException;
import com.talnora.fpl.ita.secu.bw.client.safe.ISafeAPI;
import com.talnora.fpl.ita.secu.bw.client.safe.ISafeCallBack;
import com.talnora.fpl.ita.secu.bw.client.safe.dictionnaries.SafeType;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.SafeException;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.SafeStateException;
import com.talnora.fpl.ita.secu.bw.client.services.IsolatedService;
import com.talnora.fpl.ita.secu.bw.client.trc.TRCUtils;

import java.util.Arrays;
import java.util.List;

import app.nativecore.NativeCore;

/**
 * The main API class.
 * To be used to interact with bw-api-client library :
 * <ul>
 * <li>Load and initialize the library</li>
 * <li>Get instances of services</li>
 * <li>Interact with TRC mechanisms</li>
 * </ul>
 *
 * @see TRCAPI
 * @see CryptoAPI
 * @see SafeAPI
 * @see SecureChannel
 */
public final class BlackWhiteAPI extends NativeCore {

    private final static BWLogger log = BWLogger.getLogger(BlackWhiteAPI.class);
    /**
     * Only moves NOT_LOADED to LOADED in load and loadAsynch, to INITIALIZED in init, and back to
     * LOADED in dispose; nothing shown here sets PANICKED.
     */
    private static BWState internalState = BWState.NOT_LOADED;
    /**
     * Lazily created by getCryptoInstance and kept for the life of the process, including across
     * dispose.
     */
    private static ICryptoAPI cryptoSingletonNative = null;
    final static Object cryptoLock = new Object();
    /**
     * Stored by init and used for every SafeAPI created later; it stays null until init runs.
     */
    private static Context _context;
    /**
     * Becomes true after the first native init attempt, even if that attempt failed, and dispose
     * never resets it.
     */
    private static boolean initCalledOnce = false;

    /**
     * The panic check runs first, so a panicked library reports panic rather than not initialized.
     */
    protected static void checkInitialized() throws PanickedBlackWhiteAPIException, NotInitializedBlackWhiteAPIException {
        checkPanicked();
        if (!isInitialized()) {
            throw new NotInitializedBlackWhiteAPIException(log);
        }
    }

    /**
     * Ordered like checkInitialized, with the panic check ahead of the load check.
     */
    private static void checkLoaded() throws PanickedBlackWhiteAPIException, NotLoadedBlackWhiteAPIException {
        checkPanicked();
        if (!isLoaded()) {
            throw new NotLoadedBlackWhiteAPIException(log);
        }
    }

    private static void checkPanicked() throws PanickedBlackWhiteAPIException {
        if (isPanicked()) {
            throw new PanickedBlackWhiteAPIException(log);
        }
    }

    /**
     * This method destroys the native core and returns to the loaded state.
     */
    public static void dispose() {
        // Shares the class lock with init, so dispose and init cannot interleave.
        synchronized (BlackWhiteAPI.class) {
            if (isInitialized()) {
                // Runs only when initialized; in any other state dispose does nothing.
                NativeCore.eqg(1, 1L, true, 1L,
                        1, 1L, 1L, null, 1, null);
                internalState = BWState.LOADED;
            }
        }
    }

    public static boolean getBootValue() {
        // Returns false before init or after dispose instead of throwing.
        if (!isInitialized()) return false;
        return NativeCore.rzh(1L, true, 1, 1, 1);
    }

    /**
     * Return all detected security issues.
     *
     * @return the array of detected type of compromises.
     * @throws NoCompromisesException             as thrown by {@link TRCAPI#getCompromises()}
     * @throws NotLoadedBlackWhiteAPIException           if called before calling BlackWhiteAPI.load()
     * @throws NotInitializedBlackWhiteAPIException      if called before calling BlackWhiteAPI.init(Context)
     * @see TRCAPI#getCompromises()
     */
    public static int[] getCompromises() throws NoCompromisesException, NotLoadedBlackWhiteAPIException, NotInitializedBlackWhiteAPIException {
        // Checks initCalledOnce rather than the state, so this still works after a failed init or
        // a dispose.
        if (!isLoaded()) throw new NotLoadedBlackWhiteAPIException(log);
        if (!initCalledOnce) throw new NotInitializedBlackWhiteAPIException(log);
        return TRCAPI.instance.getCompromises();
    }

    /**
     * Returns the shared instance of secured cryptographic mechanisms.
     *
     * @return A ICryptoAPI object to be used to call cryptographic mechanisms
     * @throws PanickedBlackWhiteAPIException      if a compromise is detected
     * @throws NotInitializedBlackWhiteAPIException if called before calling BlackWhiteAPI.init(Context)
     * @see ICryptoAPI
     */

    public static ICryptoAPI getCryptoInstance() throws PanickedBlackWhiteAPIException, NotInitializedBlackWhiteAPIException {
        checkInitialized();
        // Check-then-set without the lock; concurrent first calls can each build a CryptoAPI, and
        // the last write wins.
        ICryptoAPI cryptoInstance = cryptoSingletonNative;
        if (cryptoInstance == null) {
            cryptoInstance = new CryptoAPI();
            cryptoSingletonNative = cryptoInstance;
        }
        return cryptoInstance;
    }
    /**
     * Return an encrypted report with all compromises.
     *
     * @return the encrypted report of detected type of compromises.
     * @throws NotLoadedBlackWhiteAPIException             if called before calling BlackWhiteAPI.load()
     * @throws NotInitializedBlackWhiteAPIException      if called before calling BlackWhiteAPI.init(Context)
     * @throws PanickedBlackWhiteAPIException as thrown by {@link TRCAPI#getEncryptedReport(byte[])}
     * @see TRCAPI#getEncryptedReport(byte[])
     */
    public static String getEncryptedReport(final byte[] publicKeyToEncrypt) throws NotLoadedBlackWhiteAPIException, NotInitializedBlackWhiteAPIException, PanickedBlackWhiteAPIException {
        // Same gating as getCompromises: it needs a load plus at least one init attempt,
        // successful or not.
        if (!isLoaded()) throw new NotLoadedBlackWhiteAPIException(log);
        if (!initCalledOnce) throw new NotInitializedBlackWhiteAPIException(log);
        return TRCAPI.instance.getEncryptedReport(publicKeyToEncrypt);
    }


    private static String getMainABI() {
        // Stays empty when the device reports no ABIs, so no architecture check will match.
        String mainABI = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] supportedABIs = Build.SUPPORTED_ABIS;
            if (supportedABIs != null && supportedABIs.length > 0) {
                // The first entry of SUPPORTED_ABIS is the device's preferred ABI.
                mainABI = supportedABIs[0];
            }
        } else {
            mainABI = Build.CPU_ABI;
        }
        return mainABI;
    }

    /**
     * returns a secure channel master instance.
     *
     * @param parameters initialization data for the master instance
     * @return A secure channel master instance
     * @throws PanickedBlackWhiteAPIException      if a compromise is detected
     * @throws NotInitializedBlackWhiteAPIException if called before calling BlackWhiteAPI.init(Context)
     * @throws SecureChannelErrorException              if it is not possible to create the master instance.
     * @see IMasterSecureChannel
     */
    public static IMasterSecureChannel getMasterSecureChannelInstance(SecureChannelParameters parameters) throws PanickedBlackWhiteAPIException, NotInitializedBlackWhiteAPIException, SecureChannelErrorException {
        checkInitialized();
        return SecureChannel.getNewMasterSecureChannel(parameters);
    }


    /**
     * returns a safe instance.
     *
     * @param safeType type of safe requested.
     * @return A safe instance to perform operations on
     * @throws PanickedBlackWhiteAPIException      if a compromise is detected
     * @throws NotInitializedBlackWhiteAPIException if called before calling BlackWhiteAPI.init(Context)
     * @throws SafeStateException                   as thrown when creating the safe
     * @see SafeType
     */
    public static ISafeAPI getSafeInstance(SafeType safeType) throws PanickedBlackWhiteAPIException, NotInitializedBlackWhiteAPIException, SafeStateException {
        return getSafeInstance(safeType, null);
    }

    /**
     * returns a slave secure channel instance.
     *
     * @param parameters initialization data for the slave instance
     * @return A secure channel slave instance
     * @throws PanickedBlackWhiteAPIException      if a compromise is detected
     * @throws NotInitializedBlackWhiteAPIException if called before calling BlackWhiteAPI.init(Context)
     * @throws SecureChannelErrorException              if it is not possible to create the slave instance.
     * @see ISecureChannel
     */
    public static ISecureChannel getSlaveSecureChannelInstance(SecureChannelParameters parameters) throws PanickedBlackWhiteAPIException, NotInitializedBlackWhiteAPIException, SecureChannelErrorException {
        checkInitialized();
        return SecureChannel.getNewSlaveSecureChannel(parameters);
    }

    /**
     * Returns the TRCAPI instance.
     *
     * @return the TRCAPI instance
     * @throws PanickedBlackWhiteAPIException      if a compromise is detected
     * @throws NotInitializedBlackWhiteAPIException if {@code BlackWhiteAPI.init(Context)} is not called.
     * @see TRCAPI
     */
    public static TRCAPI getTrcInstance() throws PanickedBlackWhiteAPIException, NotInitializedBlackWhiteAPIException {
        checkInitialized();
        return TRCAPI.instance;
    }

    /**
     * Return the version of the library.
     *
     * @return the version of the library
     * @throws NotLoadedBlackWhiteAPIException if BlackWhiteAPI not loaded
     */

    public static String getVersion() throws NotLoadedBlackWhiteAPIException {
        if (!isLoaded()) {
            throw new NotLoadedBlackWhiteAPIException(log);
        }
        // The native call returns raw bytes, which are decoded with the platform default charset.
        byte[] version = NativeCore.dnf(1L, null, 1, 1L, true, true, 1);
        return new String(version);
    }

    /**
     * This method initializes the Black-White-API with a {@link Context}.
     *
     * @param context the context of the application to retrieve application information.
     * @throws PanickedBlackWhiteAPIException      if a compromise is detected
     * @throws NotLoadedBlackWhiteAPIException   if BlackWhiteAPI not loaded
     */
    public static boolean init(Context context) throws PanickedBlackWhiteAPIException, NotLoadedBlackWhiteAPIException {
        synchronized (BlackWhiteAPI.class) {
            // Throws before touching native code if load has not run or the state is PANICKED.
            checkLoaded();
            if (!isInitialized()) {
                boolean initSuccess = NativeCore.zid(context, null, 1L,
                        null, 1);
                // Set before the result is checked, so the TRC report calls work even after a
                // failed init.
                initCalledOnce = true;
                if (initSuccess) {
                    // Exception setup runs only on success and before the state becomes
                    // INITIALIZED, so callers that pass checkInitialized find it already done.
                    CryptoAPI.initCryptoExceptions();
                    SafeAPI.initSafeExceptions();
                    NatifSecureChannel.initSecureChannelExceptions();
                    ConfidentialData.initConfidentialDataExceptions();
                    internalState = BWState.INITIALIZED;
                }
                // Stored even when init fails; a later init call retries because the state is
                // still not INITIALIZED.
                _context = context;
                return initSuccess;
            } else {
                // A repeated init does not call native init again; it reports the boot value from
                // the native core.
                return getBootValue();
            }
        }
    }

    /**
     * Not called anywhere in the code shown.
     */
    private static boolean isABISupported(String abi) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<String> listAbis = Arrays.asList(Build.SUPPORTED_ABIS);
            if (listAbis != null) {
                return listAbis.contains(abi);
            }
            return false;
        } else {
            return Build.CPU_ABI.equals(abi) || Build.CPU_ABI2.equals(abi);
        }
    }

    /**
     * Only the main ABI is checked, so an x86 device that can also run ARM code is still rejected.
     */
    private static boolean isArchitectureSupported() {
        // only ARM main architectures are supported
        return isArmMainArchitecture();
    }

    private static boolean isArmMainArchitecture() {
        String mainABI = getMainABI();
        return "armeabi-v7a".equals(mainABI) || "arm64-v8a".equals(mainABI);
    }

    private static boolean isArmOrX86MainArchitecture() {
        String mainABI = getMainABI();
        return "armeabi-v7a".equals(mainABI) || "arm64-v8a".equals(mainABI) || "x86".equals(mainABI) || "x86_64".equals(mainABI);
    }

    public static boolean isInitialized() {
        return BWState.INITIALIZED.equals(internalState);
    }

    public static boolean isLoaded() {
        // LOADED, INITIALIZED and PANICKED all count as loaded.
        return !BWState.NOT_LOADED.equals(internalState);

    }

    public static boolean isPanicked() {
        return BWState.PANICKED.equals(internalState);
    }

    /**
     * This method uses the Relinker library to load the native part of the Api,
     * then starts the Magisk detector service.
     *
     * @param context the context of your application
     * @return true if the library is loaded
     * @throws AlreadyLoadedBlackWhiteAPIException if the native library has already been loaded
     */
    public static boolean load(Context context) throws AlreadyLoadedBlackWhiteAPIException {
        // An unsupported architecture only logs and returns false without throwing, and the state
        // stays NOT_LOADED.
        if (!isArchitectureSupported()) {
            log.info("The current device architecture is not supported to load bw-api-client-android");
        } else {
            if (isLoaded()) {
                throw new AlreadyLoadedBlackWhiteAPIException(log);
            } else {
                // The state changes only after loadLibrary returns, so if loading throws, the
                // state stays NOT_LOADED.
                ReLinker.loadLibrary(context, "bw-api-client-android");
                log.info("Native Lib loaded with Relinker");
                internalState = BWState.LOADED;
                // Binding the detector needs the library loaded, which is why this comes after the
                // state change.
                loadMagiskServiceDetector(context);
            }
        }
        return isLoaded();
    }

    /**
     * This method uses the Relinker library to load the native part of the Api.
     * You can pass a listener that Relinker notifies about the loading.
     *
     * @param context the context of your application
     * @param listener the Relinker listener
     * @return true if the library is marked as loaded
     * @throws AlreadyLoadedBlackWhiteAPIException if the native library has already been loaded
     */
    public static boolean loadAsynch(Context context, ReLinker.LoadListener listener) throws AlreadyLoadedBlackWhiteAPIException {
        // Has no class lock, like load, so concurrent load calls can both pass the isLoaded check.
        if (!isArchitectureSupported()) {
            log.info("The current device architecture is not supported to load bw-api-client-android");
        } else {
            if (isLoaded()) {
                throw new AlreadyLoadedBlackWhiteAPIException(log);
            } else {
                // Marked loaded only once the library has actually loaded, and no Magisk
                // detector is started on this path.
                if (listener == null) {
                    ReLinker.loadLibrary(context, "bw-api-client-android");
                    internalState = BWState.LOADED;
                } else {
                    final ReLinker.LoadListener callerListener = listener;
                    ReLinker.loadLibrary(context, "bw-api-client-android", new ReLinker.LoadListener() {
                        @Override
                        public void success() {
                            synchronized (BlackWhiteAPI.class) {
                                internalState = BWState.LOADED;
                            }
                            callerListener.success();
                        }

                        @Override
                        public void failure(Throwable t) {
                            callerListener.failure(t);
                        }
                    });
                }
            }
        }
        return isLoaded();
    }

    public static void loadMagiskServiceDetector(Context context) {
        // A one-element array so the anonymous connection can store the binder in a captured final
        // variable.
        final IIsolatedService[] magiskDetectorService = new IIsolatedService[1];

        ServiceConnection magiskServiceDetectorConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                magiskDetectorService[0] = IIsolatedService.Stub.asInterface(iBinder);

                // Falls back to the error status when the remote call throws.
                int valueToSetup = TRCUtils.BW_RANDOM_GENERATOR__MAGISK_HIDE_STATUS__ERROR;
                try {
                    valueToSetup = magiskDetectorService[0].isMagiskPresent();
                } catch (Exception e) {
                    // keep the error status
                }
                TRCUtils.setMres(valueToSetup);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // nothing to do
            }

        };

        Intent magiskDetectorIntent = new Intent(context, IsolatedService.class);
        magiskDetectorIntent.putExtra("isolatedServiceStrings", TRCUtils.getIsolatedServiceStrings());
        // BIND_AUTO_CREATE starts the service if needed; the connection is never unbound here.
        context.bindService(magiskDetectorIntent, magiskServiceDetectorConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * returns a safe instance.
     *
     * @param safeType  type of safe requested.
     * @param friendlyName name of the safe.
     * @return A safe instance to perform operations on
     * @throws PanickedBlackWhiteAPIException      if a compromise is detected
     * @throws NotInitializedBlackWhiteAPIException if called before calling BlackWhiteAPI.init(Context)
     * @throws SafeStateException                   as thrown when creating the safe
     * @see SafeType
     */
    public static ISafeAPI getSafeInstance(SafeType safeType, String friendlyName) throws PanickedBlackWhiteAPIException, NotInitializedBlackWhiteAPIException, SafeStateException {
        checkInitialized();
        // Every call creates a new SafeAPI; safes are not cached.
        return new SafeAPI(_context, safeType, null, friendlyName);
    }

    /**
     * Give the available safe instance through callbacks.
     *
     * @param safeCallBack the safe call back
     * @param safeType     type of safe requested.
     * @throws PanickedBlackWhiteAPIException      if a compromise is detected
     * @throws NotInitializedBlackWhiteAPIException if the library is not initialized
     * @throws SafeStateException                   as thrown when creating the safe
     * @see ISafeCallBack
     */
    public static ISafeAPI getSafeInstance(ISafeCallBack safeCallBack, SafeType safeType) throws PanickedBlackWhiteAPIException, NotInitializedBlackWhiteAPIException, SafeStateException {
        return getSafeInstance(safeCallBack, safeType, null);
    }

    /**
     * Give the available safe instance through callbacks.
     *
     * @param safeCallBack the safe call back
     * @param safeType     type of safe requested.
     * @param friendlyName optional name of the safe.
     * @throws PanickedBlackWhiteAPIException      if a compromise is detected
     * @throws NotInitializedBlackWhiteAPIException if the library is not initialized
     * @throws SafeStateException                   as thrown when creating the safe
     * @see ISafeCallBack
     */
    public static ISafeAPI getSafeInstance(ISafeCallBack safeCallBack, SafeType safeType, String friendlyName) throws PanickedBlackWhiteAPIException, NotInitializedBlackWhiteAPIException, SafeStateException {
        checkInitialized();
        SafeAPI safeInstance = new SafeAPI(_context, safeType, null, friendlyName);
        // Exactly one callback runs, chosen by the safe's state right after it is built, and the
        // instance is returned either way.
        switch (safeInstance.getState()) {
            case BLOCKED:
                safeCallBack.onBlocked(safeInstance);
                break;
            case EXPIRED:
                safeCallBack.onExpired(safeInstance);
                break;
            case ERROR:
                Exception e = safeInstance.getPendingException();
                if (e != null) {
                    // The pending cause is wrapped when it exists, so its stack trace is kept.
                    safeCallBack.onUnexpectedError(safeInstance, new SafeException("Unexpected error.", e));
                } else {
                    safeCallBack.onUnexpectedError(safeInstance, new SafeException("Unexpected error."));
                }
                break;
            case INITIALIZED:
            // INITIALIZED is reported to the callback as not ready.
            case NOT_READY:
                safeCallBack.onNotReady(safeInstance);
                break;
            case READY:
                safeCallBack.onReady(safeInstance);
                break;
            default:
                // Any state not listed above is reported through onUnexpectedError together with
                // that state.
                safeCallBack.onUnexpectedError(safeInstance, new SafeStateException("getSafeInstance", safeInstance.getState()));
                break;
        }
        return safeInstance;
    }

    /**
     * The Enum BWState.
     * <p>
     * To describe the internal state of BW API
     */

    private enum BWState {NOT_LOADED, LOADED, INITIALIZED, PANICKED}

}
