package net.zalvemex.app.mycarinfo;

public final class R {
    /**
     * Private R constructor to prevent instantiation.
     */
    private R() {
        // No need to instantiate this class.
    }

    public static final class color {
        public static int black;

        public static int white;

        /**
         * Private color constructor to prevent instantiation.
         */
        private color() {
            // No need to instantiate this class.
        }

        static {
            black = 0x7f060021;
            white = 0x7f06030b;
        }
    }

    public static final class drawable {
        public static int ic_launcher_background;

        public static int ic_launcher_foreground;

        /**
         * Private drawable constructor to prevent instantiation.
         */
        private drawable() {
            // No need to instantiate this class.
        }

        static {
            ic_launcher_background = 0x7f080091;
            ic_launcher_foreground = 0x7f080092;
        }
    }

    public static final class id {
        public static int MessageBox;

        /**
         * Private id constructor to prevent instantiation.
         */
        private id() {
            // No need to instantiate this class.
        }

        static {
            MessageBox = 0x7f090006;
        }
    }

    public static final class layout {
        public static int activity_main;

        /**
         * Private layout constructor to prevent instantiation.
         */
        private layout() {
            // No need to instantiate this class.
        }

        static {
            activity_main = 0x7f0c001c;
        }
    }

    public static final class mipmap {
        public static int ic_launcher;

        public static int ic_launcher_round;

        /**
         * Private mipmap constructor to prevent instantiation.
         */
        private mipmap() {
            // No need to instantiate this class.
        }

        static {
            ic_launcher = 0x7f0e0000;
            ic_launcher_round = 0x7f0e0001;
        }
    }

    public static final class string {
        public static int app_name;

        public static int car_info_title;

        /**
         * Private string constructor to prevent instantiation.
         */
        private string() {
            // No need to instantiate this class.
        }

        static {
            app_name = 0x7f10001c;
            car_info_title = 0x7f10002c;
        }
    }

    public static final class style {
        public static int Base_Theme_MyCarInfo;

        public static int Theme_MyCarInfo;

        /**
         * Private style constructor to prevent instantiation.
         */
        private style() {
            // No need to instantiate this class.
        }

        static {
            Base_Theme_MyCarInfo = 0x7f110078;
            Theme_MyCarInfo = 0x7f11027a;
        }
    }

    public static final class xml {
        public static int automotive_app_desc;

        public static int backup_rules;

        public static int data_extraction_rules;

        /**
         * Private xml constructor to prevent instantiation.
         */
        private xml() {
            // No need to instantiate this class.
        }

        static {
            automotive_app_desc = 0x7f130000;
            backup_rules = 0x7f130001;
            data_extraction_rules = 0x7f130002;
        }
    }
}
