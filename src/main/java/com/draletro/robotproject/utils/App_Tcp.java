/*
 * Packs three numbers into a hex string and then runs one TCP exchange. The numbers become binary
 * strings placed in 11-bit slots among zero slots; the 176 bits are cut into 22 bytes, each
 * printed as two hex digits, and the result is framed by fixed leading and trailing bytes. The
 * socket part sends msg to HOST on port 8899 and prints one reply line.
 */
package com.draletro.robotproject.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Arrays;

public class App_Tcp {
    /** The lamp controller's address; a setting, so runs and tests can point it elsewhere. */
    public static String HOST = "10.10.100.254";

    /**
     * With no String[] parameter this is no JVM entry point; callers invoke it directly.
     */
    public static void main() throws IOException {
        //路灯号
        String LampNum1 = Integer.toBinaryString(1846);
        String LampNum2 = Integer.toBinaryString(1360);
        String LampNum3 = Integer.toBinaryString(1466);
        System.out.println(LampNum1);
        System.out.println( LampNum2);
        System.out.println( LampNum3);

        //拼接成一串二进制字符串
        Integer startIndex=0;
        Integer index=0;
        String bitString=LampNum1+LampNum2;
        // index takes values 1 to 14: at 2 the third number is appended and the other 13 passes
        // add eleven zeros, so 22 + 14 × 11 = 176 bits, given each number has 11 binary digits.
        while (index<14){

            index++;

            if (index.equals(2)) {
                bitString = bitString + LampNum3;
            }else {
                bitString = bitString +"00000000000";
            }
        }
        System.out.println(bitString);

        //每8位切割成一个元素
        String []endByte=new String[22];
        startIndex=0;
        index=0;
        // 176 bits make exactly 22 chunks of 8; a shorter bitString makes substring throw.
        while (index<22){
            //从startIndex开始，截取8位
            int endIndex=startIndex+8;
            endByte[index]=bitString.substring(startIndex,endIndex);

            index++;
            startIndex=endIndex;
        }
        System.out.println(Arrays.toString(endByte));

        //二进制转成16进制
        String endString="";
        for (int i=0;i<22;i++){
            //将二进制字符串转成int之后，再调用Integer的toHexString()转成十六进制
            String hexString=Integer.toHexString(Integer.parseInt(endByte[i],2));

            //对0进行处理
            if (hexString.length() == 1){
                // One hex digit (0 to 15) is padded to two, so every byte keeps its place.
                hexString = "0" + hexString;
            }
            endString=endString+hexString;

            System.out.println(hexString);
        }
        // 22 bytes give 44 hex digits, so the finished string has 2 + 44 + 4 = 50.
        endString="0f"+endString+"0000";
        System.out.println(endString);
        Log.i("App_Tcp==","endString="+endString);

        //创建客户端
        Socket  socketClient = new Socket(HOST, 8899);
        OutputStream out = socketClient.getOutputStream();
        //输入输出流绑定 socket
        final BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(socketClient.getOutputStream()));
        BufferedReader br = new BufferedReader(new InputStreamReader(socketClient.getInputStream()));
        String msg = "你好";
        bw.write(msg);
        bw.flush();
        out.write(msg.getBytes());
        out.flush();
        //利用 Socket 调用 shutdownOutput () 向服务器表达输出流输出完毕
        socketClient.shutdownOutput();
        //读取一行服务器端信息
        String respose = br.readLine();
        System.out.println(respose);

        socketClient.close();
    }
}
