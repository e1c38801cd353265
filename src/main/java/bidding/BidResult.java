package bidding;

/**
 * The bid server's answer for one platform: the slot-side platform id it answers, the price, the
 * ad to load (payload / adm) and the win, loss and billing urls.
 */
public class BidResult {
    private final String platformId;
    private final double price;
    private final String payLoad;
    private final String adm;
    private final String nurl;
    private final String lurl;
    private final String burl;
    private final String bidId;

    public BidResult(String platformId, double price, String payLoad, String adm, String nurl, String lurl, String burl, String bidId) {
        this.platformId = platformId;
        this.price = price;
        this.payLoad = payLoad;
        this.adm = adm;
        this.nurl = nurl;
        this.lurl = lurl;
        this.burl = burl;
        this.bidId = bidId;
    }

    public String getPlatformId() { return platformId; }
    public double getPrice() { return price; }
    public String getPayLoad() { return payLoad; }
    public String getAdm() { return adm; }
    public String getNurl() { return nurl; }
    public String getLurl() { return lurl; }
    public String getBurl() { return burl; }
    public String getBidId() { return bidId; }
}
