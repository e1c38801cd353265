package gson.config.bean.local;

/**
 * One row of the banner refresh table: banners whose eCPM (per mille) lies in (ecpm[0], ecpm[1]]
 * stay banShowTime seconds.
 */
public class EcpmBanner {
    private int banShowTime;
    private double[] ecpm;

    public int getBanShowTime() {
        return banShowTime;
    }

    public double[] getEcpm() {
        return ecpm;
    }
}
