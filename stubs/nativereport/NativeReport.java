package nativereport;

import android.hardware.SensorEvent;
import android.util.Base64;

import com.talnora.fpl.ita.secu.bw.client.IPanic;
import com.talnora.fpl.ita.secu.bw.client.trc.TRCUtils;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

import core.NativeCore;

/**
 * Stand-in for nativereport.NativeReport, the trace part (TRC) of the device's native library
 * bw-api-client-android (not rebuilt here), in Java. The device checks (scan, sensors) are the
 * library's own and are not made here: the only finding it reports is the Magisk Hide status that
 * IsolatedService gave TRCUtils. A report is the list of compromises, four bytes each, kept as
 * confidential data; the encrypted report is that list sealed with the given RSA public key.
 */
public class NativeReport {

	private static final List<IPanic> panics = new ArrayList<>();

	/** doScan: the device checks are the library's own */
	protected static void gcg(byte[] a) {
	}

	/** getCompromises: null when there is none */
	protected static int[] nwp(long a, boolean b, long c, byte[] d, long e, int f) {
		if (TRCUtils.getMres() == TRCUtils.BW_RANDOM_GENERATOR__MAGISK_HIDE_STATUS__DETECTED) {
			return new int[] {TRCUtils.BW_RANDOM_GENERATOR__MAGISK_HIDE_STATUS__DETECTED};
		}
		return null;
	}

	/** generateReport */
	protected static int lno(long a, int b, byte[] c, long d, boolean e, byte[] f, int g) {
		return (int) NativeCore.keep(report());
	}

	/** getReport */
	protected static int lgy(int a, int b, byte[] c, int d, int e, long f, int g, long h) {
		return (int) NativeCore.keep(report());
	}

	/** getEncryptedReport: the report sealed with RSA-OAEP for the X.509-encoded public key, in Base64 */
	protected static String rwy(byte[] publicKey) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
			Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeToString(cipher.doFinal(report()), Base64.NO_WRAP);
		} catch (GeneralSecurityException | NullPointerException e) {
			throw new IllegalArgumentException("The report can't be sealed with this key", e);
		}
	}

	/** onDevicePositionSensorChanged */
	protected static void nzt(SensorEvent event, int a, long b, boolean c, long d, int e, boolean f, int g) {
	}

	/** onProximitySensorChanged */
	protected static void pen(SensorEvent event, long a, int b, long c, int d) {
	}

	/** panic: calls back every registered panic method */
	protected static void kww(boolean a, int b, long c, boolean d, byte[] e, byte[] f, boolean g, byte[] h) {
		List<IPanic> registered;
		synchronized (panics) {
			registered = new ArrayList<>(panics);
		}
		for (IPanic panic : registered) {
			panic.onPanic();
		}
	}

	/** registerPanic: 1 registered, -1 error, -2 already registered */
	protected static int yhz(IPanic panic) {
		if (panic == null) {
			return -1;
		}
		synchronized (panics) {
			if (panics.contains(panic)) {
				return -2;
			}
			panics.add(panic);
		}
		return 1;
	}

	private static byte[] report() {
		int[] compromises = nwp(0, false, 0, null, 0, 0);
		ByteBuffer report = ByteBuffer.allocate(compromises == null ? 0 : 4 * compromises.length);
		if (compromises != null) {
			report.asIntBuffer().put(compromises);
		}
		return report.array();
	}
}
