// Stand-in for the vendor's android.app.ISmatekListener (Smatek device system API): the app's HDMI-in listener and the service-side callback Stub.
package android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ISmatekListener {

    void onHdmiinCallBack(byte status);

    /** The callback the service holds and calls when the HDMI-in status changes. */
    abstract class Stub extends Binder implements IInterface {
        @Override
        public IBinder asBinder() {
            return this;
        }

        public abstract void onHDMIinStatusCallBack(byte status);
    }
}
