package com.veldatia.volley;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 0x7f02005b;
    }
    public static final class string {
        /**
         * <p>Class: java.lang.String</p>
         * <p>Java doc for project resource string/app_name</p>
         */
        public static final int app_name = 0x7f050064;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f070003;
        public static final int AppTheme = 0x7f07007f;
    }
}
