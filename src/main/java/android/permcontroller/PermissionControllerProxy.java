/*
 * Client-side proxy that turns a checkPermission call into one binder transaction on a remote
 * object. It writes the arguments in the order the stub reads them, tags them with the stub's
 * descriptor and transaction code, and turns the integer reply back into a boolean.
 */
package android.permcontroller;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class PermissionControllerProxy implements IPermissionController {
    private IBinder remote;

    PermissionControllerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public boolean checkPermission(String permission, int uid, int pid) throws RemoteException {
        boolean result = true;
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(PermissionControllerStub.DESCRIPTOR);
            _data.writeString(permission);
            _data.writeInt(uid);
            _data.writeInt(pid);
            this.remote.transact(PermissionControllerStub.TRANSACTION_checkPermission, _data, _reply, 0);
            // Rethrows any exception the remote side wrote, before the result int is read.
            _reply.readException();
            // Any nonzero reply means granted; only 0 maps to false.
            if (_reply.readInt() == 0) {
                result = false;
            }
            return result;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
