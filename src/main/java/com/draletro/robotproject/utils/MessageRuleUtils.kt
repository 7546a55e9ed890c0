package com.draletro.robotproject.utils

import android.util.Log
import java.util.ArrayList

object MessageRuleUtils {
    var code:String="00000000000"
    var ch16String = ""
    var list_Data = ArrayList<String>()
    internal fun getrules(code1: Int, code2: Int,code5:Int):ByteArray {
       // toBinaryString drops leading zeros. A zero input becomes the 11-char code, while nonzero
       // inputs keep their own shorter length.
       val code1String=Integer.toBinaryString(code1)

        var code1New=if(code1String=="0") code else code1String

       val code2String=Integer.toBinaryString(code2)

        var code2New=if(code2String=="0") code else code2String

       val code5String=Integer.toBinaryString(code5)

        var code5New=if(code5String=="0") code else code5String

       ch16String=code1New+code2New
         Log.i("MessageRuleUtils==","ch16String="+ch16String+"code1="+code1New+"code2="+code2New+"code5="+code5New)
        // This appends 14 more pieces: index 2 is code5 and the rest are 11 zeros each.
        for (i in 0..13) {

            if (i == 2) {  //第5路的位置
                ch16String = ch16String +code5New
            }else{
                ch16String = ch16String +code
            }
        }
        Log.i("MessageRuleUtils==","ch16String="+ch16String)
        list_Data.clear()
        // 每8位一组，共22组
         var start:Int=0
        // Cutting 22 groups of 8 needs at least 176 chars, or substring throws. With all inputs
        // zero, the length is 17*11=187, and the tail is ignored.
        for (i in 0..21) {
            var end=start+8
            list_Data.add(ch16String.substring(start,end))
            start=end

        }
        Log.i("MessageRuleUtils==","list_Data="+list_Data.toString())

        // 以0f开头，每组按十进制解析后转为十六进制拼接
        var stringdata: String
        var char="0f"

        val iterator2 = list_Data.iterator()
        while (iterator2.hasNext()) {
            // Each group is parsed as a decimal number, not binary. "00000010" becomes 10, which
            // prints as "a". Only "0" is padded to two digits.
            var a= Integer.toHexString(Integer.parseInt(iterator2.next()))
            if(a=="0"){
                a="00"
            }
           char=char+a


        }
        char+="0000"

        stringdata=char
        Log.i("MessageRuleUtils==","dataString="+stringdata)
        // This returns the ASCII bytes of the hex text, not the values themselves.
        return stringdata.toByteArray()
    }
}
