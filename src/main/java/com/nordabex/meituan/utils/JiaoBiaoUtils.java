/*
 * Keeps a launcher badge count in shared preferences and shows it on the app icon through
 * ShortcutBadger. Each showBadgeCount call adds one to the stored count, and removeBadge clears
 * both the stored value and the icon badge.
 */
package com.nordabex.meituan.utils;

import android.content.Context;

import com.blankj.utilcode.util.StringUtils;

import me.leolin.shortcutbadger.ShortcutBadger;

public class JiaoBiaoUtils {

    public static void showBadgeCount(Context context) {

        String count = SharedPreferenceUtils.getParam(context, SharedPreferenceUtils.BADGE_COUNT);
        int countInt = 1;
        if (!StringUtils.isEmpty(count)) {
            // A stored "3" becomes 4, while an empty or missing value starts the count at 1.
            countInt = 1 + Integer.parseInt(count);
        }

        if (countInt > 0) {
            SharedPreferenceUtils.setParam(context, SharedPreferenceUtils.BADGE_COUNT, "" + countInt);
            ShortcutBadger.applyCount(context, countInt);
        }
    }

    public static void removeBadge(Context context) {
        SharedPreferenceUtils.setParam(context, SharedPreferenceUtils.BADGE_COUNT, "");
        ShortcutBadger.removeCount(context);
    }
}
