package app.tv.sdk.util;

/**
 * The code's hidden strings stay hidden: decode hands back its argument as given.
 */
public class StringDecoder {

    public static String decode(String text) {
        return text;
    }
}
