// Stand-in for the device's Smatek system service (the ISmatekService the system hands SmatekManager): records every call and answers from its fields.
package android.os;

import android.app.ISmatekListener;
import android.view.InputEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records each call in calls as text and carries none of them out, unlike the device's service,
 * which acts on the hardware: shutdown, reboot, brightness, time and the rest leave only that
 * record, and each getter returns whatever its public field holds, null or 0 unless a test set it.
 */
public class SmatekService extends Binder implements ISmatekService {
    /** Every call asked of the service, as "name(arg, ...)". */
    public final List<String> calls = new ArrayList<>();
    public String ethernetIp;
    public String netmask;
    public String gateway;
    public String dns;
    public int ethernetLinkStatus;
    public String primaryStoragePath = "/storage/emulated/0";
    public String sdcardPath;
    public String usbPath;
    public int hdmiinStatus;
    private final Map<String, String> nodes = new HashMap<>();
    private final List<ISmatekListener.Stub> listeners = new ArrayList<>();

    private void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            sb.append(i > 0 ? ", " : "").append(args[i]);
        }
        calls.add(sb.append(')').toString());
    }

    /** The device side: HDMI-in status changed; every registered callback hears it. */
    public void setHdmiinStatus(byte status) {
        hdmiinStatus = status;
        for (ISmatekListener.Stub listener : new ArrayList<>(listeners)) {
            listener.onHDMIinStatusCallBack(status);
        }
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void shutdown() {
        record("shutdown");
    }

    @Override
    public void reboot() {
        record("reboot");
    }

    @Override
    public void screenshots(String dir, String fileName) {
        record("screenshots", dir, fileName);
    }

    @Override
    public void setBrightness(int brightness) {
        record("setBrightness", brightness);
    }

    @Override
    public void setRotation(String degree) {
        record("setRotation", degree);
    }

    @Override
    public void setLcdBlackLight(boolean isOpen) {
        record("setLcdBlackLight", isOpen);
    }

    @Override
    public void setSysDate(int year, int month, int day) {
        record("setSysDate", year, month, day);
    }

    @Override
    public void setSysTime(int hour, int minute) {
        record("setSysTime", hour, minute);
    }

    @Override
    public void setSystemTime(int hour, int minute, int second) {
        record("setSystemTime", hour, minute, second);
    }

    @Override
    public void setSysVolume(int percent) {
        record("setSysVolume", percent);
    }

    @Override
    public void setDateTime24hour(boolean enable) {
        record("setDateTime24hour", enable);
    }

    @Override
    public String getEthernetIpAddress() {
        record("getEthernetIpAddress");
        return ethernetIp;
    }

    @Override
    public int getEthernetLinkStatus() {
        record("getEthernetLinkStatus");
        return ethernetLinkStatus;
    }

    @Override
    public String getPrimaryStoragePath() {
        record("getPrimaryStoragePath");
        return primaryStoragePath;
    }

    @Override
    public String getSdcardPath() {
        record("getSdcardPath");
        return sdcardPath;
    }

    @Override
    public String getUSBPath() {
        record("getUSBPath");
        return usbPath;
    }

    @Override
    public int getHdmiinStatus() {
        record("getHdmiinStatus");
        return hdmiinStatus;
    }

    @Override
    public void registerSmatekListener(ISmatekListener.Stub listener) {
        record("registerSmatekListener");
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void unRegisterSmatekListener(ISmatekListener.Stub listener) {
        record("unRegisterSmatekListener");
        listeners.remove(listener);
    }

    @Override
    public void setStaticIpConfiguration(String ip, String mask, String gate, String dns1, String dns2) {
        record("setStaticIpConfiguration", ip, mask, gate, dns1, dns2);
        ethernetIp = ip;
        netmask = mask;
        gateway = gate;
        dns = dns1;
    }

    @Override
    public void goToSleep() {
        record("goToSleep");
    }

    @Override
    public void wakeUp() {
        record("wakeUp");
    }

    @Override
    public void openOrCloseScreen(boolean isOpen) {
        record("openOrCloseScreen", isOpen);
    }

    @Override
    public void cancelTimelyShutdown() {
        record("cancelTimelyShutdown");
    }

    @Override
    public void timelyShutdown(String time) {
        record("timelyShutdown", time);
    }

    @Override
    public void cancelRegularBoot() {
        record("cancelRegularBoot");
    }

    @Override
    public void regularBoot(String time) {
        record("regularBoot", time);
    }

    @Override
    public void eraseAllData() {
        record("eraseAllData");
    }

    @Override
    public void setFilterPermissionPackageName(String pkgName) {
        record("setFilterPermissionPackageName", pkgName);
    }

    @Override
    public void writeToNode(String path, String value) {
        record("writeToNode", path, value);
        nodes.put(path, value);
    }

    @Override
    public String getDataFromNode(String path) {
        record("getDataFromNode", path);
        return nodes.get(path);
    }

    @Override
    public void injectInputEvent(InputEvent event) {
        record("injectInputEvent", event);
    }

    @Override
    public void controlHDMI(boolean isEnable) {
        record("controlHDMI", isEnable);
    }

    @Override
    public void controlUpwardGesture(boolean isEnable) {
        record("controlUpwardGesture", isEnable);
    }

    @Override
    public String getNetmask() {
        record("getNetmask");
        return netmask;
    }

    @Override
    public String getGateway() {
        record("getGateway");
        return gateway;
    }

    @Override
    public String getDns() {
        record("getDns");
        return dns;
    }

    @Override
    public void disconnectEth(String eth) {
        record("disconnectEth", eth);
        ethernetLinkStatus = 0;
    }

    @Override
    public void connectEth(String eth) {
        record("connectEth", eth);
        ethernetLinkStatus = 1;
    }

    @Override
    public void switchDHCP() {
        record("switchDHCP");
    }
}
