package com.selsario.cloudnote.util;

public class VersionCompare {
    /**
     * 比较两个版本号的大小
     * 
     * @param appVer
     *            第一个版本号(例如:1.7.1.512)
     * @param updateVer
     *            第二个版本号(例如:1.8.0.512 or 1.7.0.8)
     * @return 如果第一个版本比第二个版本新则返回1, 如果第二个版本比第一个版本新则返回-1 如果版本号相同则返回0
     */
    public static int compareVersion(String appVer, String updateVer) {
        // Identical strings return 0 before any parsing.
        if (appVer.equals(updateVer))
            return 0;

        String[] appvers = appVer.split("\\.");
        String[] upvers = updateVer.split("\\.");
        int index = 0;
        int minLen = Math.min(appvers.length, upvers.length);

        // Parts are compared as integers, so "1.10" is newer than "1.9". A non-numeric part throws
        // NumberFormatException.
        while (index < minLen
                && Integer.parseInt(appvers[index]) == Integer
                        .parseInt(upvers[index])) {
            index++;
        }

        // When all shared parts are equal, the longer version wins: "1.7.0" against "1.7" returns
        // 1; as many parts ("1.07" against "1.7") return 0.
        if (index >= minLen) {
            return appvers.length == upvers.length ? 0 : appvers.length > upvers.length ? 1 : -1;
        } else {
            return Integer.parseInt(appvers[index]) > Integer
                    .parseInt(upvers[index]) ? 1 : -1;
        }
    }
}
