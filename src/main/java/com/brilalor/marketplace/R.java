package com.brilalor.marketplace;

public final class R {
    public static final class attr {
        public static final int appTitleColor = 0x7f010073;
        public static final int appDescriptionColor = 0x7f010074;
        public static final int appDownloadSrc = 0x7f010075;
        public static final int appSeparatorColor = 0x7f010076;

        public static final int featuredAppIndicatorBackground = 0x7f010112;
        public static final int featuredAppIndicatorStrip = 0x7f010113;
    }

    public static final class dimen {
        public static final int divider_size = 0x7f0a0051;

        public static final int rect_corner_radius = 0x7f0a0093;

        public static final int header_min_padding = 0x7f0a005e;
    }

    public static final class color {
        public static final int default_title_color = 0x7f090042;

        public static final int default_description_color = 0x7f09003a;

        public static final int default_indicator_page = 0x7f09003b;
        public static final int default_indicator_strip = 0x7f09003c;

        public static final int divider_color = 0x7f090047;
    }

    public static final class drawable {
        public static final int mp__placeholder_app = 0x7f0200e4;

        public static final int mp__app_download = 0x7f0200de;
        public static final int mp__ic_app_download = 0x7f0200df;
        public static final int mp__ic_app_download_pressed = 0x7f0200e0;

        public static final int mp__label_hot = 0x7f0200e1;
        public static final int mp__label_new = 0x7f0200e2;
        public static final int mp__list_selector = 0x7f0200e3;

        public static final int mp__placeholder_featured = 0x7f0200e5;
    }

    public static final class id {
        public static final int pb_list_empty = 0x7f0b0099;

        public static final int app_icon = 0x7f0b0137;
        public static final int app_title = 0x7f0b0138;
        public static final int app_description = 0x7f0b0139;
        public static final int app_download  = 0x7f0b013a;
        public static final int app_label = 0x7f0b013b;

        public static final int mp__featured_app_view = 0x7f0b013c;
        public static final int mp__pager_indicator = 0x7f0b013e;

        public static final int mp__featured_header_pager = 0x7f0b013d;

        public static final int lv_marketplace = 0x7f0b013f;
    }

    public static final class layout {
        public static final int mp__market_header = 0x7f030053;
        public static final int mp__marketplace = 0x7f030054;
        public static final int mp__item_appview = 0x7f030051;
        public static final int mp__item_featured = 0x7f030052;

        public static final int mp__app_view = 0x7f030050;
    }

    public static final class style {
        public static final int DefaultAppRatingBar = 0x7f0d0009;
    }

    public static final class styleable {
        public static final int[] Marketplace = { 0x7f010073, 0x7f010074, 0x7f010075, 0x7f010076 };

        public static final int[] ViewPagerIndicator = { 0x7f010112, 0x7f010113 };

        public static final int Marketplace_appTitleColor = 0;
        public static final int Marketplace_appDescriptionColor = 1;
        public static final int Marketplace_appDownloadSrc = 2;
        public static final int Marketplace_appSeparatorColor = 3;

        public static final int ViewPagerIndicator_featuredAppIndicatorBackground = 0;
        public static final int ViewPagerIndicator_featuredAppIndicatorStrip = 1;
    }

}
