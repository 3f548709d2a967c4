package com.alremex.bfi.sea.fingerprint.revoke;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import androidx.biometric.BiometricPrompt;

import com.alremex.bfi.sea.protocol.common.SEATerminalInformation;
import com.alremex.bfi.sea.sdk.session.SeaContext;
import com.alremex.bfi.sea.support.AesCipher;
import com.alremex.bfi.wta.high.client.IFingerprintCallback;
import com.alremex.bfi.wta.protocol.codeError.CodeErrorGetter;
import com.alremex.bfi.wta.protocol.codeError.CodeErrorHighLevel;
import com.alremex.bfi.wta.protocol.codeError.CodeErrorServer;
import com.alremex.bfi.wta.protocol.common.SdkCommonResponse;
import com.alremex.bfi.wta.protocol.common.TermInfosWrapper;
import com.alremex.bfi.wta.protocol.exception.CodedException;
import com.alremex.bfi.wta.protocol.exception.HighLevelCodeException;
import com.alremex.bfi.wta.protocol.exception.SdkFailureException;
import com.alremex.bfi.wta.protocol.request.OOB.Objects.UnregisterAFActionRequestObject;
import com.alremex.bfi.wta.protocol.request.OOB.containers.UnregisterAFActionRequest;
import com.alremex.bfi.wta.protocol.response.CommonServerResponse;
import com.alremex.bfi.wta.protocol.response.OOB.containers.UnregisterAFActionResponse;
import com.ta.android.business.monitor.MonitorException;
import com.ta.android.network.NetworkManager;

import support.strings.cipher.DeltaCipherState;
import support.strings.cipher.PairCipherState;

import java.io.IOException;
import java.security.Signature;
import java.util.concurrent.Executors;

public abstract class FingerprintUnregisterHandler extends FingerprintAuthenticationHandler {
    private static char[] pairTable = {};
    private static char pairWidth = '\u0005';
    private static short[] deltaShorts;
    private static byte[] deltaBytes = {};
    private static int deltaOffset = 108;
    private static int deltaCharBase = -2128302418;
    private static int deltaIndexBase = -1227760290;
    SdkCommonResponse response;
    private String reason;
    final CodeErrorGetter errorGetter;
    private final TermInfosWrapper terminalInfo;
    final NetworkManager networkManager;

    public FingerprintUnregisterHandler(Context context, IFingerprintCallback callback, SeaContext seaContext, NetworkManager networkManager, String reason) {
        super(context, callback, seaContext);
        this.response = new SdkCommonResponse();
        this.reason = reason;
        this.errorGetter = new CodeErrorGetter();
        this.terminalInfo = new TermInfosWrapper(seaContext);
        this.networkManager = networkManager;
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        seaContext.getChallenge();
        if (callback != null) {
            SdkCommonResponse sdkCommonResponse = new SdkCommonResponse();
            sdkCommonResponse.setSdkReturnCode(CodeErrorHighLevel.OK.getValue());
            sdkCommonResponse.setSdkReturnLabel(CodeErrorHighLevel.OK.getTag());
            callback.onAuthenticationSucceeded(sdkCommonResponse);
        }
        if (result.getCryptoObject() != null) {
            try {
                final UnregisterAFActionRequest unregisterAFActionRequest = new UnregisterAFActionRequest();
                final UnregisterAFActionRequestObject unregisterAFActionRequestObject = new UnregisterAFActionRequestObject();
                SEATerminalInformation seaTerminalInformationWithLvl1 = this.terminalInfo.getSeaTerminalInformationWithLvl1();
                if (seaTerminalInformationWithLvl1 == null) {
                    decodePair("",
                            (byte) (51 - ExpandableListView.getPackedPositionChild(0L)),
                            ImageFormat.getBitsPerPixel(0) + 26);
                    throw new SdkFailureException();
                }
                byte[] bytes = seaTerminalInformationWithLvl1.toStringForSignature().getBytes();
                Signature signature = result.getCryptoObject().getSignature();
                signature.update(bytes);
                final String signatureValue = AesCipher.valueOf(signature.sign());
                if (this.reason == null) {
                    this.reason = decodePair("",
                            (byte) (83 - (ViewConfiguration.getWindowTouchSlop() >> 8)),
                            14 - View.combineMeasuredStates(0, 0)).intern();
                }
                unregisterAFActionRequestObject.setSeaId(seaContext.getTrustedData());
                unregisterAFActionRequestObject.setSeaTerminalInformation(seaTerminalInformationWithLvl1);
                unregisterAFActionRequestObject.setReason(this.reason);
                unregisterAFActionRequestObject.setSignature(signatureValue);
                unregisterAFActionRequest.setUnregisterAFAction(unregisterAFActionRequestObject);
                Executors.newCachedThreadPool().execute(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            UnregisterAFActionResponse unregisterAFActionResponse;
                            try {
                                unregisterAFActionResponse = (UnregisterAFActionResponse) FingerprintUnregisterHandler.this.networkManager.getClient().getService().revokeFPAction(unregisterAFActionRequest).h().a();
                                if (unregisterAFActionResponse == null) {
                                    String message = decodeDelta((byte) (72 - TextUtils.lastIndexOf("", '0')),
                                            (short) ((KeyEvent.getMaxKeyCode() >> 16) - 61),
                                            android.os.Process.getGidForName("") - 108,
                                            TextUtils.indexOf("", '0', 0) + 2128302501,
                                            1227760290 - (android.os.Process.getThreadPriority(0) + 20 >> 6)).intern();
                                    throw new IOException(message);
                                }
                            } catch (IOException e) {
                                CodeErrorHighLevel codeErrorHighLevel = CodeErrorHighLevel.ERROR_NETWORK;
                                throw new HighLevelCodeException(codeErrorHighLevel);
                            }
                            CommonServerResponse response = unregisterAFActionResponse.getResponse();
                            if (!FingerprintUnregisterHandler.this.errorGetter.uniformCode(response.getReturnCode()).equals(CodeErrorServer.OK.getValue())) {
                                byte mask = (byte) (-16777110 - Color.rgb(0, 0, 0));
                                float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                                decodeDelta(mask,
                                        (short) ((complexToFraction > 0.0F ? 1
                                        : complexToFraction == 0.0F ? 0 : -1) + 42),
                                        -110 - ExpandableListView.getPackedPositionChild(0L),
                                        2128302514 - TextUtils.lastIndexOf("", '0', 0, 0),
                                        TextUtils.getCapsMode("", 0, 0) + 1227760306);
                                throw new CodedException(response.getReturnCode(), response.getReturnLabel());
                            }
                            FingerprintUnregisterHandler.this.response = FingerprintUnregisterHandler.this.createResponse(signatureValue);
                            FingerprintUnregisterHandler.this.completeUnregistration(FingerprintUnregisterHandler.this.seaContext.getTrustedData());
                        } catch (HighLevelCodeException e) {
                            FingerprintUnregisterHandler.this.response.setSdkReturnCode(e.getCodeError().getValue());
                            FingerprintUnregisterHandler.this.response.setSdkReturnLabel(e.getCodeError().getTag());
                        } catch (CodedException e) {
                            FingerprintUnregisterHandler.this.response.setSdkReturnCode(e.getCode());
                            FingerprintUnregisterHandler.this.response.setSdkReturnLabel(e.getLabel());
                        } catch (MonitorException e) {
                            FingerprintUnregisterHandler.this.response.setSdkReturnCode(CodeErrorHighLevel.ERROR_SDK_INTEGRITY.getValue());
                            FingerprintUnregisterHandler.this.response.setSdkReturnLabel(e.getLabel());
                        }
                        FingerprintUnregisterHandler fingerprintUnregisterHandler = FingerprintUnregisterHandler.this;
                        IFingerprintCallback callback = fingerprintUnregisterHandler.callback;
                        if (callback != null) {
                            callback.onAuthenticationFinish(fingerprintUnregisterHandler.response);
                        }
                    }
                });
                return;
            } catch (Exception e) {
            }
        }
        this.response.setSdkReturnCode(CodeErrorHighLevel.ERROR_TECHNICAL.getValue());
        this.response.setSdkReturnLabel(CodeErrorHighLevel.ERROR_TECHNICAL.getTag());
        if (callback != null) {
            callback.onAuthenticationFinish(this.response);
        }
    }

    /** Decodes an obfuscated string through a pair-substitution table, then an XOR mask. */
    private static String decodePair(String encoded, byte shift, int length) {
        char[] source = encoded != null ? encoded.toCharArray() : null;
        String result;
        synchronized (PairCipherState.lock) {
            char[] table = pairTable;
            char width = pairWidth;
            char[] output = new char[length];
            int pairLength;
            if (length % 2 != 0) {
                pairLength = length - 1;
                output[pairLength] = (char) (source[pairLength] - shift);
            } else {
                pairLength = length;
            }
            if (pairLength > 1) {
                PairCipherState.index = 0;
                while (PairCipherState.index < pairLength) {
                    PairCipherState.first = source[PairCipherState.index];
                    PairCipherState.second = source[PairCipherState.index + 1];
                    if (PairCipherState.first == PairCipherState.second) {
                        output[PairCipherState.index] = (char) (PairCipherState.first - shift);
                        output[PairCipherState.index + 1] = (char) (PairCipherState.second - shift);
                    } else {
                        PairCipherState.firstRow = PairCipherState.first / width;
                        PairCipherState.firstColumn = PairCipherState.first % width;
                        PairCipherState.secondRow = PairCipherState.second / width;
                        PairCipherState.secondColumn = PairCipherState.second % width;
                        if (PairCipherState.firstColumn == PairCipherState.secondColumn) {
                            PairCipherState.firstRow = (PairCipherState.firstRow + width - 1) % width;
                            PairCipherState.secondRow = (PairCipherState.secondRow + width - 1) % width;
                            int firstIndex = PairCipherState.firstRow * width + PairCipherState.firstColumn;
                            int secondIndex = PairCipherState.secondRow * width + PairCipherState.secondColumn;
                            output[PairCipherState.index] = table[firstIndex];
                            output[PairCipherState.index + 1] = table[secondIndex];
                        } else if (PairCipherState.firstRow == PairCipherState.secondRow) {
                            PairCipherState.firstColumn = (PairCipherState.firstColumn + width - 1) % width;
                            PairCipherState.secondColumn = (PairCipherState.secondColumn + width - 1) % width;
                            int firstIndex = PairCipherState.firstRow * width + PairCipherState.firstColumn;
                            int secondIndex = PairCipherState.secondRow * width + PairCipherState.secondColumn;
                            output[PairCipherState.index] = table[firstIndex];
                            output[PairCipherState.index + 1] = table[secondIndex];
                        } else {
                            int firstIndex = PairCipherState.firstRow * width + PairCipherState.secondColumn;
                            int secondIndex = PairCipherState.secondRow * width + PairCipherState.firstColumn;
                            output[PairCipherState.index] = table[firstIndex];
                            output[PairCipherState.index + 1] = table[secondIndex];
                        }
                    }
                    PairCipherState.index += 2;
                }
            }
            for (int i = 0; i < length; i++) {
                output[i] ^= 0x359a;
            }
            result = new String(output);
        }
        return result;
    }

    /** Decodes an obfuscated string stored as successive character deltas. */
    private static String decodeDelta(byte mask, short shift, int lengthSeed, int firstCharSeed, int start) {
        String result;
        synchronized (DeltaCipherState.lock) {
            StringBuilder builder = new StringBuilder();
            int length = lengthSeed + deltaOffset;
            boolean lengthStored = length == -1;
            if (lengthStored) {
                if (deltaBytes != null) {
                    length = (byte) (deltaBytes[deltaIndexBase + start] + deltaOffset);
                } else {
                    length = (short) (deltaShorts[deltaIndexBase + start] + deltaOffset);
                }
            }
            if (length > 0) {
                DeltaCipherState.position = start + length - 2 + deltaIndexBase + (lengthStored ? 1 : 0);
                builder.append(DeltaCipherState.current = (char) (firstCharSeed + deltaCharBase));
                DeltaCipherState.previous = DeltaCipherState.current;
                DeltaCipherState.count = 1;
                while (DeltaCipherState.count < length) {
                    if (deltaBytes != null) {
                        byte value = deltaBytes[DeltaCipherState.position--];
                        DeltaCipherState.current = (char) (DeltaCipherState.previous + ((byte) (value + shift) ^ mask));
                    } else {
                        short value = deltaShorts[DeltaCipherState.position--];
                        DeltaCipherState.current = (char) (DeltaCipherState.previous + ((short) (value + shift) ^ mask));
                    }
                    builder.append(DeltaCipherState.current);
                    DeltaCipherState.previous = DeltaCipherState.current;
                    DeltaCipherState.count++;
                }
            }
            result = builder.toString();
        }
        return result;
    }

    protected abstract SdkCommonResponse completeUnregistration(String seaId);
}
