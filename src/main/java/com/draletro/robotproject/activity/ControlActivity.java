/*
 * Drives a BLE robot from one screen. It binds BluetoothLeService, asks it to connect to the
 * device passed in the "blue" intent extra, and learns the link state only through GATT broadcasts
 * caught by mGattUpdateReceiver. When services are discovered, or the settings view is tapped
 * while connected, it sends a start-up PWM sequence. The rocker maps direction and deflection to
 * pulses on PWM1 and PWM2, and the seek bars write PWM1, PWM2 or PWM3 directly. Rocker, seek bar
 * and settings writes go out only while mConnected is true.
 */
package com.draletro.robotproject.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.example.ble.BluetoothLeService;
import com.kongqw.rockerlibrary.view.RockerView;
import com.draletro.robotproject.R;
import com.draletro.robotproject.view.VerticalSeekBar;

public class ControlActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "ControlActivity: ";
    //摇杆
    private RockerView rockerView;
    private VerticalSeekBar seekBar;
    private SeekBar seekBar1;
    private SeekBar seekBar2;
    private SeekBar seekBar3;

    private TextView tvSeek1;
    private TextView tvSeek2;
    private TextView tvSeek3;

    private Context mContext;
    private BluetoothDevice device;//设备对象
    private String mDeviceAddress;//设备地址

    //蓝牙服务类
    private BluetoothLeService mBluetoothLeService;

    private boolean isBound;

    private boolean mConnected = false;//是否连接状态
    private TextView tvConnectStatus;//连接状态文本

    private View vBack;//返回
    private View vSetting;//初始化

    private int middle=0;//PWMmiddle值10 进制19
    private int low=0;//PWMlow值10 进制 16
    private int high=0;//PWMhigh值10 进制23

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full-screen flags are applied before the content view is set.
        ScreenUtils.setFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.control_activity);
        mContext = this;
        //获取传过来的蓝牙对象
        device = getIntent().getExtras().getParcelable("blue");
        rockerView = findViewById(R.id.rockerView);
        rockerView.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_MOVE);
        seekBar = findViewById(R.id.seek_bar);
        seekBar1 = findViewById(R.id.seek_bar1);
        seekBar2 = findViewById(R.id.seek_bar2);
        seekBar3 = findViewById(R.id.seek_bar3);
        tvSeek1 = findViewById(R.id.tv_seek1);
        tvSeek2 = findViewById(R.id.tv_seek2);
        tvSeek3 = findViewById(R.id.tv_seek3);
        vBack = findViewById(R.id.v_back);
        vSetting = findViewById(R.id.v_setting);
        tvConnectStatus = findViewById(R.id.tv_connect_status);
        tvConnectStatus.setText("等待连接...");
        // hexString2Int parses base 16, so "13", "10" and "17" give 19, 16 and 23, the three
        // values the rocker scales between.
        middle= ConvertUtils.hexString2Int("13");
        low= ConvertUtils.hexString2Int("10");
        high= ConvertUtils.hexString2Int("17");
        initListener();
        //获取BLE蓝牙的地址
        mDeviceAddress = device.getAddress();
        //注册GATT事件广播接收器
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        // Only onServiceConnected sets this field, and it runs after bindService below, so the
        // connection normally starts there.
        if (mBluetoothLeService != null) {
            Log.d(TAG, "Connect request result=" + mBluetoothLeService.connect(mDeviceAddress));
        }
        Intent bindIntent = new Intent(this, BluetoothLeService.class);
        // isBound records whether binding was accepted. onDestroy uses it to decide whether to
        // disconnect, unregister the receiver and unbind.
        isBound = bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        LogUtils.e("sg : "+isBound);
    }


    //绑定服务后初始化蓝牙并连接设备
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast works only when the service hands back its LocalBinder in this same
            // process.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }
            // 连接设备上传入的设备的MAC地址
            mBluetoothLeService.connect(mDeviceAddress);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Cleared so that onDestroy skips disconnect once the service has gone.
            mBluetoothLeService = null;
        }
    };

    /**
     * 当BluetoothLeService中发送有关GATT事件的通知时，将调用这个广播接收器。
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            //连接成功时所做的处理。
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                // mConnected is the only gate that the rocker, seek bars and settings view check
                // before writing.
                mConnected = true;
                tvConnectStatus.setText("连接成功");
                LogUtils.e("连接成功");
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                mConnected = false;
                LogUtils.e("连接失败/断开");
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // 发现服务后初始化PWM
                mBluetoothLeService.set_PWM_frequency(50);
                // This is the same five-step start sequence as the settings view: frequency 50,
                // output open, PWM1 and PWM2 at 19 (the middle value), PWM3 at 12. There is a 10
                // ms pause after each step.
                delay();
                mBluetoothLeService.set_PWM_OPEN(1);
                delay();
                mBluetoothLeService.set_PWM1_pulse(19);
                delay();
                mBluetoothLeService.set_PWM2_pulse(19);
                delay();
                mBluetoothLeService.set_PWM3_pulse(12);
                delay();
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                // 不处理
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE1".equals(action)) {
                // The payload is only logged as hex through displayData1.
                displayData1(intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA1"));
            }
        }
    };

    //蓝牙传送数据接反应
    private static IntentFilter makeGattUpdateIntentFilter() {
        // Must list every action that onReceive tests, because an action not added here never
        // reaches it.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");//连接成功
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");//连接失败
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");//发现服务
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");//接受数据
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE1");
        return intentFilter;
    }

    //初始化监听事件
    private void initListener() {

        //摇杆监听
        rockerView.setOnAngleChangeListener(new RockerView.OnAngleChangeListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void angle(double angle, int location,float distance) {
                if (mConnected) {
                    // distance is capped at location, so ratio runs from 0 at rest to 1 at full or
                    // greater deflection.
                    float clampedDistance = location > distance ? distance : location;
                    float ratio = clampedDistance / location;
                    // With low 16, middle 19 and high 23, upOffset is -4·ratio and downOffset is
                    // 5·ratio, truncated toward zero. Ratio 1 gives 15 up and 24 down. Ratio 0.5
                    // gives offsets -2 and 2 (from 2.5), so 17 up and 21 down.
                    int upOffset = (int) ((low-middle-1) * ratio);
                    int downOffset = (int) ((high-middle+1) * ratio);
                    int pwm1 = 0;
                    int pwm2 = 0;
                    // 上
                    if (angle > 45 && angle < 135) {
                        pwm1 = middle + upOffset;
                        pwm2 = pwm1;
                    } else if (angle > 135 && angle < 225) {// 左
                        // Turning drives one channel at 21 and sets the other to 0 instead of
                        // scaling with deflection.
                        pwm1 = 21;
                        pwm2 = 0;
                    } else if (angle > 225 && angle < 315) { // 下
                        pwm1 = middle + downOffset;
                        pwm2 = pwm1;
                    } else {// 右
                        pwm1 = 0;
                        pwm2 = 21;
                    }
                    LogUtils.d("location: " + clampedDistance + "---s: " + upOffset + "---pwm1: " + pwm1 + "---pwm2: " + pwm2);
                    // Each pause spaces a write from the previous service call, including the
                    // writes of the previous move event.
                    delay();
                    mBluetoothLeService.set_PWM1_pulse(pwm1);// 右
                    delay();
                    mBluetoothLeService.set_PWM2_pulse(pwm2);// 左
                }
            }

            @Override
            public void onFinish() {
                // Releasing the knob returns both channels to middle (19).
                if (mConnected) {
                    delay();
                    mBluetoothLeService.set_PWM1_pulse(middle);// 右
                    delay();
                    mBluetoothLeService.set_PWM2_pulse(middle);// 左
                }
            }
        });
        //滚动条
        seekBar.setOnSeekBarChangeListener(this);
        seekBar1.setOnSeekBarChangeListener(this);
        seekBar2.setOnSeekBarChangeListener(this);
        seekBar3.setOnSeekBarChangeListener(this);
        //返回键
        vBack.setOnClickListener(v -> finish());
        //初始化
        vSetting.setOnClickListener(v -> {
            // Tapping repeats the start sequence sent on service discovery, but only while
            // connected.
            if(!mConnected){
                ToastUtils.showShort("连接没有成功");
                return;
            }
            mBluetoothLeService.set_PWM_frequency(50);
            delay();
            mBluetoothLeService.set_PWM_OPEN(1);
            delay();
            mBluetoothLeService.set_PWM1_pulse(19);
            delay();
            mBluetoothLeService.set_PWM2_pulse(19);
            delay();
            mBluetoothLeService.set_PWM3_pulse(12);
        });
    }


    private void displayData1(byte[] data1) {
        LogUtils.d(mBluetoothLeService.bytesToHexString1(data1));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seek_bar:
                // Like the other controls, the bars send only over a connection; the labels
                // follow them regardless.
                if (!mConnected) break;
                // Values 12 to 25 are sent as they are, and anything else, such as 5 or 30, sends
                // 12. Unlike the three horizontal bars, this bar updates no label.
                if(progress>11&&progress<26){
                    mBluetoothLeService.set_PWM3_pulse(progress);
                }else{
                    mBluetoothLeService.set_PWM3_pulse(12);
                }
                break;
            case R.id.seek_bar1:
                setData(tvSeek1, progress, "E8a3");
                if (!mConnected) break;
                // Progress goes out unchanged, with no range check.
                mBluetoothLeService.set_PWM1_pulse(progress);
                break;
            case R.id.seek_bar2:
                setData(tvSeek2, progress, "E8a4");
                if (!mConnected) break;
                mBluetoothLeService.set_PWM2_pulse(progress);
                break;
            case R.id.seek_bar3:
                setData(tvSeek3, progress, "E8a5");
                if (!mConnected) break;
                //pwm3控制腿的前进后退，范围是12-25 10进制
                if(progress>11&&progress<26) {
                    mBluetoothLeService.set_PWM3_pulse(progress);
                }else{
                    mBluetoothLeService.set_PWM3_pulse(12);
                }
                break;
            default:
                break;
        }
    }

    private void setData(TextView textView, int progress, String prefix) {
        // For example, progress 200 gives "C8", a label of "E8A3C8" after toUpperCase, and a duty
        // of 200/255·100 ≈ 78.43. Values above 255 give three hex digits.
        String hex = String.format("%02X", progress);
        String data = prefix + hex;
        textView.setText(String.format("占空比:%s    十六进制:%s", (progress / 255.0f * 100), data.toUpperCase()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    //发数据的时候需要手动延时一下。
    private void delay() {
        try {
            // Blocks the calling thread for 10 ms. On interrupt, the trace is printed and the
            // caller continues at once.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Disconnect is requested before unbinding, and the field is cleared afterwards.
        super.onDestroy();
        if (isBound) {
            if (mBluetoothLeService != null) {
                mBluetoothLeService.disconnect();
            }
            unregisterReceiver(mGattUpdateReceiver);
            unbindService(mServiceConnection);
            mBluetoothLeService = null;
        }
    }
}
