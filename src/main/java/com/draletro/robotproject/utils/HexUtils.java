/*
 * length parses both strings as hex and returns end minus start; the test prints 0x12 − 0x0b = 18
 * − 11 = 7.
 */
package com.draletro.robotproject.utils;

import java.math.BigInteger;

import org.junit.Test;

public class HexUtils {

    public static int length(String start, String end){
        BigInteger s = new BigInteger(start, 16);
        BigInteger e = new BigInteger(end, 16);
        return e.intValue()-s.intValue();
    }
    @Test
    public void test(){
        int length = length("0b", "12");

        System.out.println(length);
    }
}
