/** Stand-in for the OPPO/HeyTap push IPC (not served): the remote side of IMcsSdkService, as AIDL would write it, for com/sdk/ipc/Stub.java. */
package com.sdk.ipc;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class Proxy implements IMcsSdkService {

    private static final String DESCRIPTOR = "com.mcs.aidl.IMcsSdkService";
    private static final int TRANSACTION_EXECUTE = IBinder.FIRST_CALL_TRANSACTION;

    private final IBinder remote;

    public Proxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void execute(Bundle bundle) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (bundle != null) {
                data.writeInt(1);
                bundle.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            remote.transact(TRANSACTION_EXECUTE, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
