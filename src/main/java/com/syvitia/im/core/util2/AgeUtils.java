package com.syvitia.im.core.util2;

import java.util.Calendar;

/**
 * Age util
 */
public final class AgeUtils {

    /**
     * Calculate age by date of birth
     *
     * @param year
     * @param month from 1 - 12
     * @param day
     * @return age, or -1 if any argument is 0
     */
    public static int calculateAge(int year, int month, int day) {
        int age = -1;
        if (year != 0 && month != 0 && day != 0) {
            Calendar nowDate = Calendar.getInstance();
            int nowYear = nowDate.get(Calendar.YEAR);
            int nowMonth = nowDate.get(Calendar.MONTH) + 1; //month need to plus 1
            int nowDay = nowDate.get(Calendar.DAY_OF_MONTH);
            // Subtract one when this year's birthday is still ahead. For example, birth month 6,
            // day 15 checked on month 6, day 14 gives one less than on day 15.
            age = nowYear - year;
            if (nowMonth > month) {
                //enough age
            } else if(nowMonth == month && nowDay >= day){
                //birth day, enough age
            } else {
                age -= 1 ;
            }
        }
        return age;
    }

    /**
     * 格式化数量: 如9999、10k、1M
     *
     * @param count
     * @return 格式化后的数量，负数显示为0
     */

    public static String formatCount(int count) {
        if (count < 0) {
            return "0";
        } else if (count < 10000) { //0-9999
            return String.valueOf(count);
        } else if (count < 1000000) { //10k-999k
            // Integer division rounds down: 15999 gives "15k", 999999 gives "999k", 2500000 gives
            // "2M".
            return count / 1000 + "k";
        } else { //1M-
            return count / 1000000 + "M";
        }
    }
}
