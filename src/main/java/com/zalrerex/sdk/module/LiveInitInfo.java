/*
 * Mutable holder for what live init returns: websocket addresses, elapsed duration, host groups,
 * broadcasts, command delay, heartbeat, flower settings, room state, module config and a VOD bean.
 * It has no parsing of its own; each value is stored through its setter and read back unchanged.
 */
package com.zalrerex.sdk.module;

import java.util.List;

/**
 * 直播初始化数据
 */
public class LiveInitInfo {
    private List<String> websocket;
    /**
     * Long seconds, so 3600 means the room has been live for one hour.
     */
    private long duration; //已直播时长(秒)
    private ExtBean ext;
    /**
     * Each inner list is one group of hosts, the same shape ApiService.setHostGroup accepts.
     */
    private List<List<String>> hostGroup;
    private List<BroadcastEntity> broadcastList;
    private String appHost;
    /**
     * In seconds; a value of 5 means a command may arrive up to five seconds late.
     */
    private int cmdDelay; //指令最大延迟(秒)
    private int heartbeatInterval;
    private InitDataBean initData;
    /**
     * Flower interval, left time and amount as delivered by init.
     */
    private int flowerTimeInterval;
    private int flowerLeftTime;
    private int flowerAmount;
    private RoomInfo roomInfo;
    private ModuleConfig moduleConfig;
    private VodLiveBean vodLiveBean;

    public List<BroadcastEntity> getBroadcastList() {
        return broadcastList;
    }

    public int getCmdDelay() {
        return cmdDelay;
    }

    public long getDuration() {
        return duration;
    }

    public ExtBean getExt() {
        return ext;
    }

    public int getFlowerAmount() {
        return flowerAmount;
    }

    public List<List<String>> getHostGroup() {
        return hostGroup;
    }

    public InitDataBean getInitData() {
        return initData;
    }

    public ModuleConfig getModuleConfig() {
        return moduleConfig;
    }

    public RoomInfo getRoomInfo() {
        return roomInfo;
    }

    public VodLiveBean getVodLiveBean() {
        return vodLiveBean;
    }

    public List<String> getWebsocket() {
        return websocket;
    }

    public void setAppHost(String appHost) {
        this.appHost = appHost;
    }

    public void setBroadcastList(List<BroadcastEntity> broadcastList) {
        this.broadcastList = broadcastList;
    }

    public void setCmdDelay(int cmdDelay) {
        this.cmdDelay = cmdDelay;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setExt(ExtBean ext) {
        this.ext = ext;
    }

    public void setFlowerAmount(int flowerAmount) {
        this.flowerAmount = flowerAmount;
    }

    /**
     * Sets interval and left time in one call, so the two are always updated together.
     */
    public void setFlowerTimeInterval(int flowerTimeInterval, int flowerLeftTime) {
        this.flowerTimeInterval = flowerTimeInterval;
        this.flowerLeftTime = flowerLeftTime;
    }

    public void setHeartbeatInterval(int heartbeatInterval) {
        this.heartbeatInterval = heartbeatInterval;
    }

    public void setHostGroup(List<List<String>> hostGroup) {
        this.hostGroup = hostGroup;
    }

    public void setInitData(InitDataBean initData) {
        this.initData = initData;
    }

    public void setModuleConfig(ModuleConfig moduleConfig) {
        this.moduleConfig = moduleConfig;
    }

    public void setRoomInfo(RoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }

    public void setVodLiveBean(VodLiveBean vodLiveBean) {
        this.vodLiveBean = vodLiveBean;
    }

    public void setWebsocket(List<String> websocket) {
        this.websocket = websocket;
    }
}
