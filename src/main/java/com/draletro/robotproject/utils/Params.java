/*
 * App-wide static flags, both false at start, and a counter starting at 0.
 */
package com.draletro.robotproject.utils;

public class Params  {
    public static Boolean IsNotDistory, IsFinish;
    public static int connectNum;

    static {
        IsFinish = IsNotDistory = false;
    }
}
