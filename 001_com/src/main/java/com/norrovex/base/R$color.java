package com.norrovex.base;

/**
 * Resource ids for colour entries, one int per name. Each id packs package, type and entry as
 * 0xPPTTEEEE. For example, black is 2131034151 = 0x7F050027: package 0x7F, type 0x05, entry
 * 0x0027. Every constant in this class shares the 0x7F05 prefix.
 */
public final class R$color {
    /**
     * These are compile-time constants, so any class compiled against them copies the number in.
     * Editing a value here does not reach callers that are already compiled, and every value must
     * agree with the packaged resource table.
     */
    public static final int black = 2131034151;
    public static final int black_0 = 2131034152;
    public static final int black_1 = 2131034153;
    public static final int black_10 = 2131034154;
    public static final int black_100 = 2131034155;
    public static final int black_15 = 2131034156;
    public static final int black_20 = 2131034157;
    public static final int black_25 = 2131034158;
    public static final int black_30 = 2131034159;
    public static final int black_35 = 2131034160;
    public static final int black_40 = 2131034161;
    public static final int black_45 = 2131034162;
    public static final int black_5 = 2131034163;
    public static final int black_50 = 2131034164;
    public static final int black_55 = 2131034165;
    public static final int black_60 = 2131034166;
    public static final int black_65 = 2131034167;
    public static final int black_70 = 2131034168;
    public static final int black_75 = 2131034169;
    public static final int black_80 = 2131034170;
    public static final int black_85 = 2131034171;
    public static final int black_90 = 2131034172;
    public static final int black_95 = 2131034173;
    public static final int color_back_bg = 2131034191;
    public static final int color_bg_common = 2131034192;
    public static final int color_bg_confirm_start = 2131034193;
    public static final int color_txt = 2131034197;
    public static final int color_txt60 = 2131034198;
    public static final int theme_end = 2131034395;
    public static final int theme_start = 2131034396;
    public static final int theme_start60 = 2131034397;
    /**
     * Field order in this file has no meaning. color_crumb is declared after theme_start60, but
     * its entry (…194) sits by name between color_bg_confirm_start (…193) and color_fa (…195).
     */
    public static final int color_crumb = 2131034194;
    public static final int white = 2131034402;
    public static final int white_0 = 2131034403;
    public static final int white_10 = 2131034404;
    public static final int white_100 = 2131034405;
    public static final int white_12 = 2131034406;
    public static final int white_15 = 2131034407;
    public static final int white_20 = 2131034408;
    public static final int white_22 = 2131034409;
    public static final int white_25 = 2131034410;
    public static final int white_30 = 2131034411;
    public static final int white_35 = 2131034412;
    public static final int white_40 = 2131034413;
    public static final int white_45 = 2131034414;
    public static final int white_5 = 2131034415;
    public static final int white_50 = 2131034416;
    public static final int white_55 = 2131034417;
    public static final int white_60 = 2131034418;
    public static final int white_65 = 2131034419;
    public static final int white_70 = 2131034420;
    public static final int white_75 = 2131034421;
    public static final int white_80 = 2131034422;
    public static final int white_85 = 2131034423;

    /**
     * Entries are numbered in byte order of their names. This block is declared last but still
     * holds low numbers (…145 to …150).
     */
    public static final int bg_commonlist_35 = 2131034145;
    public static final int bg_commonlist_60 = 2131034146;
    public static final int bg_commonlist_65 = 2131034147;
    public static final int bg_commonlist_80 = 2131034148;
    public static final int bg_commonlist_85 = 2131034149;
    public static final int bg_commonlist_90 = 2131034150;
    public static final int color_adv_txt = 2131034190;
    public static final int color_fa = 2131034195;
    public static final int color_kklive_txt = 2131034196;
    /**
     * Uppercase letters sort before '_', so colorOrangeFF (…187) comes before color_adv_txt
     * (…190). Values are not contiguous: black_95 is …173 and the next id here is …187. Adding one
     * to an id is therefore no way to reach another colour.
     */
    public static final int colorOrangeFF = 2131034187;
    public static final int colorOrangeFF_70 = 2131034188;
    public static final int colorProgramDatePress = 2131034189;
    public static final int white_90 = 2131034424;
    public static final int white_95 = 2131034425;

    /**
     * Private constructor: the class only holds constants and is never instantiated.
     */
    private R$color() {
    }
}
