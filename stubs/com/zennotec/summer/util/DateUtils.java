// Stand-in for the summer utility library's DateUtils.
package com.zennotec.summer.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /** The current time as yyyy-MM-dd HH:mm:ss. */
    public static String getCurDateTimeWithSecond() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
