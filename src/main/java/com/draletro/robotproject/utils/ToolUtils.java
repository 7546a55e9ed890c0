/*
 * Independent static helpers that share no state: density-based dp, sp and px conversion, regex
 * checks for phone numbers and email, conversions between time strings and milliseconds or
 * seconds, splitting of URL and script text, reflective resource-id lookup, an input filter for
 * special characters, package version lookup, a "has this date passed" check and touch-angle
 * geometry. Each date helper builds its own SimpleDateFormat per call, so none shares a formatter
 * across threads. Several helpers catch parse or lookup failures and return a default such as 0,
 * "", -1 or "1.0.1" instead of throwing.
 */
package com.draletro.robotproject.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ToolUtils {
    public static int dp2px(Context context, int dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 3dp gives 4.5
        // + 0.5 = 5px.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int px2dp(Context context, int pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounded the same way: at density 1.5, 3px gives 2.0 + 0.5, truncated to 2dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        // scaledDensity also includes the user's font-size setting, so the result follows that
        // setting, unlike dp2px.
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * 验证固定电话(手机也行)
     *
     * @param mobile
     * @return
     */
    public static boolean isMobileNO(String mobile) {
        // Accepts a 7–8 digit local number, a 0-prefixed 2–3 digit area code plus hyphen plus 7–8
        // digits (e.g. "010-12345678"), or 11 digits starting with 1 and then 3, 4, 5, 7 or 8. A
        // null argument throws NullPointerException.
        Pattern p = Pattern
                .compile("^((\\d{7,8})|(0\\d{2,3}-\\d{7,8})|(1[34578]\\d{9}))$");
        Matcher m = p.matcher(mobile);
        return m.matches();
    }

    public static int timeToHm(String date) {
        int time = 0;
        try {
            Scanner scanner = new Scanner(date);
            // Keeps only the first whitespace-separated token, so "01:02:03 extra" is read as
            // "01:02:03". Any parse failure, including missing colons, is swallowed and leaves
            // time at 0.
            date = scanner.next();
            //时分秒之间的第一个":"的位置
            int firstIndex = date.indexOf(":");
            //时分秒之间的第二个":"的位置
            int secondIndex = date.indexOf(":", firstIndex + 1);
            int hh = Integer.parseInt(date.substring(0, firstIndex));
            int mm = Integer.parseInt(date.substring(firstIndex + 1, secondIndex));
            int ss = Integer.parseInt(date.substring(secondIndex + 1));
            System.out.println(hh * 60 * 60 * 1000 + mm * 60 * 1000 + ss * 1000);
            time = hh * 60 * 60 * 1000 + mm * 60 * 1000 + ss * 1000 - 1;
        } catch (Exception e) {

        }

        return time;
    }

    public static String HmToTime(long time) {
        String showTime = "";
        try {
            String hh = "";
            String mm = "";
            String ss = "";
            long minute = 0;
            long seconds = 0;
            // Splits milliseconds into whole hours, then minutes, then seconds, and drops the
            // leftover milliseconds. For example, 3723000 gives 1 h, 2 min, 3 s, formatted
            // "01:02:03".
            long hour = time / (60 * 60 * 1000);
            long l = time - hour * 60 * 60 * 1000;
            if (l != 0) {
                minute = l / (60 * 1000);
                l = l - minute * 60 * 1000;
                if (l != 0) {
                    seconds = l / 1000;
                }
            }
            if (seconds >= 60) {
                seconds = seconds % 60;
                minute = minute + seconds / 60;
            }
            if (minute >= 60) {
                minute = minute % 60;
                hour = hour + minute / 60;
            }
            if (hour < 10) {
                hh = "0" + String.valueOf(hour);
            } else {
                hh = String.valueOf(hour);
            }
            if (minute < 10) {
                mm = "0" + String.valueOf(minute);
            } else {
                mm = String.valueOf(minute);
            }
            if (seconds < 10) {
                ss = "0" + String.valueOf(seconds);
            } else {
                ss = String.valueOf(seconds);
            }
            System.out.println(hh + mm + ss);
            System.out.println(hour + "a" + minute + "a" + seconds + "a");
            showTime = hh + ":" + mm + ":" + ss;
            // Durations under an hour omit the hour field: 125000 ms gives "02:05".
            if (hour == 0) {
                showTime = mm + ":" + ss;
            }
        } catch (Exception e) {

        }
        return showTime;
    }


    //dp值转像素
    public static int dip2px(Context context, double dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding as dp2px, but accepts a fractional dp value.
        return (int) (dpValue * scale + 0.5);
    }

    /**
     * 验证邮箱
     *
     * @param email
     * @return
     */
    public static boolean isEmail(String email) {
        Pattern pattern = Pattern
                .compile("^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$");
        Matcher mc = pattern.matcher(email);
        return mc.matches();
    }

    //获取当前时间
    public static String getNowTime() {
        long time = System.currentTimeMillis();
        // A new formatter per call, in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        return format.format(new Date(time));
    }

    public static String timeParse(long duration) {
        String time = "";
        long minute = duration / 60000;
        // Minutes are truncated but seconds are rounded: 125400 ms gives 2 min and round(5.4) = 5,
        // so "02:05".
        long seconds = Math.round((duration % 60000) / 1000.0f);

        if (minute < 10) {
            time += "0";
        }
        time += minute + ":";
        if (seconds < 10) {
            time += "0";
        }
        time += seconds;
        return time;
    }

    public static String formatTime(Object objTime) {
        int time = 0;
        if (objTime instanceof Integer) {
            time = (int) objTime;

        }
        if (objTime instanceof String) {
            // A non-numeric string makes Integer.valueOf throw NumberFormatException. Any type
            // other than Integer or String leaves time at 0, which gives "00:00:00".
            time = Integer.valueOf((String) objTime);

        }

        int second = time % 60;
        int minute = time / 60;

        if (minute > 0) {
            // The output reads hours:minutes:seconds; e.g. 3725 gives "01:02:05".
            int minuteOfHour = minute % 60;
            int hour = minute / 60;
            if(hour>0){
                return (new StringBuilder()
                        .append(hour>=10?hour+"":"0"+hour).append(":")
                        .append(minuteOfHour>=10? minuteOfHour+"":"0"+minuteOfHour).append(":")
                        .append(second >= 10 ? second + "" : "0" + second))
                        .toString();
            }else{
                return (new StringBuilder().append("00:")
                        .append(minuteOfHour>=10?minuteOfHour+"":"0"+minuteOfHour).append(":")
                        .append(second >= 10 ? second + "" : "0" + second))
                        .toString();
            }

        } else {
            // Under a minute only seconds vary: 7 gives "00:00:07".
            return (new StringBuilder().append("00:00:")
                    .append(second >= 10 ? second + "" : "0" + second))
                    .toString();
        }
    }


    public static String getVipData(String url) {
        String tv_code;
        if(!TextUtils.isEmpty(url) && url.contains("?")){
            Log.i("BaoHan",url+"is"+url.contains("?"));
            // Returns the text between the last '?' and the last '&', e.g. "a?x=1&y=2" gives
            // "x=1". There must be a '&' after that '?', or substring throws.
            tv_code = url.substring(url.lastIndexOf("?") + 1, url.lastIndexOf("&"));
        }else{
            tv_code = "";
        }

        return tv_code;
    }

    public static String getRenZhengData(String url) {
        String identityCard;
        if(!TextUtils.isEmpty(url) && url.contains("&")){
            // Returns everything after the last '&': "a?x=1&y=2" gives "y=2".
            identityCard = url.substring(url.lastIndexOf("&") + 1);
        }else{
            identityCard = "";
        }

        return identityCard;
    }
    /**
     * 方法名：getResId
     * 功能描述：通过反射获取资源id   findColor("red")   ==   R.drawable.red
     * 参数：@param variableName
     * 参数：@param c
     */
    public static int getResId(String variableName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(variableName);
            // For a static field the object argument is ignored, so this reads the class constant.
            // A missing name, a non-int field or an access failure all return -1.
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;

        }
    }

    //EditView禁止输入特殊字符
    public static void setEditTextInhibitInputSpeChat(EditText editText) {
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source,
                                       int start, int end, Spanned dest,
                                       int dstart, int dend) {
                // The pattern is compiled on every keystroke or paste.
                Pattern pattern = Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
                Matcher matcher = pattern.matcher(source.toString());
                // If any character in the inserted text matches, the whole insertion is dropped
                // (""); null keeps it as typed.
                return matcher.find() ? "" : null;
            }
        };
        // Replaces every filter already on the EditText, such as a length limit, with this single
        // filter.
        editText.setFilters(new InputFilter[]{filter});
    }

    /**
     * @Description: 获取版本号名称
     */
    public static String getVersion(Context context) {
        // This default is returned only if the package lookup throws.
        String versionName = "1.0.1";
        try {
            versionName =
                    context.getPackageManager().
                            getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * @Description: 获取版本号
     */
    public static int getVerCode(Context context) {
        int versionCode = -1;
        try {

            versionCode =
                    context.getPackageManager().
                            getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    //将字符串转为时间戳
    public static long getDataToLong(String sTime) {
        // Parsed in the device's default time zone. Input that does not fit "yyyy-MM-dd HH:mm"
        // returns 0.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        long result_l = 0;
        try {
            date = format.parse(sTime);
            result_l = date.getTime();
            System.out.print(result_l);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result_l;
    }

    //将Long类型时间戳转为字符串时间
    public static String LongToString(Long l) {
        // Takes a boxed Long, so null throws NullPointerException on unboxing.
        Date date = new Date(l);
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(date);
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");
        String result = format.format(gc.getTime());
        System.out.println(result);
        return result;
    }

    //获取当月最后一天的日期
    public static int getCurrentMonthLastDay() {
        Calendar a = Calendar.getInstance();
        a.set(Calendar.DATE, 1);
        // roll changes only the day field and wraps within the current month, so stepping back
        // from day 1 lands on the month's last day, e.g. 29 for February in a leap year.
        a.roll(Calendar.DATE, -1);
        return a.get(Calendar.DATE);
    }


    public static boolean Ispassed(String dateDue) {
        // Empty means "not passed". A null dateDue throws NullPointerException here.
        if (dateDue.isEmpty()) {
            return false;
        } else {
            Calendar todayCal = Calendar.getInstance();
            Date today = new Date(System.currentTimeMillis());
            todayCal.setTime(today);
            int dayOfTodayCal = -1;
            int dayOfDueDate = -1;
            int hourOfTodayCal = -1;
            int hourOfDueDate = -1;
            int minuteOfTodayCal = -1;
            int minuteOfDueDate = -1;
            Calendar dueDate = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            long result_l = 0;
            try {
                date = format.parse(dateDue);
                result_l = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // If parsing failed, result_l stays 0 and the date becomes the epoch, so the year
            // comparison further down reports it as passed.
            Date dd = new Date(result_l);
            dueDate.setTime(dd);
            // Compared field by field down to the minute, and seconds are ignored. A due time in
            // the current minute counts as not passed: due 10:30:00, checked at 10:30:45, gives
            // minuteIntervel 0 and false.
            if (dueDate.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)) {
                dayOfTodayCal = todayCal.get(Calendar.DAY_OF_YEAR);
                dayOfDueDate = dueDate.get(Calendar.DAY_OF_YEAR);
                hourOfDueDate = dueDate.get(Calendar.HOUR_OF_DAY);
                hourOfTodayCal = todayCal.get(Calendar.HOUR_OF_DAY);
                minuteOfDueDate = dueDate.get(Calendar.MINUTE);
                minuteOfTodayCal = todayCal.get(Calendar.MINUTE);
                int dayIntervel = dayOfDueDate - dayOfTodayCal;
                int hourIntervel = hourOfDueDate - hourOfTodayCal;
                int minuteIntervel = minuteOfDueDate - minuteOfTodayCal;
                if (dayIntervel == 0) {
                    if (hourIntervel == 0) {
                        if (minuteIntervel >= 0) {
                            return false;
                        } else {
                            return true;
                        }
                    } else if (hourIntervel > 0) {
                        return false;
                    } else {
                        return true;
                    }
                } else if (dayIntervel > 0) {
                    return false;
                } else {
                    return true;
                }
            } else {
                // In a different year, only the year decides.
                if (dueDate.get(Calendar.YEAR) > todayCal.get(Calendar.YEAR)) {
                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    /**
     * 路由信息拆分
     *
     * @param res
     * @param arg "key"=字符串变量名
     * @return
     */
    public static String spitValue(String res, String arg) {
        String[] value;
        // Entries are split on ';' and trimmed. A leading "var" is dropped along with the next
        // character by taking from index 4, so "var a=1" becomes "a=1".
        value = res.split(";");
        for (int i = 0; i < value.length; i++) {
            String keyValue = value[i].trim();
            if (keyValue.startsWith("var")) {
                keyValue = keyValue.substring(4, keyValue.length());
            }
            // Returns the value of the first entry whose text starts with arg, after the first
            // '='. Because this is a prefix test, arg "a" also matches "ab=3". "-1" means no entry
            // matched.
            if (keyValue.startsWith(arg)) {
                return keyValue.substring(keyValue.indexOf("=") + 1);
            }
        }
        return "-1";
    }

    /**
     * 计算手指起点和终点的弧度信息（坑爹啊！！弧度～弧度！！要用反余弦～）
     */
    public double getRad(float px1, float py1, float px2, float py2) {

        //得到两点X的距离
        float x = px2 - px1;
        //得到两点Y的距离
        float y = py1 - py2;
        //算出斜边长
        float xie = (float) Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        //得到这个角度的余弦值（通过三角函数中的定理 ：邻边/斜边=角度余弦值）
        float cosAngle = x / xie;
        //通过反余弦定理获取到起始xy坐标间的弧度信息（为什么要传入这些呢？是这样的：他们的斜边为一个固定长度【半径】，以我们构造的示例来说，结束位置无论在整个圆的任何位置，x轴的距离和斜边长度都可以确定一个值，就是弧度COS值，所以，我们得到这个值，好像我们知道了斜边的长度和当前指定的x坐标的值一样，用反余弦函数，在横轴上将弧度表示出来。）
        float rad = (float) Math.acos(cosAngle);
        //当触屏的位置Y坐标<摇杆的Y坐标我们要取反值-0~-180
        if (py2 < py1) {
            // Screen y grows downward, so a target above the start gives a negative angle. For
            // example, (0,0) to (0,-1) gives acos(0) = π/2, negated to -π/2. The result lies in
            // [-π, π].
            rad = -rad;
        }
        return rad;
    }


    public static double getAngle(float x1, float y1, float x2, float y2) {
        // atan2 with raw screen coordinates gives degrees in (-180, 180], with positive angles
        // pointing down the screen: (0,0) to (0,10) gives 90.
        double degrees =Math.toDegrees( Math. atan2(y2 - y1, x2- x1));
        Log.i("tempRad角度==",degrees+"");
        return degrees;
    }
}
