package com.quaveren.sxedit;

import com.quaveren.sxedit.track.SXTrack;

import java.util.List;

/**
 * Tracks in a group are addressed by their string ID; failure is reported as false, null or 0
 * rather than by exceptions.
 */
public class SXTrackGroup {
    /**
     * 判断这个TrackGroup(编辑单元)是否是主编辑单元
     */
    public boolean isMainTrackGroup() {
        return false;
    }

    /**
     * 创建新的轨道添加到指定的位置
     * @param trackConfig 轨道的资源配置
     * @param inPoint 轨道的开始点
     * @return true 表示添加成功，否则是失败
     */
    public boolean addTrack(SXTrack trackConfig, double inPoint) {
        return false;
    }
    /**
     * 删除指定的轨道
     * @param trackID 轨道的标识
     * @return true 表示删除成功，否则是失败
     */
    public boolean removeTrack(String trackID) {
        return false;
    }

    /**
     * 清除所有轨道
     */
    public void clearTracks() {
    }

    /**
     * 移动指定的轨道到新的位置
     * @param trackID 轨道的标识
     * @param inPoint 轨道修改后的开始时间
     */
    public boolean setTrackInPoint(String trackID, double inPoint) {
        return false;
    }

    /**
     * 修改特定轨道的长度
     * @param trackID 轨道的标识
     * @param duration 轨道修改后的时长
     */
    public boolean setTrackDuration(String trackID, double duration) {
        return false;
    }

    /**
     * 移动指定轨道的源文件的剪切区间
     * @param trackID 轨道的标识
     * @param offset  移动的量
     */
    public boolean setTrackOffset(String trackID, double offset) {
        return false;
    }

    /**
     * 找到指定轨道的下一个轨道,换一个角度看，就是该轨道结束时间对应的轨道
     * @param trackID 轨道的标识
     * @return 如果存在就是下一个轨道；否则为null
     */
    public SXTrack findNextTrack(String trackID) {
        return null;
    }

    /**
     * 找到指定轨道的上一个轨道, 该轨道开始时间对应的轨道
     * @param trackID 轨道的标识
     * @return 如果存在就是上一个轨道；否则为null
     */
    public SXTrack findPreviousTrack(String trackID) {
        return null;
    }

    /**
     * 根据轨道的标识找到对应的轨道
     * @param trackID 轨道的标识
     * @return 如果存在就是该轨道；否则为null
     */
    public SXTrack track(String trackID) {
        return null;
    }

    /**
     * 分割特定的轨道,把现有的媒体轨道从某一个时间点分割成两个
     * @param trackID 将被分割轨道的实例标识
     * @param time 相对于被轨道的第几秒进行分割
     * @return 返回新的媒体轨道
     */
    public SXTrack splitTrack(String trackID, double time) {
        return null;
    }

    /**
     * 修改特定媒体轨道的播放速率
     * @param trackID 轨道的标识
     * @param speed 新的播放速率
     * @return true 表示修改成功，否则是失败
     */
    public boolean setMediaTrackSpeed(String trackID, double speed) {
        return false;
    }

    /**
     * 获取媒体轨道的播放速率
     * @param trackID 轨道的标识
     * @return 轨道的播放速率
     */
    public double mediaTrackSpeed(String trackID) {
        return 0;
    }

    /**
     * 获取所有轨道
     * @return 所有轨道
     */
    public List<SXTrack> tracks() {
        return null;
    }

    /**
     * 返回整个轨道编辑对象的时长
     * @return 返回整个轨道编辑对象的时长
     */
    public double duration() {
        return 0;
    }

    public String getGroupID() {
        return "";
    }
}
