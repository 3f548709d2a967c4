/*
 * Binder interface with a single call, isMagiskPresent, which returns an int. Stub is the service
 * side: onTransact checks the interface token, runs the implementation, then writes a no-exception
 * marker and the int. Proxy is the client side: it writes the token, transacts, then reads the
 * marker and the int in the same order. asInterface returns the local object when the binder lives
 * in this process and otherwise wraps it in a Proxy.
 */
package com.talnora.fpl.ita.secu.bw.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The interface of IsolatedService, as the aidl tool writes it for
 * {@code interface IIsolatedService { int isMagiskPresent(); }}.
 */
public interface IIsolatedService extends IInterface {

    int isMagiskPresent() throws RemoteException;

    abstract class Stub extends Binder implements IIsolatedService {
        /**
         * Both sides write or check this token, so it must be identical in the client and the
         * service.
         */
        private static final String DESCRIPTOR = "com.talnora.fpl.ita.secu.bw.client.IIsolatedService";
        /**
         * Code for the only call; the Proxy and onTransact must use the same value.
         */
        static final int TRANSACTION_isMagiskPresent = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it within the
            // same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IIsolatedService asInterface(IBinder obj) {
            // A null binder gives a null interface.
            if (obj == null) {
                return null;
            }
            // A same-process service is returned directly and is called without any Parcel.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IIsolatedService) {
                return (IIsolatedService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_isMagiskPresent) {
                // Rejects a Parcel that does not start with this interface's token.
                data.enforceInterface(DESCRIPTOR);
                int result = this.isMagiskPresent();
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IIsolatedService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int isMagiskPresent() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isMagiskPresent, data, reply, 0);
                    // Rethrows an exception the service wrote in place of the result, before the
                    // int is read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
