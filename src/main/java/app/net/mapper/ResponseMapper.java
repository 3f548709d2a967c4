/*
 * Builds RxJava Func1 mappers that turn either a Throwable or an SdkCommonResponse into a
 * WtaResult tagged with the given SdkOperation, so error and success paths both end in the same
 * result type.
 */
package app.net.mapper;

import com.alremex.bfi.wta.protocol.common.SdkCommonResponse;

import app.sdk.model.SdkOperation;
import result.WtaResult;

import rx.functions.Func1;

public final class ResponseMapper {

    public static Func1<Throwable, WtaResult> toErrorResult(final SdkOperation operation) {
        return new Func1<Throwable, WtaResult>() {
            @Override
            public WtaResult call(Throwable throwable) {
                return new WtaResult(operation, throwable);
            }
        };
    }

    /**
     * The returned function keeps the operation it was built with, so every call() tags its result
     * with that same operation.
     */
    public static Func1<SdkCommonResponse, WtaResult> toSuccessResult(final SdkOperation operation) {
        return new Func1<SdkCommonResponse, WtaResult>() {
            @Override
            public WtaResult call(SdkCommonResponse response) {
                return new WtaResult(operation, response);
            }
        };
    }

}
