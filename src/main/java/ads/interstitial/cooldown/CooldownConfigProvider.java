package ads.interstitial.cooldown;

import com.common.common.ConfigCenter;
import com.common.common.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Collections;

import json.JsonHelper;

/**
 * Cooldown rules from the online parameters: the switch "ad_insert_diffuser_switch", the rules
 * "ad_insert_diffuser_config" (JSON with CooldownConfig's keys) and the background protection
 * "ad_insert_diffuser_cooldown" in seconds (30 when not set). The default rules change nothing:
 * base and adjustment 0, personal rate 1.
 */
class CooldownConfigProvider {

    static boolean isDiffuserEnabled() {
        return NumberUtils.toBoolean(ConfigCenter.getOnlineConfigParams("ad_insert_diffuser_switch"));
    }

    static long getCooldownMillis() {
        return NumberUtils.toLong(ConfigCenter.getOnlineConfigParams("ad_insert_diffuser_cooldown"), 30) * 1000L;
    }

    static CooldownConfig getDefaultConfig() {
        CooldownConfig config = new CooldownConfig();
        config.completePlayCount = 20;
        config.diffUserRate = 1;
        config.completePlayRate = 1;
        config.decayRate = 1;
        config.installDayRules = new ArrayList<>(Collections.singletonList(new CooldownConfig.InstallDayRule(0, 0)));
        config.actionScores = new ArrayList<>();
        config.cdTimeRules = new ArrayList<>(Collections.singletonList(new CooldownConfig.CooldownRule(0, 0)));
        return config;
    }

    static CooldownConfig getConfig() {
        try {
            CooldownConfig config = JsonHelper.gson.fromJson(ConfigCenter.getOnlineConfigParams("ad_insert_diffuser_config"), CooldownConfig.class);
            if (config != null && config.installDayRules != null && config.actionScores != null && config.cdTimeRules != null) {
                return config;
            }
        } catch (Exception ignored) {
        }
        return getDefaultConfig();
    }
}
