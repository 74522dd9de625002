package com.teldeza.carcollect.serialport;

/**
 * One frame read from a serial port: bRec holds the bytes, mRecValue the same bytes as hex text
 * ("05 80 81 ..."), sPort the device path it came from.
 */
public class ComBean {
    public String sPort;
    public byte[] bRec;
    public String mRecValue;

    /**
     * Keeps the first size bytes of buffer.
     */
    public ComBean(String sPort, byte[] buffer, int size) {
        this.sPort = sPort;
        bRec = new byte[size];
        System.arraycopy(buffer, 0, bRec, 0, size);
        mRecValue = MyFunc.ByteArrToHex(bRec);
    }

    /**
     * Frame given as hex text (as MyFunc.ByteArrToHex makes it); size is its byte count.
     */
    public ComBean(String sPort, String hex, int size) {
        this.sPort = sPort;
        mRecValue = hex;
        bRec = MyFunc.HexToByteArr(hex.replace(" ", ""));
    }
}
