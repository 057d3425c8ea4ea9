/*
 * Main editing group. It extends SXTrackGroup, reports itself as the main group, and adds
 * transition, color-adjust, filter and video-effect operations through three delegate interfaces.
 * Its track-editing overrides keep SXTrackGroup's behavior unchanged. Transitions are addressed by
 * the ID of the media track that they follow, and effects are addressed by their own IDs.
 */
package com.quaveren.sxedit;

import com.quaveren.sxedit.effect.SXColorAdjustEffect;
import com.quaveren.sxedit.effect.SXFilterEffect;
import com.quaveren.sxedit.effect.SXVideoEffect;
import com.quaveren.sxedit.track.SXTrack;
import com.quaveren.sxedit.track.delegate.SXColorEffectDelegate;
import com.quaveren.sxedit.track.delegate.SXFilterDelegate;
import com.quaveren.sxedit.track.delegate.SXVideoEffectDelegate;

import java.util.List;

public class SXMainTrackGroup extends SXTrackGroup
        implements SXVideoEffectDelegate, SXColorEffectDelegate, SXFilterDelegate {

    /**
     * This overrides the base answer of false, so code that holds an SXTrackGroup can recognise
     * the main group without an instanceof check.
     */
    @Override
    public boolean isMainTrackGroup() {
        return true;
    }

    /**
     * This override and the ones through setMediaTrackSpeed each call the SXTrackGroup version
     * with the same arguments and return its result unchanged. No main-group rule is added on top.
     */
    @Override
    public boolean addTrack(SXTrack track, double inPoint) {
        return super.addTrack(track, inPoint);
    }

    @Override
    public boolean removeTrack(String trackID) {
        return super.removeTrack(trackID);
    }

    @Override
    public boolean setTrackInPoint(String trackID, double inPoint) {
        return super.setTrackInPoint(trackID, inPoint);
    }

    @Override
    public boolean setTrackDuration(String trackID, double duration) {
        return super.setTrackDuration(trackID, duration);
    }

    @Override
    public boolean setTrackOffset(String trackID, double offset) {
        return super.setTrackOffset(trackID, offset);
    }

    @Override
    public boolean setMediaTrackSpeed(String trackID, double speed) {
        return super.setMediaTrackSpeed(trackID, speed);
    }

    /**
     * 在指定的轨道后增加一个转场
     * @param transitionResourcePath 转场的资源路径
     * @param trackBeforeTransition 指定的媒体轨道
     * @param transitionDuration 转场的时长
     * @return 转场的实际时长
     */
    public double addTransition(String transitionResourcePath, String trackBeforeTransition, double transitionDuration) {
       return 0;
    }

    /**
     * 修改转场长度
     * @param trackBeforeTransition 指定的媒体轨道
     * @param transitionDuration 转场的时长
     */
    public double setTransitionDuration(String trackBeforeTransition, double transitionDuration) {
        return 0;
    }

    /**
     * 获取转场时长
     * @param trackBeforeTransition 指定的媒体轨道
     * @return transitionDuration
     */
    public double getTransitionDuration(String trackBeforeTransition) {
        return 0;
    }

    /**
     * 获取转场允许能设置的最大长度
     * @param trackBeforeTransition 指定的媒体轨道
     */
    public double getTransitionMaxDuration(String trackBeforeTransition) {
        return 0;
    }
    /**
     * 删除指定的轨道后的转场
     * @param trackBeforeTransition 指定的媒体轨道
     */
    public void removeTransition(String trackBeforeTransition) {
    }
    /**
     * 指定的轨道后是否存在转场
     * @param trackBeforeTransition 指定的媒体轨道
     */
    public boolean hasTransition(String trackBeforeTransition) {
        return false;
    }

    /**
     * 指定的轨道后的转场的资源路径
     * @param trackBeforeTransition 指定的媒体轨道
     */
    public String getTransitionResourcePath(String trackBeforeTransition) {
        return "";
    }

    /**
     * The methods from here to the end implement SXColorEffectDelegate, SXFilterDelegate and
     * SXVideoEffectDelegate. Each of the three families has the same shape: add from a path or
     * with defaults, add from an existing effect object, remove by ID, and list.
     */
    @Override
    public SXColorAdjustEffect addColorAdjust() {
        return null;
    }

    @Override
    public SXColorAdjustEffect addColorAdjustByCopy(SXColorAdjustEffect colorAdjust) {
        return null;
    }

    @Override
    public boolean removeColorAdjust(String colorAdjustID) {
        return false;
    }

    @Override
    public List<SXColorAdjustEffect> getColorAdjusts() {
        return null;
    }

    @Override
    public SXFilterEffect addFilter(String filterPath) {
        return null;
    }

    @Override
    public SXFilterEffect addFilterByCopy(SXFilterEffect filter) {
        return null;
    }

    @Override
    public boolean removeFilter(String filterID) {
        return false;
    }

    @Override
    public List<SXFilterEffect> getFilters() {
        return null;
    }

    @Override
    public SXVideoEffect addVideoEffect(String videoEffectPath) {
        return null;
    }

    @Override
    public SXVideoEffect addVideoEffectByCopy(SXVideoEffect videoEffect) {
        return null;
    }

    @Override
    public boolean removeVideoEffect(String videoEffectID) {
        return false;
    }

    @Override
    public List<SXVideoEffect> getVideoEffects() {
        return null;
    }
}
