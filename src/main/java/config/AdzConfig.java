package config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One ad slot of the ad settings: its code and type, times in seconds, custom parameters and the
 * platforms that serve it. Field names are the settings' JSON keys.
 */
public class AdzConfig {
    public String adzId;
    public String adzCode;
    public String setId;
    public String flowGroupId;
    public String rotaId;
    /** 0 banner, 1 interstitial, 2 native, 3 splash, 4 rewarded video. */
    public int adzType;
    public int reqOpzRule;
    public double reqOutTime;
    public double skipOutTime;
    public double reqInterTime;
    public double bidTimeOut;
    public boolean hasOfflineAds;
    public Map<String, Double> priceFilterMap;
    public HashMap<String, String> customParams = new HashMap<>();
    public List<BidPlatConfig> bidPlatVirIds = new ArrayList<>();
    public List<PlatConfig> adPlatDistribConfigs = new ArrayList<>();
    public List<PlatConfig> outAdPlatDistribConfigs = new ArrayList<>();
}
