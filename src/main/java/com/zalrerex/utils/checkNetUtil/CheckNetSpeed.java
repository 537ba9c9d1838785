/*
 * Samples the device's received-byte counter once a second on a Handler, turns each delta into a
 * KB/s speed and passes it to one listener. Every 15 samples it averages them and maps the average
 * to POOR, MODERATE or GOOD through thresholds chosen by setSpeedMode. It reports the state again
 * when that state changes. A single shared instance comes from getInstance. startCheckNetSpeed
 * replaces any earlier loop and listener, and stopCheckNetSpeed or release ends the loop.
 */
package com.zalrerex.utils.checkNetUtil;

import android.net.TrafficStats;
import android.os.Handler;

import java.util.ArrayList;

public class CheckNetSpeed {

    private static CheckNetSpeed instance;

    public static final int NORMAL = 0;
    public static final int HIGH = 1;
    public static final int LOW = 2;

    private int currentSpeedMode = NORMAL;   //当前网速档

    private int poorSpeed = 18;//差网速阈值(kb/s)
    private int moderateSpeed = 25; //中等网速阈值(kb/s)
    private static final String POOR_STATE = "POOR";
    private static final String MODERATE_STATE = "MODERATE";
    private static final String GOOD_STATE = "GOOD";

    OnNetSpeedChangeListener netSpeedListener;
    long lastTotalRxBytes = 0; //总kb数
    long lastTimeStamp = 0; //时间戳
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that first
     * builds the instance, and the sampling runs on that thread.
     */
    Handler handler = new Handler();
    int totalSpeed = 0; //总速度
    int totalNum = 15; //总次数(用于计算平均值)
    /**
     * Last reported state; it, totalSpeed and the sample list are kept across stop and start.
     */
    String oldState = GOOD_STATE;

    private Runnable speedRunnable = null; //计算网速的Runnable

    ArrayList<Integer> speedList = new ArrayList<>(); //list数组

    /**
     * 获取实例
     */
    public static CheckNetSpeed getInstance() {
        // release() drops the instance, so the next call builds a fresh one with NORMAL thresholds.
        if (instance == null) {
            instance = new CheckNetSpeed();
        }
        return instance;
    }

    /**
     * 根据网速速率判断给出的网速状态
     */
    final String getSpeedState(int speed) {
        // A speed exactly equal to poorSpeed counts as MODERATE.
        if (speed < poorSpeed) {
            return POOR_STATE;
        } else if (speed >= poorSpeed && speed < moderateSpeed) {
            return MODERATE_STATE;
        } else {
            return GOOD_STATE;
        }
    }

    /**
     * 获取设备启动以来接收的总字节数(kb)
     */
    final long getTotalRxBytes() {
        // Returns 0 when the platform cannot count bytes; otherwise it divides the total by 1024,
        // so speeds come out in KB per second.
        return TrafficStats.getTotalRxBytes() == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);
    }

    public void release(){
        stopCheckNetSpeed();
        instance = null;
    }

    /**
     * An unknown mode is stored but leaves the thresholds as they were.
     */
    public void setSpeedMode(int speedMode){
        if(currentSpeedMode == speedMode){
            return;
        }
        currentSpeedMode = speedMode;
        switch (currentSpeedMode){
            case NORMAL:
                poorSpeed = 18;
                moderateSpeed = 25;
                break;
            case HIGH:
                poorSpeed = 45;
                moderateSpeed = 60;
                break;
            case LOW:
                poorSpeed = 3;
                moderateSpeed = 5;
                break;
        }
    }

    /**
     * 开始计算网速
     */
    public void startCheckNetSpeed(OnNetSpeedChangeListener speedListener) {
        if (speedRunnable != null && handler != null) {
            stopCheckNetSpeed();
        }
        netSpeedListener = speedListener;

        //初始化
        speedRunnable = new Runnable() {
            @Override
            public void run() {
                long nowTimeStamp = System.currentTimeMillis();
                // Two runs in the same millisecond are skipped, which keeps the speed division
                // below from dividing by zero.
                if (lastTimeStamp == nowTimeStamp) {
                    handler.postDelayed(this, 1000);
                    return;
                }
                long nowTotalRxBytes = getTotalRxBytes();
                // Example: 50 KB received over 2000 ms gives 50 * 1000 / 2000 = 25 KB/s.
                int speed = (int) ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//毫秒转换

                // Every sample is reported with the last known state, not a fresh one.
                if (netSpeedListener != null)
                    netSpeedListener.getNetSpeedAndState(speed, oldState);

                totalSpeed += speed;
                speedList.add(speed);
                // Works on a window of 15 samples. For example, a total of 300 averages to 20,
                // which is MODERATE in NORMAL mode (18 ≤ 20 < 25).
                if (speedList.size() == totalNum) {
                    int averageSpeed = totalSpeed / totalNum;
                    String nowState = getSpeedState(averageSpeed);
                    if (!nowState.equals(oldState)) {
                        if (netSpeedListener != null)
                            netSpeedListener.getNetSpeedAndState(speed, nowState);
                        oldState = nowState;
                    }

                    // Drops the oldest 7 samples (15 / 2 in integer maths), leaving 8. The next
                    // average therefore comes after 7 more samples, and the windows overlap.
                    for (int i = 0; i < totalNum / 2; i++) {
                        totalSpeed -= speedList.get(0);
                        speedList.remove(0);
                    }
                }

                // Saved last, so the next run measures from this one.
                lastTimeStamp = nowTimeStamp;
                lastTotalRxBytes = nowTotalRxBytes;

                //每次间隔1秒执行, 如需间隔更久改此值即可(如3秒执行一次, 改为3000).
                handler.postDelayed(this, 1000 );
            }
        };
        handler.post(speedRunnable);
    }

    /**
     * 停止计算网速
     */
    public void stopCheckNetSpeed() {
        // Removing callbacks for this runnable stops the loop even between runs; clearing the
        // listener silences it as well.
        handler.removeCallbacks(speedRunnable);
        speedRunnable = null;
        netSpeedListener = null;
    }

    public interface OnNetSpeedChangeListener {
        /**
         * 获取网络速率以及网络状态
         */
        void getNetSpeedAndState(int speed, String state);
    }
}
