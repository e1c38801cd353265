package com.common.apm;

public final class R {
    private R() {}

    public static final class id {
        public static final int apm_big_image_preview_blocked = 2131361889;
        public static final int apm_big_image_source = 2131361890;

        private id() {}
    }
}
