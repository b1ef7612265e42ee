/*
 * Carries the five P2P calls across a Binder. A caller wraps the service's IBinder with
 * Stub.asInterface and calls the methods. The Proxy writes the interface token and the arguments
 * into a Parcel and transacts. The service's Stub.onTransact checks the token, reads the same
 * arguments back, runs its own method and writes the reply. Both sides depend on the same codes
 * and the same argument order.
 */
package core.internal.client.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The P2P plug-in's remote interface to P2PService, written by hand as aidl would generate it from
 * P2PRemote.aidl (the build has no aidl compiler).
 */
public interface P2PRemote extends IInterface {
    void play(String channel) throws RemoteException;

    void prepare() throws RemoteException;

    void seekTo(long millisecond) throws RemoteException;

    String query(String action) throws RemoteException;

    void shutdown() throws RemoteException;

    abstract class Stub extends Binder implements P2PRemote {
        private static final String DESCRIPTOR = "core.internal.client.aidl.P2PRemote";
        /**
         * The five codes run one after another from FIRST_CALL_TRANSACTION, and the range check in
         * onTransact relies on that order.
         */
        static final int TRANSACTION_play = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_prepare = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_seekTo = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_query = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_shutdown = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static P2PRemote asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the Stub itself comes back and calls are direct; otherwise a
            // Proxy sends them through the binder.
            return local instanceof P2PRemote ? (P2PRemote) local : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query without reading data.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the five go to Binder's default handling.
            if (code < TRANSACTION_play || code > TRANSACTION_shutdown) {
                return super.onTransact(code, data, reply, flags);
            }
            // Rejects a parcel whose token is not this descriptor, which the Proxy always writes
            // first.
            data.enforceInterface(DESCRIPTOR);
            String result = null;
            if (code == TRANSACTION_play) {
                play(data.readString());
            } else if (code == TRANSACTION_prepare) {
                prepare();
            } else if (code == TRANSACTION_seekTo) {
                seekTo(data.readLong());
            } else if (code == TRANSACTION_query) {
                result = query(data.readString());
            } else {
                shutdown();
            }
            // The status goes before the result, matching the Proxy's readException followed by
            // readString.
            reply.writeNoException();
            if (code == TRANSACTION_query) {
                reply.writeString(result);
            }
            return true;
        }

        private static class Proxy implements P2PRemote {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * One marshalling path serves all five calls. The string is written only for play and
             * query and the long only for seekTo; prepare and shutdown send just the token.
             */
            private String call(int code, String text, long number) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code == TRANSACTION_play || code == TRANSACTION_query) {
                        data.writeString(text);
                    } else if (code == TRANSACTION_seekTo) {
                        data.writeLong(number);
                    }
                    // Flag 0 makes the call wait for the reply.
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    // The void calls return null, which their wrappers ignore.
                    return code == TRANSACTION_query ? reply.readString() : null;
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void play(String channel) throws RemoteException {
                call(TRANSACTION_play, channel, 0);
            }

            @Override
            public void prepare() throws RemoteException {
                call(TRANSACTION_prepare, null, 0);
            }

            @Override
            public void seekTo(long millisecond) throws RemoteException {
                call(TRANSACTION_seekTo, null, millisecond);
            }

            @Override
            public String query(String action) throws RemoteException {
                return call(TRANSACTION_query, action, 0);
            }

            @Override
            public void shutdown() throws RemoteException {
                call(TRANSACTION_shutdown, null, 0);
            }
        }
    }
}
