/** Stand-in for the OPPO/HeyTap push IPC interface com.mcs.aidl.IMcsSdkService (not served), as AIDL would write it, for com/sdk/ipc/Stub.java. */
package com.sdk.ipc;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMcsSdkService extends IInterface {

    void execute(Bundle bundle) throws RemoteException;
}
