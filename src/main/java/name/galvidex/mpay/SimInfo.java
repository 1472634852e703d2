/*
 * Holds one SIM's id_, display and carrier names, icc_id, slot, mcc and mnc as a plain value set
 * once by its constructor, with getters for each field.
 */
package name.galvidex.mpay;

public class SimInfo {

    private int id_;
    private String display_name;
    private String carrier_name;
    private String icc_id;
    private int slot;
    private String mcc;
    private String mnc;

    /**
     * Package-private, so instances are built only within name.galvidex.mpay; all seven values are
     * stored as given, including nulls.
     */
    SimInfo(int id_, String display_name, String carrier_name, String icc_id, int slot, String mcc, String mnc) {
        this.id_ = id_;
        this.display_name = display_name;
        this.carrier_name = carrier_name;
        this.icc_id = icc_id;
        this.slot = slot;
        this.mcc = mcc;
        this.mnc = mnc;
    }

    public int getId_() {
        return id_;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getCarrier_name() {
        return carrier_name;
    }

    public String getIcc_id() {
        return icc_id;
    }

    public int getSlot() {
        return slot;
    }

    public String getMcc() {
        return mcc;
    }

    /**
     * mcc and mnc are the only fields that can change after construction.
     */
    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    /**
     * Lists all seven fields; display_name, carrier_name and icc_id are wrapped in single quotes,
     * while mcc and mnc are not.
     */
    @Override
    public String toString() {
        return "SimInfo{" +
                "id_=" + id_ +
                ", display_name='" + display_name + '\'' +
                ", carrier_name='" + carrier_name + '\'' +
                ", icc_id='" + icc_id + '\'' +
                ", slot=" + slot +
                ", mcc=" + mcc +
                ", mnc=" + mnc +
                '}';
    }
}
