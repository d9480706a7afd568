package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK request options. The coordinate type and GPS use are
 * accepted and not kept: the stand-in client has no GPS and no coordinate conversion.
 */
public class LocationClientOption {

    private int scanSpan;
    private boolean needAddress;

    public void setCoorType(String coorType) {
    }

    /**
     * Interval between fixes in ms; below 1000 only one fix is made per start.
     */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public void setOpenGps(boolean openGps) {
    }
}
