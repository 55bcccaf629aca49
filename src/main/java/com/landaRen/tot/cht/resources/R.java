package com.landaRen.tot.cht.resources;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static final int ic_launcher_background = 0x7f0800a0;
        public static final int jpush_notification_icon = 0x7f0800a5;

        private drawable() {
        }
    }
}
