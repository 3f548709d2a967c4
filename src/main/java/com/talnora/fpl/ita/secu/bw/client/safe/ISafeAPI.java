package com.talnora.fpl.ita.secu.bw.client.safe;

import com.talnora.fpl.ita.secu.bw.client.SafeAPI;
import com.talnora.fpl.ita.secu.bw.client.crypto.ICryptoKey;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.FailedIntegritySafeException;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.InternalCryptoSafeException;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.InternalEncodingSafeException;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.InternalErrorSafeException;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.InvalidArgumentSafeException;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.SafeException;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.SafeStateException;
import com.talnora.fpl.ita.secu.bw.client.safe.exceptions.WrongKeysetSafeException;

import java.util.Date;

/**
 * Contract for the key-holding safe: state, the current keypair, wrapping of data and keys,
 * migration and lifecycle. Operations that check state throw SafeStateException when the safe is
 * not in a state that allows them.
 */
public interface ISafeAPI {

  /**
   * Get the safe state
   * @return the current state of the safe
   */
  SafeState getState();

  /**
   * Get the current keypair's index of the safe
   * @return an integer representing the index
   */
  long getIndex();


    /**
     * Generates a new keypair in the safe
     * @throws SafeException if the operation fails and is catchable in the safe
     */
  @Deprecated
  void panic() throws SafeException;

    /**
     * Deletes the former key pair and generates a new one in the safe
     *
     * PLEASE USE {@link #reinit(ISafeCallBack)} instead
     * @throws SafeException if the operation fails
     */
  @Deprecated
  void reinit() throws SafeException;

    /**
     * Deletes the former key pair and generates a new one in the safe
     * @param callBack used to call back to the caller upon completion of the internal operations
     * @throws SafeException if the operation fails
     */
  void reinit(ISafeCallBack callBack) throws SafeException;

    /**
     * Destroys (thanks to the destroyable ro memory interface) all references on the safe's memory.
     * Wipes the stored information in the shared prefs.
     * Calls the dispose operation on the NativeSafe.
     *
     * PLEASE USE {@link #reset(ISafeCallBack)} instead
     *
     * @throws SafeException if the operation fails
     */
  @Deprecated
  void reset() throws SafeException;

    /**
     * Destroys (thanks to the destroyable ro memory interface) all references on the safe's memory.
     * Wipes the stored information in the shared prefs.
     * Calls the dispose operation on the NativeSafe.
     * @param callBack used to call back to the caller upon completion of the internal operations
     * @throws SafeException if the operation fails
     */
  void reset(ISafeCallBack callBack) throws SafeException;

  /**
   * Gets the current keypair's public key of the safe
   *
   * @return The public key byte array
   * @throws SafeStateException if the internal state of the safe fails
   */
  byte[] getPublicKey() throws SafeStateException;

  /**
   * Wrap a key in the safe
   *
   * @see <code>wrap(byte[] data) throws SafeException, InvalidArgumentException</code>
   * @param key the key to wrap
   * @return the wrapped key as a byte array
   * @throws InvalidArgumentSafeException if the argument fails
   * @throws SafeStateException  if the operation fails and is catchable in the safe
   * @throws SafeException if the operation fails and is catchable in the safe
   */
    byte[] wrapKey(ICryptoKey key) throws InvalidArgumentSafeException, SafeStateException, SafeException;

  /**
   * Unwrap a key with the safe
   *
   * @see <code>byte[] unWrap(byte[] wrapped) throws SafeException, InvalidArgumentException b</code>
   *
   * @param wrappedKey the wrapped key as byte array to unwrap
   * @return the unwrapped key in a ICryptoKey object
   * @throws InvalidArgumentSafeException if the argument fails
   * @throws SafeStateException  if the operation fails and is catchable in the safe
   * @throws SafeException if the operation fails and is catchable in the safe
   */
    ICryptoKey unWrapKey (byte[] wrappedKey) throws InvalidArgumentSafeException, SafeStateException, FailedIntegritySafeException, SafeException;

  /**
   * Wrap data in the safe
   *
   * @see <code>byte[] wrapKey(ICryptoKey key) throws InvalidArgumentException, SafeException</code>
   * @param data the data to wrap
   * @return the wrapped data as a byte array
   * @throws InvalidArgumentSafeException if the argument fails
   * @throws SafeStateException  if the operation fails and is catchable in the safe
   * @throws SafeException if the operation fails and is catchable in the safe
   */
  byte[] wrap(byte[] data) throws InvalidArgumentSafeException, SafeStateException, SafeException;

  /**
   * Unwrap data with the safe
   *
   * @see <code>ICryptoKey unWrapKey(byte[] wrappedKey) throws InvalidArgumentException, SafeException</code>
   * @param wrapped the wrapped data as byte array to unwrap
   * @return the unwrapped data as a byte array
   * @throws InvalidArgumentSafeException if the argument fails
   * @throws SafeStateException  if the operation fails and is catchable in the safe
   * @throws FailedIntegritySafeException if the integrity check of the wrapped data fails
   * @throws SafeException if the operation fails and is catchable in the safe
   */
  byte[] unWrap(byte[] wrapped) throws InvalidArgumentSafeException, SafeStateException, FailedIntegritySafeException, SafeException;

    /**
     * Send data to wrap migration
     *
     * @see <code>byte[] unWrap(byte[] wrapped) throws InvalidArgumentException, SafeException</code>
     * @param key the key used to unwrap data
     * @param oldData the old wrapped data from which to get back the unwrapped data
     * @return the data wrapped in new migrated wrapping
     */
    byte[] migrateData(ICryptoKey key, byte[] oldData) throws SafeStateException, InvalidArgumentSafeException, WrongKeysetSafeException, InternalErrorSafeException, InternalCryptoSafeException, SafeException;


    /**
     * Send a key to wrap migration
     *
     * @see <code>ICryptoKey unWrapKey(byte[] oldWrappedKey) throws InvalidArgumentException, SafeException</code>
     * @param oldKey usually is the build key (usedCrypto key that perform migration)
     * @param newKey usually is the target key (new key to wrap)
     * @param oldWrappedKey the older wrapped key, used to get back the unwrapped key and send it back wrapped with the new wrapper
     * @return the key wrapped in new migrated wrapping
     */
    byte[] migrateKey(ICryptoKey oldKey, ICryptoKey newKey, byte[] oldWrappedKey) throws SafeStateException, InvalidArgumentSafeException, WrongKeysetSafeException, InternalErrorSafeException, InternalCryptoSafeException, SafeException;

    /**
     * Check if the safe is able to do data/key migration, as such :
     * _ Key is wrapped with the safe.
     * _ Data is not TransmissionData (type 0x3)
     *
     * @param wrappedData the wrapped data as byte array to unwrap
     * @throws SafeStateException if the current safe state prevent the method to execute
     * @throws InvalidArgumentSafeException if the given buffer is NULL
     * @throws InternalEncodingSafeException if the wrapped buffer cannot be properly encoded
     * @throws InternalErrorSafeException if there was an unexpected failure
     * @return the migration state of the wrapped data
     */
    SafeAPI.DataMigrationState wrappedDataStatus(byte[] wrappedData) throws SafeStateException, InvalidArgumentSafeException, InternalEncodingSafeException, InternalErrorSafeException;


    /**
     * Performs the fingerprint check
     *
     * @param sk an SK2 secret key for comparing
     *  @return the state of the keypair
     *      false (0x00) == KEYPAIR_NOT_VALID: a valid keypair is not loaded
     *      true (0x01) == KEYPAIR_VALID: a valid keypair is loaded
     */
  boolean checkKey(byte[] sk);



  /**
   * @return The backup response of the backup request.
   * When this backup response is sent to our backup server,
   * it will confirm/validate the sending of the associated request.
   * @throws SafeException if the operation fails
   */
  byte[] backupKeystoreResponse() throws SafeStateException, InternalErrorSafeException, SafeException;


  /**
  * Dispose the current instance
  * @throws SafeException if the operation fails
   */
  void dispose() throws SafeException;

  /**
   * Gets the validity end date of the current keypair
   * @return The validity end date of the current keypair
   * @throws SafeException if the operation fails
   */
  Date getValidityEnd() throws SafeException;
}
