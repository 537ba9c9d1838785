package com.zalrerex.utils.checkNetUtil;

import android.net.TrafficStats;
import android.os.Handler;

import java.util.ArrayList;

public class CheckNetSpeed {
    private static final String MODERATE_STATE = "MODERATE";
    private static final String GOOD_STATE = "GOOD";
    private static final String POOR_STATE = "POOR";

    /**
     * 默认
     */
    public static final int NOMAL = 0;

    /**
     * 高质量
     */
    public static final int HEIGHT = 1;

    /**
     * 低质量
     */
    public static final int LOW = 2;

    private static CheckNetSpeed instance;

    private int currentSpeedMode = NOMAL;

    private int POOR_SPEED = 18;
    private int MODERATE_SPEED = 25;

    //用来记录最后统计的流量
    long lastTotalRxBytes = 0;
    //用来记录最后统计的流量的时间戳，用毫秒数来表示
    long lastTimeStamp = 0;

    Handler handler = new Handler();

    int totalSpeed = 0;
    int totalNum = 15;
    String oldState = GOOD_STATE;

    private Runnable CheckNetSpeedRunnable = null;
    OnNetSpeedChangeListener netSpeedListener;

    public static CheckNetSpeed getInstance() {
        if (instance == null) {
            instance = new CheckNetSpeed();
        }
        return instance;
    }

    public interface OnNetSpeedChangeListener {
        void getNetSpeedAndState(int NetSpeed, String NetState);
    }

    final String getSpeedState(int speed) {
        if (speed < POOR_SPEED) {
            return POOR_STATE;
        } else if (speed >= POOR_SPEED && speed < MODERATE_SPEED) {
            return MODERATE_STATE;
        } else {
            return GOOD_STATE;
        }
    }

    final long getTotalRxBytes() {
        // When the platform cannot report traffic this returns 0, so every rate comes out 0 and
        // the state settles at POOR.
        return TrafficStats.getTotalRxBytes() == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);//转为KB
    }

    public void release() {
        instance = null;
    }

    /**
     * 设置网络监测阈 值
     *
     * @param mode
     */
    public void setSpeedMode(int mode) {
        // Repeating the current mode leaves the thresholds untouched; an unknown mode is stored
        // but keeps the previous thresholds.
        if (currentSpeedMode == mode) return;
        currentSpeedMode = mode;
        switch (mode) {
            case NOMAL: {
                POOR_SPEED = 18;
                MODERATE_SPEED = 25;
                break;
            }
            case HEIGHT: {
                POOR_SPEED = 45;
                MODERATE_SPEED = 60;
                break;
            }

            case LOW: {
                POOR_SPEED = 3;
                MODERATE_SPEED = 5;
                break;
            }
        }
    }

    /**
     * 开始监测
     * @param netSpeedListener
     */
    public void startCheckNetSpeed(OnNetSpeedChangeListener netSpeedListener) {
        // Cancels any earlier loop first so that two runnables never run on the handler at once.
        if (CheckNetSpeedRunnable != null && handler != null) {
            stopCheckNetSpeed();
        }
        this.netSpeedListener = netSpeedListener;
        CheckNetSpeedRunnable = new Runnable() {
            @Override
            public void run() {
                // 获得现在的时间
                long nowTimeStamp = System.currentTimeMillis();
                // Skips a tick that lands on the same millisecond as the previous one, which would
                // otherwise divide by zero.
                if (lastTimeStamp != nowTimeStamp) {

                    // 获取最新的流量数
                    long nowTotalRxBytes = getTotalRxBytes();

                    // 实际的时间差（毫秒）
                    long intervalTime = nowTimeStamp - lastTimeStamp;
                    // Converts the KB delta to KB per second; for example, 50 KB over 2000 ms
                    // gives 25. The first tick measures from a zero timestamp and zero total, so
                    // its value is not a real rate.
                    int speed = (int) ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / intervalTime);
                    if (CheckNetSpeed.this.netSpeedListener != null) {
                        // Reports every tick with the last confirmed state; the new state is sent
                        // separately, and only when it changes.
                        CheckNetSpeed.this.netSpeedListener.getNetSpeedAndState(speed, oldState);
                    }

                    totalSpeed = totalSpeed + speed;
                    speedList.add(speed);
                    if (speedList.size() == totalNum) {
                        // The state is judged only on the mean of a full window of 15 samples (sum
                        // over count), so a single spike or drop cannot flip it on its own.
                        String newState = getSpeedState(totalSpeed / totalNum);
                        if (!newState.equals(oldState)) {
                            if (CheckNetSpeed.this.netSpeedListener != null) {
                                CheckNetSpeed.this.netSpeedListener.getNetSpeedAndState(speed, newState);
                            }

                            oldState = newState;
                        }

                        // Drops the oldest 7 samples (15 / 2 in integer division), leaving 8, so
                        // the next verdict comes after 7 more ticks and the windows overlap.
                        for (int i = 0; i < totalNum / 2; i++) {
                            totalSpeed -= speedList.get(0);
                            speedList.remove(0);

                        }
                    }
                    lastTimeStamp = nowTimeStamp;
                    lastTotalRxBytes = nowTotalRxBytes;
                }
                // Reschedules itself every second until stopCheckNetSpeed removes it.
                handler.postDelayed(this, 1000);

            }
        };
        handler.post(CheckNetSpeedRunnable);
    }

    ArrayList<Integer> speedList = new ArrayList<>();

    /**
     * 停止监测
     */
    public void stopCheckNetSpeed() {
        handler.removeCallbacks(CheckNetSpeedRunnable);
        CheckNetSpeedRunnable = null;
        netSpeedListener = null;
    }

}
