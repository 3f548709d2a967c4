package mat;

import com.talnora.fpl.ita.secu.bw.client.exceptions.ConfidentialDataPoolException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import core.NativeCore;

/**
 * Stand-in for the natives of mat.NativeHelper (the confidential data part of the device's native
 * library bw-api-client-android, not rebuilt here) that ConfidentialData calls, in Java, as a
 * Robolectric shadow: {@code @Config(shadows = ShadowNativeHelper.class)}. Confidential data is
 * kept in core.NativeCore's handle table.
 */
@Implements(NativeHelper.class)
public class ShadowNativeHelper {

	/** registers the exception class; this stand-in throws it itself */
	@Implementation
	protected static void registerExceptions(Class callClazz, byte[] clazz, long clazzLoader, byte[] id, byte[] domain, byte[] mensaje) {
	}

	@Implementation
	protected static void disposeConfidentialData(long handle, long span, boolean add, boolean advance, boolean unsigned, int levels, long laneIdx, int chunk, int chunkCount, byte[] lane, int strInd)
			throws ConfidentialDataPoolException {
		if (NativeCore.find(handle, byte[].class) == null) {
			throw new ConfidentialDataPoolException("unknown handle " + handle);
		}
		NativeCore.drop(handle);
	}
}
