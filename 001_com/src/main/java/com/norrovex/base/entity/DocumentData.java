/*
 * Holds the config endpoint's answer and the Gson-mapped shapes of the documents it can carry. The
 * outer object keeps the requested document as a raw JSON string in data. SplashSwitchData maps
 * the four document keys onto UserSwitchData, VipRights, a raw JsonElement and CommonConfig. Every
 * field has only a getter, so values come from the deserializer by reflection and stay unchanged
 * afterward. A key missing from the JSON leaves its field at the Java default or initializer
 * value.
 */
package com.norrovex.base.entity;

/**
 * Answer of the config document endpoint: data holds the JSON of the requested document.
 */
public class DocumentData {
    /**
     * Kept as a string rather than a typed object, so reaching the typed classes below takes a
     * second parse of this text.
     */
    private String data;

    public String getData() {
        return data;
    }

    /**
     * The "app", "member", "device_decode_config" and "commonconfig" documents.
     */
    public static class SplashSwitchData {
        private UserSwitchData app;
        private VipRights member;
        /**
         * Left as a JsonElement so its shape is not fixed at mapping time; readers walk the tree
         * themselves, and it is null when the key is absent.
         */
        private com.google.gson.JsonElement device_decode_config;
        /**
         * The JSON key is all lower case while the field is camel case; without this annotation
         * Gson would look for "commonConfig" and leave the field null.
         */
        @com.google.gson.annotations.SerializedName("commonconfig")
        private CommonConfig commonConfig;

        public UserSwitchData getApp() {
            return app;
        }

        public VipRights getMember() {
            return member;
        }

        /** The plug-in's decoder rules per device ({"sys", "ijk_hard", "ijk_soft"} lists of {"value"}). */
        public com.google.gson.JsonElement getDevice_decode_config() {
            return device_decode_config;
        }

        public CommonConfig getCommonConfig() {
            return commonConfig;
        }
    }

    /**
     * Login and member switches per flavour, the channel list switch and the feedback addresses.
     */
    public static class UserSwitchData {
        /**
         * With Gson, a missing boolean key stays false, so each of these four switches is off
         * unless the document turns it on.
         */
        private boolean isLogin;
        private boolean lxLogin;
        private boolean isMember;
        private boolean lxMember;
        /**
         * Unlike the other switches, this one defaults to true because Gson runs the implicit
         * no-arg constructor; a document without the key keeps the channel list open, and only an
         * explicit false closes it.
         */
        private boolean openChannelList = true;
        /**
         * One feedback address per name prefix; any of them is null when the document omits it, so
         * readers must check before use.
         */
        private String hxzb_email;
        private String fsxk_email;
        private String lxkk_email;
        private String jiyue_email;
        private String mkhd_email;

        public boolean isLogin() {
            return isLogin;
        }

        public boolean lxLogin() {
            return lxLogin;
        }

        public boolean isMember() {
            return isMember;
        }

        public boolean lxMember() {
            return lxMember;
        }

        public boolean openChannelList() {
            return openChannelList;
        }

        public String getHxzb_email() {
            return hxzb_email;
        }

        public String getFsxk_email() {
            return fsxk_email;
        }

        public String getLxkk_email() {
            return lxkk_email;
        }

        public String getJiyue_email() {
            return jiyue_email;
        }

        public String getMkhd_email() {
            return mkhd_email;
        }
    }

    /**
     * Member rights texts and the images of the member, login, product, special and Olympic
     * entries.
     */
    public static class VipRights {
        /**
         * All plain strings that are null when the document leaves the key out; nothing here
         * checks that they hold text or image addresses.
         */
        private String tv_equity;
        private String tv_lxequity;
        private String tv_vipBackground;
        private String tv_lxVipBackground;
        private String tv_loginBackground;
        private String tv_lxloginBackground;
        private String tv_kkloginBackground;
        private String product_img_focus;
        private String product_img_default;
        private String special_focus;
        private String special_default;
        private String olympic_focus;
        private String olympic_default;

        public String getTv_equity() {
            return tv_equity;
        }

        public String getTv_lxequity() {
            return tv_lxequity;
        }

        public String getTv_vipBackground() {
            return tv_vipBackground;
        }

        public String getTv_lxVipBackground() {
            return tv_lxVipBackground;
        }

        public String getTv_loginBackground() {
            return tv_loginBackground;
        }

        public String getTv_lxloginBackground() {
            return tv_lxloginBackground;
        }

        public String getTv_kkloginBackground() {
            return tv_kkloginBackground;
        }

        public String getProduct_img_focus() {
            return product_img_focus;
        }

        public String getProduct_img_default() {
            return product_img_default;
        }

        public String getSpecial_focus() {
            return special_focus;
        }

        public String getSpecial_default() {
            return special_default;
        }

        public String getOlympic_focus() {
            return olympic_focus;
        }

        public String getOlympic_default() {
            return olympic_default;
        }
    }

    /**
     * Customer service contact and the QR image shown when a stream fails.
     */
    public static class CommonConfig {
        /**
         * Both stay null when the "commonconfig" document lacks them or the whole key is absent,
         * in which case getCommonConfig itself returns null.
         */
        private String customerService;
        private String streamInvalidQr;

        public String getCustomerService() {
            return customerService;
        }

        public String getStreamInvalidQr() {
            return streamInvalidQr;
        }
    }
}
