/*
 * Declares the binder interface of a service registry: registering and looking up binders by name,
 * listing the registered names, and installing a permission controller.
 */
package android.permcontroller;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IServiceManager extends IInterface {
    void addService(String str, IBinder iBinder) throws RemoteException;

    IBinder checkService(String str) throws RemoteException;

    IBinder getService(String str) throws RemoteException;

    String[] listServices() throws RemoteException;

    void setPermissionController(IPermissionController iPermissionController) throws RemoteException;
}
