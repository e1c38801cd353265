/*
 * A fixed set of app kinds, each a constant carrying its name; the private constructor means no
 * other instances can exist.
 */
package com.common.common;

/**
 * 应用类型。常量带名称；equals 也认与名称相同的字符串（代码里常以 AppType.X.equals(名称字符串) 比较）。
 */
public class AppType {
    public static final AppType SDK = new AppType("SDK");
    public static final AppType C_GAME_APP = new AppType("C_GAME_APP");
    public static final AppType U3D_GAME_APP = new AppType("U3D_GAME_APP");
    public static final AppType GO_DOT_GAME_APP = new AppType("GO_DOT_GAME_APP");

    public final String name;

    private AppType(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        // True for the same constant or for a String equal to its name, e.g. SDK.equals("SDK");
        // two different constants never match because their names differ.
        return this == obj || name.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashes the same way the name does, so a constant and its name string hash alike.
        return name.hashCode();
    }
}
