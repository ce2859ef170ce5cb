/*
 * Looks up named system services over binder, first in a static cache and then through a
 * service-manager interface created on first use. getServiceManager builds that interface once
 * from the context object and returns the same one on later calls.
 */
package android.permcontroller;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.internal.os.BinderInternal;

import java.util.HashMap;

public final class ServiceManager {
    private static HashMap sCache;
    private static IServiceManager sServiceManager;

    private static IServiceManager getServiceManager() {
        if (sServiceManager != null) {
            return sServiceManager;
        }
        sServiceManager = ServiceManagerNative.asInterface(BinderInternal.getContextObject());
        return sServiceManager;
    }

    static {
        sCache = new HashMap();
    }

    // Uses the cached binder if present, otherwise asks the service manager via checkService.
    public static IBinder getService(String name) {
        try {
            IBinder service = (IBinder) sCache.get(name);
            if (service != null) {
                return service;
            }
            return getServiceManager().checkService(name);
        } catch (RemoteException e) {
            Log.e("ServiceManager", "error in checkService", e);
            return null;
        }
    }
}
