/*
 * Tests ServiceManagerNative.asInterface and its proxy by routing every call into
 * ServiceManagerBinder, an in-process Binder that reads the parcels and answers them. It also
 * tests PermissionControllerStub over a binder. Because both ends live in one process, binders
 * written into a parcel come back as the same objects, which the assertSame checks rely on. The
 * static ServiceManager is pointed at the proxy by reflection and then reset.
 */
package com.dorridex.playgame.coin.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.permcontroller.IPermissionController;
import android.permcontroller.IServiceManager;
import android.permcontroller.PermissionControllerStub;
import android.permcontroller.ServiceManager;
import android.permcontroller.ServiceManagerNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class BinderTest {
    /**
     * Must equal the interface token the proxy writes, or enforceInterface in onTransact rejects
     * the transaction.
     */
    private static final String DESCRIPTOR = "android.os.IServiceManager";

    /** A service manager in this process that answers the service manager's transactions. */
    static class ServiceManagerBinder extends Binder {
        /**
         * TreeMap keeps names sorted, so listServices returns "alarm" before "power" whatever the
         * insertion order.
         */
        final Map<String, IBinder> services = new TreeMap<String, IBinder>();
        IBinder permissionController;

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            data.enforceInterface(DESCRIPTOR);
            // Codes are counted from FIRST_CALL_TRANSACTION: offsets 0 and 1 both look up a name,
            // 2 stores a binder, 3 lists names and 5 keeps the permission controller; any other
            // offset, 4 included, goes to Binder's default handling.
            switch (code - IBinder.FIRST_CALL_TRANSACTION) {
                case 0:
                case 1:
                    String name = data.readString();
                    reply.writeNoException();
                    // An unknown name writes a null binder, which the proxy reads back as null, as
                    // checkService("missing") expects.
                    reply.writeStrongBinder(services.get(name));
                    return true;
                case 2:
                    services.put(data.readString(), data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                case 3:
                    reply.writeNoException();
                    reply.writeStringArray(services.keySet().toArray(new String[0]));
                    return true;
                case 5:
                    permissionController = data.readStrongBinder();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /** Grants only the permission it was built with. */
    static class OnePermission extends PermissionControllerStub {
        private final String granted;

        OnePermission(String granted) {
            this.granted = granted;
        }

        @Override
        public boolean checkPermission(String permission, int uid, int pid) {
            // Both conditions must hold: the test below gets false for another permission with uid
            // 1000, and for the granted one with uid 2000.
            return granted.equals(permission) && uid == 1000;
        }

        @Override
        public IBinder asBinder() {
            // Returning this makes the stub its own binder, so checkPermission runs in this
            // process when called through it.
            return this;
        }
    }

    @Test
    public void asInterfaceKeepsNullAndLocalManagers() {
        assertNull(ServiceManagerNative.asInterface(null));
        final IServiceManager[] local = new IServiceManager[1];
        Binder binder = new Binder();
        // A dynamic proxy serves as the local interface: asBinder returns the binder and every
        // other method returns null. Attaching it under DESCRIPTOR is what lets asInterface hand
        // it back unchanged instead of wrapping the binder.
        local[0] = (IServiceManager) java.lang.reflect.Proxy.newProxyInstance(IServiceManager.class.getClassLoader(),
                new Class[] {IServiceManager.class}, (proxy, method, args) -> "asBinder".equals(method.getName()) ? binder : null);
        binder.attachInterface(local[0], DESCRIPTOR);

        assertSame(local[0], ServiceManagerNative.asInterface(binder));
    }

    @Test
    public void proxyCarriesEveryServiceManagerCall() throws Exception {
        ServiceManagerBinder remote = new ServiceManagerBinder();
        IServiceManager manager = ServiceManagerNative.asInterface(remote);
        Binder power = new Binder();
        OnePermission controller = new OnePermission("android.permission.DUMP");

        // Each call below is marshalled into a transaction on remote, which fills services and
        // permissionController.
        manager.addService("power", power);
        manager.addService("alarm", new Binder());
        manager.setPermissionController(controller);

        assertSame(remote, manager.asBinder());
        assertSame(power, manager.getService("power"));
        assertSame(power, manager.checkService("power"));
        assertNull(manager.checkService("missing"));
        // The sorted order comes from the TreeMap, not from the order in which services were
        // added.
        assertArrayEquals(new String[] {"alarm", "power"}, manager.listServices());
        assertSame(controller, remote.permissionController);

        Field field = ServiceManager.class.getDeclaredField("sServiceManager");
        field.setAccessible(true);
        // Setting the private cached manager makes the static ServiceManager.getService go through
        // this proxy; it is set back to null afterwards so other tests start without it.
        field.set(null, manager);
        assertSame(power, ServiceManager.getService("power"));
        field.set(null, null);
    }

    @Test
    public void permissionControllerAnswersAcrossABinder() throws Exception {
        IPermissionController controller = PermissionControllerStub.asInterface(new OnePermission("android.permission.DUMP"));

        // The wrapper is not the stub itself, so the checks below pass through parcels rather than
        // calling OnePermission directly.
        assertFalse(controller instanceof OnePermission);
        assertTrue(controller.checkPermission("android.permission.DUMP", 1000, 1));
        assertFalse(controller.checkPermission("android.permission.REBOOT", 1000, 1));
        assertFalse(controller.checkPermission("android.permission.DUMP", 2000, 1));
        assertNull(PermissionControllerStub.asInterface(null));
    }
}
