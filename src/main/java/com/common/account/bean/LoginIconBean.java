package com.common.account.bean;

/**
 * Drawable names of a login type's icon, without and with background.
 */
public class LoginIconBean {
    private final String iconNoBg;
    private final String icon;

    public LoginIconBean(String iconNoBg, String icon) {
        this.iconNoBg = iconNoBg;
        this.icon = icon;
    }

    public String getIconNoBg() {
        return iconNoBg;
    }

    public String getIcon() {
        return icon;
    }
}
