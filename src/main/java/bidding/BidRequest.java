/*
 * Holds the fields of one bid request in private fields, filled through setters that each return
 * this, so an adapter can build the whole request in one chained expression. Fields never set keep
 * Java defaults: null for the strings, 0 for the ints, the floor and the timestamp, and false for
 * the flag. Getters exist only for the placement, plat id, token, zKey, idVal, material type,
 * openRtb and floor.
 */
package bidding;

/**
 * What an adapter sends to the bid server for one platform: who it is (network plat id, app and
 * placement, token), where it shows (slot code, type, tag) and its floor.
 */
public class BidRequest {
    private String appId;
    private String placementId;
    private String platId;
    private String adzTag;
    private int instl;
    private String token;
    private String sdkVer;
    private String zKey;
    private int adzType;
    private String idVal;
    private int materialType;
    private int openRtb;
    private boolean s2sReturnFloorPrice;
    private double bidFloor;
    private String bidFloorCur;
    private String bidName;
    private String impressionId;
    private long timestamp;

    /**
     * Example chain: new BidRequest().setPlatId(p).setToken(t).setBidFloor(0.5) returns the same
     * object after each call, and a setter called twice keeps the last value.
     */
    public BidRequest setAppId(String appId) { this.appId = appId; return this; }
    public BidRequest setPlacementId(String placementId) { this.placementId = placementId; return this; }
    public BidRequest setPlatId(String platId) { this.platId = platId; return this; }
    public BidRequest setAdzTag(String adzTag) { this.adzTag = adzTag; return this; }
    public BidRequest setInstl(int instl) { this.instl = instl; return this; }
    public BidRequest setToken(String token) { this.token = token; return this; }
    public BidRequest setSdkVer(String sdkVer) { this.sdkVer = sdkVer; return this; }
    public BidRequest setzKey(String zKey) { this.zKey = zKey; return this; }
    public BidRequest setAdzType(int adzType) { this.adzType = adzType; return this; }
    public BidRequest setIdVal(String idVal) { this.idVal = idVal; return this; }
    public BidRequest setMaterialType(int materialType) { this.materialType = materialType; return this; }
    public BidRequest setOpenRtb(int openRtb) { this.openRtb = openRtb; return this; }
    /**
     * The setter keeps its snake_case name while the field it writes is s2sReturnFloorPrice.
     */
    public BidRequest setS2s_return_floor_price(boolean s2sReturnFloorPrice) { this.s2sReturnFloorPrice = s2sReturnFloorPrice; return this; }
    public BidRequest setBidFloor(double bidFloor) { this.bidFloor = bidFloor; return this; }
    public BidRequest setBidFloorCur(String bidFloorCur) { this.bidFloorCur = bidFloorCur; return this; }
    public BidRequest setBidName(String bidName) { this.bidName = bidName; return this; }
    public BidRequest setImpressionId(String impressionId) { this.impressionId = impressionId; return this; }
    public BidRequest setTimestamp(long timestamp) { this.timestamp = timestamp; return this; }

    public String getPlacementId() { return placementId; }
    public String getPlatId() { return platId; }
    public String getToken() { return token; }
    public String getzKey() { return zKey; }
    public String getIdVal() { return idVal; }
    public int getMaterialType() { return materialType; }
    public int getOpenRtb() { return openRtb; }
    /**
     * The floor is returned as stored, with no check of its range or of bidFloorCur.
     */
    public double getBidFloor() { return bidFloor; }
}
