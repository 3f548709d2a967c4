/*
 * Declares static native entry points whose bodies a native library supplies through JNI. Some of
 * them hand back java.security types, a KeyPair or a Certificate array, or declare keystore,
 * certificate and provider exceptions. The class keeps no Java state: each call goes directly to
 * native code and returns a primitive, a byte array, a KeyPair or a Certificate array. Only
 * callers in package out or subclasses can reach the methods, and those callers must handle the
 * checked exceptions listed in the throws clauses.
 */
package out;

import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.BlackAndWhiteKeyAttestationException;
import com.talnora.fpl.ita.secu.bw.client.crypto.exceptions.InvalidArgumentCryptoException;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;

/**
 * Only the implicit public constructor exists, and it is never needed because every method is
 * static. Static natives cannot be overridden, so a subclass can only hide them.
 */
public class NativeCryptoBridge {

	protected static native boolean ahx(boolean isSupported, boolean readOnly, boolean silent, int severity);

	/**
	 * All ten parameters are raw Class with no bound, so the compiler accepts any Class in any
	 * slot. Argument order is the only thing that ties each one to the position the native side
	 * reads.
	 */
	protected static native void registerCryptoExceptions(Class logClazz, Class errorClazz, Class runtimeClazz, Class ioClazz, Class permissionClazz, Class cryptoClazz, Class extraClazz, Class illegalProcessing, Class storageClazz, Class otherClazz);

	protected static native int aso(long reference);

	protected static native long avq(long a, long b, boolean mixA);

	/**
	 * Java does not narrow an int constant in a method call, so a literal passed to the leading
	 * byte parameter needs a cast, as in (byte) 1. The same holds for every byte-typed parameter
	 * in this class.
	 */
	protected static native byte[] nativeEncrypt(byte version, byte[] aad, long puid, byte[] uni, byte[] first, byte[] second, boolean manual, boolean encode, int divisor, int divisor2, int arrayMod, int flags);

	protected static native int bar(byte[] left, long off, int weight, byte[] right, long off2, boolean strict);

	protected static native boolean bdr(long refHash, boolean global);

	/**
	 * NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException and
	 * the two client exceptions are checked, so callers must catch or declare them.
	 * IllegalStateException is unchecked and documents the contract without forcing any handling.
	 * Native code can raise exceptions outside this list, because a throws clause on a native
	 * method only guides the compiler.
	 */
	protected static native KeyPair nativeGenerateKeystoreKey(String name, byte[] a, byte offset, Date firstDate, Date b, long time, byte[] store, boolean strict, int modulus) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, IllegalStateException, BlackAndWhiteKeyAttestationException, InvalidArgumentCryptoException;

	protected static native long coe(int bitboard, byte[] patternb, boolean csb, byte[] data, long puid, long weight, int count, boolean diagonal, long image, byte[] chunk);

	protected static native int cuu(byte[] memory, byte[] stuff, boolean off, long puid, int offcount, int extra, boolean res, long symbole, byte[] utils);

	/**
	 * Like the other methods in this class that return long, this gives back a bare long with no
	 * Java type or lifetime attached. How the value is read, and whether it must later be
	 * released, is decided entirely in native code.
	 */
	protected static native long nativeGenerateKeyFromData(byte ch, long char_others, boolean stuff, byte[] code, boolean info, int stuff2, int xioffset, int yioffset, boolean recount);

	protected static native byte[] die(boolean dirty, int counter, byte[] bytes, long localOff, byte[] memory, boolean free, long jump, boolean useAsm, long sum, byte[] data);

	protected static native long nativeGenerateKeyWithMaskFromData(byte blake, int weight, long ptr, boolean weight2, byte[] memory, byte[] memory2, long offset, boolean calc);

	protected static native void eak(boolean stuff, int radius, long localid, long sum, int width);

	protected static native boolean env(boolean isNormal, int rotations, long flags, long line, boolean orientation, byte[] processFlag, long mblock, boolean isComp);

	protected static native byte[] fgu(int style, int patterns, long sum, byte[] data, int processLen, long x, byte[] charc, byte[] charb, long sum2);

	protected static native byte[] nativeSign(byte seed, long sum, byte[] memory, byte[] memory2, boolean random, byte[] memory3, int strides, long pinkyword, byte[] memory5, boolean isMmx);

	/**
	 * fpw, ojk, osd, qpt, tnh and zgt take no arguments, so what they return or do can depend only
	 * on state held on the native side.
	 */
	protected static native int fpw();

	protected static native long ftl(byte[] memory, boolean kill);

	protected static native boolean fzr(long ptr, byte[] memory, int heap, long card, int chunks, long offset, boolean isAddr, byte[] memory2);

	protected static native void gco(long ptr, byte[] memory, int base, long counter, long ptr2, int someFlag);

	protected static native byte[] nativeExportWrappedKey(byte cookie, byte[] bytes, long memory, byte data, long puid, boolean dirty, long arraySum, boolean isActive, long unique, boolean asMask);

	protected static native int guo(long memory, byte[] memory2, byte[] memory3, boolean crcFast, long puid, boolean appreci);

	protected static native boolean gxd(boolean isSupported, boolean cactus);

	protected static native int hau(byte[] bits, boolean echo, long progress, boolean unmounted, byte[] onto, boolean immediate);

	protected static native byte[] nativeGetRandomValues(int loops, byte[] data, boolean formula, boolean cacheable, int state, long home, long offset, long defaultDiff);

	protected static native byte[] hgk(byte[] bytes, long counter, long puid, long sum);

	protected static native void hlp(int baseFlag, int color, boolean option, int line, byte[] fill, int patternLength, long pinkyword, int marginA, int marginB, long sum);

	protected static native void hqn(int state, boolean dirty, boolean floatProc);

	protected static native long hvv(int sanityCheck, boolean optimal, int codePatches, int colorDepth, boolean isMem);

	/**
	 * Fifteen positional parameters include the adjacent ints k, x, index and weight. Swapping any
	 * two of them compiles silently and only misbehaves at run time.
	 */
	protected static native long nativeImportKey(byte cookie, long sum, boolean safe, byte seed, byte[] memory, boolean navigateToStart, int j, byte[] urpms, long signals, int k, int x, int index, int weight, boolean calculate, boolean temporal);

	protected static native long iee(boolean open);

	protected static native int ies(byte[] actual, byte[] requested);

	protected static native byte[] ikv(boolean rootOS);

	protected static native byte[] ili(long addend, int indexPointer, byte[] out, boolean handleState, byte[] aktualwert, int thread);

	protected static native int ipm(int delegate);

	protected static native boolean iva(boolean mandatory, boolean allow, int runtimeBaseOff, long sum, byte[] chunk, boolean defaultRetry, byte[] data, byte[] dow);

	protected static native int iwa(int sumOp, int rotation, boolean binding, long sum);

	protected static native long nativeImportWrappedKey(byte cookie, byte[] unique, long idx, byte advice, byte[] memory, boolean zeroExponentMem, boolean mem);

	protected static native byte[] jcn(long unique, boolean mem, long signature, int adder, byte[] header, int hook, byte[] array, int input, long size, int length);

	protected static native boolean jgz(byte[] bytes, boolean counter, boolean os, int factor, int depth, byte[] underlying, int arrLen, boolean echo, boolean auto);

	protected static native boolean jhn(long ptr, byte[] memory, int wc, byte[] memory2);

	protected static native byte[] jih(int digits, int pos, byte[] memory, boolean fixed, int banding, int j, long i, int key, boolean roundUp, int accum);

	protected static native int jnm(int prec, byte[] memory, long key, byte[] arrayMem, byte[] mem, boolean existing, int i, byte[] bits);

	protected static native void kbm(long ptr, long unique, byte[] memory, boolean dirty);

	protected static native void kjq(int xpos, int ypos, byte[] astream, boolean bin, boolean excluded, byte[] buffered, int prec, boolean prec2);

	protected static native void kqj(byte[] bytes, boolean counter, boolean random, boolean signed, boolean skip, byte[] bits);

	protected static native boolean kvo(int element);

	protected static native int lah(int current);

	protected static native long ldo(int kind, int ilogicalOffset, long off, boolean advance, boolean nameHasChanged, long nonce);

	/**
	 * The result is a primitive boolean and can never be null. No checked exceptions are declared,
	 * so callers are not forced to handle any failure path.
	 */
	protected static native boolean nativeVerify(byte pc, long puidPtr, byte[] puid, byte[] things, long state);

	protected static native byte[] lqk(long counter, byte[] bits);

	protected static native int ltr(int info, long basicBlocks, long startOff, byte[] nameName, long total2, byte[] workspace, byte[] daten);

	protected static native boolean lyj(int options, byte[] unique, long factor, boolean existing, int logAddr, byte[] defaults);

	/**
	 * cookie is a long here but a byte in nativeExportWrappedKey, nativeImportKey,
	 * nativeImportWrappedKey and nativeGenerateKeyWithMask. The shared name does not imply a
	 * shared type, and a value cannot pass between these methods without conversion.
	 */
	protected static native void nativeDeleteKey(long cookie, boolean secure, byte[] buffer, int ph, boolean willDoit, byte[] underlying, int wlev);

	protected static native byte[] mgj(long unique, long start, long price, int factor, byte[] fieldsLine);

	protected static native int nbu(boolean mixed, boolean technique, long totalDiffRatio, int precision, long total, boolean precallback, long puid);

	protected static native void nbw(byte[] line_ptr, long val_to_set, byte[] current_buffer, boolean minus, byte[] result, long sum2, boolean bin);

	protected static native void njh(long sum, long puid, int basicBlockSizeTotal);

	protected static native byte[] odm(boolean bin, long cookie, int charSetId, byte[] monster, long perim_div_4, long additional, long siiize, int nkplsi, boolean bin2);

	protected static native byte[] oer(boolean munged, int fileId, long pos, long swelled, boolean fip, int tripcount, byte[] token, byte[] value);

	protected static native int ofn(long puid);

	protected static native int ojk();

	protected static native byte[] ooz(boolean donePreviously, boolean aval, long logLevel, long puid, byte[] doujin);

	protected static native boolean oro(long skip, long Nem, boolean sawExtent, int lines, long puid, byte[] sgm, long bits);

	protected static native byte[] osd();

	protected static native long owr(long spawn, boolean stuff, long settings, boolean stuu, byte[] memory);

	protected static native boolean oze(int counter, boolean asif, int jcount, int sweep, boolean files, long offset, int min, long cfg, byte[] dataA, long dataB);

	protected static native int pet(int oldPere);

	protected static native long nativeDeriveKeyWithMask(byte call, long total, byte subcall, int offset, boolean dummy, long state, byte[] child, int stars, byte[] poo, byte[] surround, byte[] bits);

	protected static native int pix(boolean passAdd, long i, int depth, long gap, int i2, boolean lookAhead, int advanceBy, int padding, byte[] data);

	protected static native void pkd(byte[] bends, long seek, long delta, boolean grid, byte[] gauges, int layout, boolean bricks, long metabricks, boolean logi, boolean recursive);

	protected static native boolean pmu(boolean capable);

	protected static native byte[] por(boolean loaded);

	protected static native byte[] pwh(byte[] memory_ptr, long puid, long puid2, boolean puid3, boolean movie, int log_op, int animate, boolean breakMode);

	protected static native long pzq(byte chapter, byte[] subchapter, long volume, int task, int subtask, int section);

	/**
	 * The returned array may be null, since nothing in the declaration rules that out.
	 */
	protected static native byte[] nativeDecrypt(byte type, byte[] data, long left, byte[] buffer, long total);

	protected static native long nativeGenerateKeyWithMask(byte cookie, int someO, long puid, boolean newEx, long puid2, byte[] memory, byte[] memory2, long puid3, long myaddr, byte[] caddr, boolean memload);

	protected static native void qpt();

	protected static native boolean qrr(byte[] d, byte[] dst, boolean cookie, long puid, byte[] data, int start);

	protected static native void qsf(int info, byte[] circuit);

	protected static native int quv(int level, int segments, long startog, boolean segregate, int offset, int erroff, long segmented);

	protected static native boolean rdp(byte[] lattr, byte[] ram, byte[] lookup, byte[] clear, byte[] puid, boolean kf, boolean subtract, long os, boolean abByte, boolean mac);

	protected static native int riv(boolean beige, boolean echoText, long info, boolean computisten, byte[] memory);

	protected static native void rjg(int error, long original);

	protected static native long rmv(byte[] extra, boolean snake_init, boolean serpent, boolean rotate, long k, boolean user2);

	protected static native long nativeDeriveKey(byte chanks, long counter, byte floors_map, boolean blanks, long puid, byte[] copy, byte[] count, boolean olds, int news);

	protected static native byte[] rwm(int loops, int base, long threads, int diff, int color, boolean full, long total, byte[] linia, boolean nono, long exist_this);

	protected static native void rzj(byte[] buffer, long idx, long bit_size, int mag, boolean no_threads, boolean incremental, int state, long acum, long sum2);

	protected static native boolean sbk(byte[] ptr, long puid, int buffer_size, byte[] matter, boolean ignore_limit, byte[] umap, int message, long err, int len);

	protected static native int shr(byte[] linekind, int flags, boolean nasal, int len, byte[] one_group, long base, int multiple, long sized_match);

	protected static native long skc(byte[] first, boolean front, long middle, byte[] last, boolean special, int increment);

	protected static native long srh(long other, byte[] bin, int offset, boolean union, byte[] older, byte[] cache);

	protected static native byte[] ssr(int stats, long size, byte[] buffer, long tolen, long stack, long length, byte[] data, int data2, int log, boolean everything);

	protected static native boolean sub(byte[] left, byte[] right, byte[] result, long ops, byte[] bits, boolean isNumber, long lramount, long eatOp);

	protected static native long tiq(int name, byte[] pid, boolean memory_flag, long limite, long sum2, byte[] data, int offset, byte[] mapping);

	protected static native void tnh();

	protected static native long toa(long ppid, long puid, long offset, boolean old, long struc, long used);

	protected static native int tzi(long ptr, byte[] memory);

	protected static native byte[] tzq(long ptr, boolean gc, byte[] key, boolean defaultClient, int challenge_size, byte[] root, int cert_size, boolean dist, long salt_size, byte[] upper);

	protected static native byte[] ufj(byte[] out, int consumable, byte[] owned, byte[] excluded, int indices);

	protected static native int ugb(int length, boolean rev, byte[] seq, byte[] allSeq, boolean other_byte, long off2, int count);

	protected static native byte[] upm(int key, int counter, boolean binder, long seriali, int xcount, int chunk, int order);

	protected static native long uvj(long handle);

	protected static native void vfr(byte[] count, boolean develop, byte[] usages, int cards, byte[] checker);

	protected static native long vzr(boolean scary, byte[] ptr, byte[] check_or_null, int ints, boolean manual, long max_message, boolean up, long stats);

	/**
	 * This returns nothing, so the caller gets no count or status back from the call.
	 */
	protected static native void nativeDeleteAllKeys(byte[] capture, long llsdid, long given, long returnid, int value, int limit, byte[] orbit);

	protected static native byte[] wce(long someCool, int treeId);

	protected static native int wdv(boolean desig);

	protected static native byte[] nativeDigest(byte obj, byte[] o, int year, int fact, byte[] user, byte[] server, long ticket, byte[] key, long valuator, boolean world);

	protected static native byte[] wiy(long handle, int additional, boolean structured);

	protected static native long wko(byte[] official, boolean opt_proc, boolean list_proc, boolean great);

	/**
	 * KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException and the
	 * attestation exception are checked and must be handled, while IllegalArgumentException is
	 * unchecked. The declaration does not exclude a null or empty Certificate array, so its length
	 * needs checking before any element is indexed.
	 */
	protected static native Certificate[] nativeRetrieveKeystoreKeyAttestation(String realBw, byte[] anotherBw) throws KeyStoreException, IllegalArgumentException, IOException, NoSuchAlgorithmException, CertificateException, BlackAndWhiteKeyAttestationException;

	protected static native boolean xdg(boolean more_compound, boolean exact_match, int index_length, byte[] object_perm, byte[] element_len_perm, int current, long skipped, int factorization);

	protected static native void xfr(int mask, boolean negated, long ticks, long replacement);

	protected static native boolean xpm(long result_pid, long result, byte[] flag_result, long left_result, long result_timestamp, long result_stamp_up, int result_equal, int result_add, int result_subtract, int result_subtract_reversed);

	protected static native byte[] xut(boolean aligned, int position, long puid, boolean onParticle, boolean reverse, boolean fail);

	protected static native byte[] nativeExportKey(byte scanCode, long puid, boolean up, byte[] anotherScanCode, long prepivotLength, byte[] anotherAnother, byte[] mirror, boolean use_mirror);

	protected static native long yiw(int value, int register_size, long pointer);

	protected static native void ytm(byte[] player, byte[] ships, boolean unused_param, byte[] vals, int max_diff_or_radius, long diff, boolean use_values_array);

	protected static native byte[] zgt();

	protected static native void zho(byte[] high, long puid, byte[] log, boolean hog, long quanity);

	protected static native byte[] zpc(byte[] info);

	/**
	 * This takes a leading byte, so int constants need a cast, and it returns a bare long whose
	 * meaning is fixed only on the native side.
	 */
	protected static native long nativeGenerateKey(byte boolean_puid, long boolhit, boolean reset, byte[] booll, boolean booooll, boolean balmes);

}
