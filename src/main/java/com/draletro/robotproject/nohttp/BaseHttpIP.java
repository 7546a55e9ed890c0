/*
 * Holds shared request constants: the POST method, a debug-log flag and endpoint URLs under one
 * base.
 */
package com.draletro.robotproject.nohttp;

import com.yolanda.nohttp.RequestMethod;

public class BaseHttpIP {

    public  static final RequestMethod POST = RequestMethod.POST;
    public  static Boolean DEBUG_MODE_LOG = false;

    public static String Base_IpXX = "http://203.0.113.10/app/";
    /**
     * Concatenated once at class load, so reassigning Base_IpXX later leaves this and
     * RefreshDevice unchanged.
     */
    public static String getDevice = Base_IpXX+"common/getDevice";
    public static String RefreshDevice = Base_IpXX+"common/setDevice";
}
