package com.valretix.core.helper;

import com.valretix.common.utils.PrefUtil;

import java.util.Calendar;

/**
 * Counts today's displays of each of our blocks. The count starts again on a new day.
 */
public class ShowLimitHelper {

    public static void syncShowLimit(String ourBlockId) {
        int count = getShowCount(ourBlockId);
        PrefUtil.putInt(ourBlockId + "_show_day", getToday());
        PrefUtil.putInt(ourBlockId + "_show_count", count + 1);
    }

    public static int getShowCount(String ourBlockId) {
        if (PrefUtil.getInt(ourBlockId + "_show_day", 0) != getToday()) {
            return 0;
        }
        return PrefUtil.getInt(ourBlockId + "_show_count", 0);
    }

    private static int getToday() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
    }
}
