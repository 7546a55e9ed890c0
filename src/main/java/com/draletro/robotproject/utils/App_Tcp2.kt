/*
 * Builds a fixed 35-byte frame from three values. main writes sixteen shorts, high byte first,
 * with code1, code2 and code5 in slots 0, 1 and 4 and zeros elsewhere, which gives 32 bytes. The
 * frame is 15, then those 32 bytes, then 0, then a checksum from getXor.
 */
package com.draletro.robotproject.utils

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException

object App_Tcp2 {

    @JvmStatic
    @Throws(IOException::class)
    fun main(code1:Int,code2:Int,code5:Int): ByteArray {
        // toShort keeps only the low 16 bits, so an input of 70000 is stored as 4464.
        var short=ShortArray(16)
        short.set(0,code1.toShort())
        short.set(1,code2.toShort())
        short.set(4,code5.toShort())
        val arrayOutputStream = ByteArrayOutputStream()
        val output = DataOutputStream(arrayOutputStream)
        for (i in 0..15) {
            output.writeShort(short.get(i).toInt())
        }
        val buf = arrayOutputStream.toByteArray()
        val bytes = ByteArray(35)
        for (i in 0..34) {

            if (i == 0) {
                bytes[i]=15
            } else if (i == 33) {
                bytes[i] = 0
            }else if (i == 34) {
                // The checksum covers only the 32 short bytes, not the leading 15 or the 0 at
                // index 33.
                bytes[i] = getXor(buf, 0)
            }else{
                bytes[i] = buf[i-1]
            }
        }


        return bytes
    }

    /**
     * XORs all bytes together and then XORs the result with flag; with flag 0 that last step
     * changes nothing, and an empty array throws at datas[0].
     */
    fun getXor(datas: ByteArray, flag: Byte): Byte {

        var size = datas.size
        var temp = datas[0]
        for (i in 1 until size + 1) {
            if (i == size) {
                temp = (temp.toInt() xor flag.toInt()).toByte() //与校验位亦或
            } else {
                temp = (temp.toInt() xor datas[i].toInt()).toByte()
            }

        }

        return temp
    }



}
