/*
 * Server-side base for the permission check: subclasses implement checkPermission, and onTransact
 * unpacks incoming binder calls into it. asInterface returns the local object when the binder
 * lives in this process and a PermissionControllerProxy otherwise, so callers use one interface on
 * both paths.
 */
package android.permcontroller;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PermissionControllerStub extends Binder implements IPermissionController {
    static final String DESCRIPTOR = "android.os.IPermissionController";
    static final int TRANSACTION_checkPermission = 1;

    public static IPermissionController asInterface(IBinder obj) {
        IInterface iin;
        if (obj == null) {
            return null;
        }
        iin = obj.queryLocalInterface(DESCRIPTOR);
        return (iin == null || !(iin instanceof IPermissionController)) ? new PermissionControllerProxy(obj) : (IPermissionController) iin;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean result = true;
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                break;
            case TRANSACTION_checkPermission:
                // Rejects a parcel whose interface token is not DESCRIPTOR.
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments left to right, so the two readInt calls yield uid and
                // then pid, matching the order the proxy writes them.
                boolean granted = checkPermission(data.readString(), data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeInt(granted ? 1 : 0);
                break;
            default:
                result = super.onTransact(code, data, reply, flags);
                break;
        }
        return result;
    }
}
