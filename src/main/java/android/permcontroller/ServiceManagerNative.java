/*
 * Wraps the service manager binder as an IServiceManager. asInterface returns null for a null
 * binder, the object from queryLocalInterface when it already implements IServiceManager, and
 * otherwise a Proxy. Each Proxy method builds a request parcel headed by the interface token,
 * passes it through call, and reads its answer from the reply. call recycles the request in every
 * case but recycles the reply only when it throws, so whoever receives the reply must recycle it.
 */
package android.permcontroller;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Turns the service manager's binder into an IServiceManager: the local object when the binder
 * lives in this process, otherwise a proxy that sends each call as a transaction.
 */
public abstract class ServiceManagerNative {
    static final String DESCRIPTOR = "android.os.IServiceManager";
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION and must match the numbering the receiving
     * side uses; this class sends no call with offset 4.
     */
    static final int GET_SERVICE_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION;
    static final int CHECK_SERVICE_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int ADD_SERVICE_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int LIST_SERVICES_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int SET_PERMISSION_CONTROLLER_TRANSACTION = IBinder.FIRST_CALL_TRANSACTION + 5;

    public static IServiceManager asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        return (iin instanceof IServiceManager) ? (IServiceManager) iin : new Proxy(obj);
    }

    private static class Proxy implements IServiceManager {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        /** Sends one call; the caller reads and recycles the returned reply. */
        private Parcel call(int code, Parcel data) throws RemoteException {
            Parcel reply = Parcel.obtain();
            boolean done = false;
            try {
                remote.transact(code, data, reply, 0);
                // Rethrows an exception the remote side wrote into the reply, before any result is
                // read; done stays false, so the finally block recycles the reply too.
                reply.readException();
                done = true;
                return reply;
            } finally {
                data.recycle();
                if (!done) {
                    reply.recycle();
                }
            }
        }

        private static Parcel request(String name) {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(DESCRIPTOR);
            // A null name writes nothing after the token, which is how listServices and
            // setPermissionController send bare requests.
            if (name != null) {
                data.writeString(name);
            }
            return data;
        }

        private IBinder binderCall(int code, String name) throws RemoteException {
            Parcel reply = call(code, request(name));
            try {
                return reply.readStrongBinder();
            } finally {
                reply.recycle();
            }
        }

        @Override
        public IBinder getService(String name) throws RemoteException {
            return binderCall(GET_SERVICE_TRANSACTION, name);
        }

        @Override
        public IBinder checkService(String name) throws RemoteException {
            return binderCall(CHECK_SERVICE_TRANSACTION, name);
        }

        @Override
        public void addService(String name, IBinder service) throws RemoteException {
            Parcel data = request(name);
            data.writeStrongBinder(service);
            // The reply carries no result, so it is only checked for an exception inside call and
            // then recycled at once.
            call(ADD_SERVICE_TRANSACTION, data).recycle();
        }

        @Override
        public String[] listServices() throws RemoteException {
            Parcel reply = call(LIST_SERVICES_TRANSACTION, request(null));
            try {
                return reply.createStringArray();
            } finally {
                reply.recycle();
            }
        }

        @Override
        public void setPermissionController(IPermissionController controller) throws RemoteException {
            Parcel data = request(null);
            // A null controller sends a null binder rather than failing on asBinder.
            data.writeStrongBinder(controller == null ? null : controller.asBinder());
            call(SET_PERMISSION_CONTROLLER_TRANSACTION, data).recycle();
        }
    }
}
