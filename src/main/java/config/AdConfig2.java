package config;

import java.util.List;

import gson.config.bean.local.EcpmBanner;

/**
 * Banner slot: close button, close time and explore interval (seconds), and the ecpm to refresh
 * time table.
 */
public class AdConfig2 extends AdzConfig {
    public int closeBtn;
    public double banCloseTime;
    public double bidAdvanceTime;
    public List<EcpmBanner> ecpmBannerList;
}
