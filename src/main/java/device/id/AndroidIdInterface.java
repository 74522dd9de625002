/*
 * Binder interface with a single call, getAndroidId, which takes a key string and returns a
 * string. Stub.asInterface turns an IBinder into a usable object. Within the same process it
 * returns the local implementation; otherwise it wraps the binder in a Proxy. The Proxy sends the
 * interface token and key as the first transaction code and reads back an exception or the result
 * string.
 */
package device.id;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AndroidIdInterface extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements AndroidIdInterface {

        /**
         * Returns null for a null binder. The descriptor string must match the one written in the
         * Proxy and expected by the serving side.
         */
        public static AndroidIdInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iIn = obj.queryLocalInterface("com.zalrivio.gisq.register.IGetAndroidIdInterface");
            if (iIn != null && iIn instanceof AndroidIdInterface) {
                return (AndroidIdInterface) iIn;
            }
            return new Proxy(obj);
        }

        public static AndroidIdInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements AndroidIdInterface {
            // Global default implementation of the interface.
            public static AndroidIdInterface sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            // 代理实现远程getAndroidId接口方法
            @Override
            public String getAndroidId(String key) throws RemoteException {
                // When transact returns false and a default implementation is set, the call is
                // delegated to it. Otherwise readException rethrows any exception the remote side
                // reported before the string is read. Both parcels are recycled in finally.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.zalrivio.gisq.register.IGetAndroidIdInterface");
                    _data.writeString(key);
                    boolean _status = mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, _data, _reply, 0);
                    if (!_status && AndroidIdInterface.Stub.getDefaultImpl() != null) {
                        return AndroidIdInterface.Stub.getDefaultImpl().getAndroidId(key);
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * 获取android id
     */
    String getAndroidId(String key) throws RemoteException;
}
