/*
 * Binder stub for the remote interface "com.mcs.aidl.IMcsSdkService". asInterface gives back the
 * in-process implementation when the binder is local, and otherwise wraps the binder in a Proxy.
 * onTransact unmarshals incoming calls and dispatches execute.
 */
package com.sdk.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class Stub extends Binder implements IMcsSdkService {

    public static IMcsSdkService asInterface(IBinder ibinder)
    {
        if(ibinder == null)
            return null;
        IInterface iinterface = ibinder.queryLocalInterface("com.mcs.aidl.IMcsSdkService");
        // A null from queryLocalInterface means the binder lives in another process, so calls must
        // go through the Proxy.
        if(iinterface != null && (iinterface instanceof IMcsSdkService))
            return (IMcsSdkService)iinterface;
        else
            return new Proxy(ibinder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException
    {
        switch(code)
        {
        case INTERFACE_TRANSACTION:
            reply.writeString("com.mcs.aidl.IMcsSdkService");
            return true;

        // execute(Bundle)
        case 1:
            // Throws SecurityException when the caller's interface token doesn't match this
            // descriptor.
            data.enforceInterface("com.mcs.aidl.IMcsSdkService");
            // A leading int of 0 marks a null Bundle; any other value means a Bundle follows in
            // the parcel.
            execute(data.readInt() == 0 ? null : (Bundle)Bundle.CREATOR.createFromParcel(data));
        	reply.writeNoException();
        	return true;
        default:
            break;
        }
        // Codes not handled above fall back to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
