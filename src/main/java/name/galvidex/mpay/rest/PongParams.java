/*
 * Carries the device readings sent as the body of the pong call: battery level, status and plug
 * values plus one text of GSM levels. Each value has a getter and setter.
 */
package name.galvidex.mpay.rest;

public class PongParams {
    int batteryLevel;
    int batteryStatus;
    int batteryPlug;
    String gsmLevels;

    /**
     * No no-argument constructor is declared, so an instance always starts with all four values
     * supplied.
     */
    public PongParams(int batteryLevel, int batteryStatus, int batteryPlug, String gsmLevels) {
        this.batteryLevel = batteryLevel;
        this.batteryStatus = batteryStatus;
        this.batteryPlug = batteryPlug;
        this.gsmLevels = gsmLevels;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getBatteryPlug() {
        return batteryPlug;
    }

    public void setBatteryPlug(int batteryPlug) {
        this.batteryPlug = batteryPlug;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public String getGsmLevels() {
        return gsmLevels;
    }

    public void setGsmLevels(String gsmLevels) {
        this.gsmLevels = gsmLevels;
    }
}
