/*
 * Builds a string of len characters, each picked at random from the 62 upper- and lowercase
 * letters and digits; a len of zero or less gives an empty string.
 */
package com.selsario.cloudnote.util;

import java.util.Random;

public class RandomTools {
    /**
     * 获取指定长度的随机字符串
     */
    public static String getRandomStr(int len) {
        StringBuilder strBuilder = new StringBuilder();
        String chars = "AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz0123456789";
        for (int i = 0; i < len; i++) {
            strBuilder.append(chars.charAt(new Random().nextInt(
                    chars.length())));
        }
        return strBuilder.toString();
    }
}
