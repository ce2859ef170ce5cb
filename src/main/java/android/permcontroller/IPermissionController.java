/*
 * Declares the binder interface for asking whether a given uid and pid hold a named permission.
 */
package android.permcontroller;

import android.os.IInterface;
import android.os.RemoteException;

public interface IPermissionController extends IInterface {
    boolean checkPermission(String permission, int uid, int pid) throws RemoteException;
}
