/*
 * Encodes three channel values as 11-bit binary fields and returns a hex text frame. getrules
 * builds a 176-character bit string in ch16String and cuts it into 22 eight-bit groups in
 * list_Data. Each group becomes two hex digits after "0f", and "0000" ends the text. It returns
 * the characters of that text, not the binary values, and the object's fields are overwritten on
 * every call.
 */
package com.draletro.robotproject.utils

import android.util.Log
import java.util.ArrayList

object MessageRuleUtils {
    /**
     * Eleven zeros, used both for zero inputs and for every unused field.
     */
    var code:String="00000000000"
    var ch16String = ""
    var list_Data = ArrayList<String>()
    internal fun getrules(code1: Int, code2: Int,code5:Int):ByteArray {
       // toBinaryString drops leading zeros. A zero input becomes the 11-char code, and nonzero
       // inputs are padded back to 11 chars.
       val code1String=Integer.toBinaryString(code1)

        // Inputs of 2048 or more yield over 11 digits, and only the first 176 characters are later
        // split into groups.
        var code1New=if(code1String=="0") code else code1String.padStart(11, '0')

       val code2String=Integer.toBinaryString(code2)

        var code2New=if(code2String=="0") code else code2String.padStart(11, '0')

       val code5String=Integer.toBinaryString(code5)

        var code5New=if(code5String=="0") code else code5String.padStart(11, '0')

       ch16String=code1New+code2New
         Log.i("MessageRuleUtils==","ch16String="+ch16String+"code1="+code1New+"code2="+code2New+"code5="+code5New)
        // Loop index 2 is the fifth 11-character field overall, after code1, code2 and two zero
        // fields.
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
        // 16 pieces of 11 chars give 176, exactly 22 groups of 8.
        for (i in 0..21) {
            var end=start+8
            list_Data.add(ch16String.substring(start,end))
            start=end

        }
        Log.i("MessageRuleUtils==","list_Data="+list_Data.toString())

        // 以0f开头，每组按二进制解析后转为两位十六进制拼接
        var hexString="0f"

        val iterator2 = list_Data.iterator()
        while (iterator2.hasNext()) {
            // Each group is parsed as binary: "00000010" becomes 2, which prints as "02".
            var a= Integer.toHexString(Integer.parseInt(iterator2.next(), 2))
            if(a.length==1){
                a="0"+a
            }
           hexString=hexString+a


        }
        // The text is "0f", then 44 hex digits, then "0000", which is 50 characters.
        hexString+="0000"

        Log.i("MessageRuleUtils==","dataString="+hexString)
        // Each hex digit becomes one ASCII byte, so 50 bytes are returned.
        return hexString.toByteArray()
    }
}
