// Stand-in for the vendor's android.os.ISmatekService (Smatek device system service interface), with the methods SmatekManager calls.
package android.os;

import android.app.ISmatekListener;
import android.view.InputEvent;

public interface ISmatekService extends IInterface {
    void shutdown() throws RemoteException;

    void reboot() throws RemoteException;

    void screenshots(String dir, String fileName) throws RemoteException;

    void setBrightness(int brightness) throws RemoteException;

    void setRotation(String degree) throws RemoteException;

    void setLcdBlackLight(boolean isOpen) throws RemoteException;

    void setSysDate(int year, int month, int day) throws RemoteException;

    void setSysTime(int hour, int minute) throws RemoteException;

    void setSystemTime(int hour, int minute, int second) throws RemoteException;

    void setSysVolume(int percent) throws RemoteException;

    void setDateTime24hour(boolean enable) throws RemoteException;

    String getEthernetIpAddress() throws RemoteException;

    int getEthernetLinkStatus() throws RemoteException;

    String getPrimaryStoragePath() throws RemoteException;

    String getSdcardPath() throws RemoteException;

    String getUSBPath() throws RemoteException;

    int getHdmiinStatus() throws RemoteException;

    void registerSmatekListener(ISmatekListener.Stub listener) throws RemoteException;

    void unRegisterSmatekListener(ISmatekListener.Stub listener) throws RemoteException;

    void setStaticIpConfiguration(String ip, String mask, String gate, String dns1, String dns2) throws RemoteException;

    void goToSleep() throws RemoteException;

    void wakeUp() throws RemoteException;

    void openOrCloseScreen(boolean isOpen) throws RemoteException;

    void cancelTimelyShutdown() throws RemoteException;

    void timelyShutdown(String time) throws RemoteException;

    void cancelRegularBoot() throws RemoteException;

    void regularBoot(String time) throws RemoteException;

    void eraseAllData() throws RemoteException;

    void setFilterPermissionPackageName(String pkgName) throws RemoteException;

    void writeToNode(String path, String value) throws RemoteException;

    String getDataFromNode(String path) throws RemoteException;

    void injectInputEvent(InputEvent event) throws RemoteException;

    void controlHDMI(boolean isEnable) throws RemoteException;

    void controlUpwardGesture(boolean isEnable) throws RemoteException;

    String getNetmask() throws RemoteException;

    String getGateway() throws RemoteException;

    String getDns() throws RemoteException;

    void disconnectEth(String eth) throws RemoteException;

    void connectEth(String eth) throws RemoteException;

    void switchDHCP() throws RemoteException;
}
