/*
 * SXTextTrack is the track built by SXTrack.newTrack for the text type flag. It holds its text
 * properties (content, stroke width, font size, tracking, font file, stroke style, direction,
 * alignment) in plain Java fields, which start as null or zero and are only read back by the
 * getters. Its color, bubble and style methods have empty bodies or return fixed values, and its
 * text-animation methods make no native calls.
 */
package com.quaveren.sxedit.track;

import com.quaveren.sxedit.effect.SXTextAnimationEffect;
import com.quaveren.sxedit.internal.TextAnimationEffect;
import com.quaveren.sxedit.track.delegate.SXTextAnimationDelegate;

import java.util.List;

public class SXTextTrack extends SXTrack implements SXTextAnimationDelegate {
    /**
     * The fields start at their Java defaults (null for objects, 0 for numbers) until their
     * setters run, and no setter here forwards the value to native code.
     */
    private String content;
    private float strokeWith;
    private float fontSize;
    private int tracking;
    private String fontFile;
    private SXStrokeStyle strokeStyle;
    private SXTextDirectionType direction;
    private SXTextAlignmentType alignment;
    /**
     * Package-private: built only through SXTrack.newTrack after the native type check.
     */
    SXTextTrack(long nativeManager, long nativeTrack){
        super(nativeManager, nativeTrack);
    }

    @Override
    public int type() {
        return SX_TRACK_TYPE_TEXT;
    }

    /**
     * The order of constants in these enums fixes their ordinal values.
     */
    public enum  SXStrokeStyle {
        StrokeOverFill,
        FillOverStroke,
    };
    public enum SXFontCacheMode {
        Immediately,
        Cache,
    };
    public enum SXTextType {
        Line,
        Box,
    };

    public enum SXTextDirectionType {
        Horizontal,
        Vertical
    }

    public enum SXTextAlignmentType {
        Left,
        Right,
        Center
    }

    @Override
    public SXTextAnimationEffect addTextAnimation(String textAnimationPath) {
        return null;
    }

    /**
     * Always returns true, whatever id is passed, even though nothing is removed.
     */
    @Override
    public boolean removeTextAnimation(String textAnimationID) {
        return true;
    }

    /**
     * Returns null. The element type is the internal TextAnimationEffect, not
     * SXTextAnimationEffect as returned by addTextAnimation.
     */
    @Override
    public List<TextAnimationEffect> getTextAnimations() {
        return null;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public float getStrokeWith() {
        return strokeWith;
    }

    public void setStrokeWith(float strokeWith) {
        this.strokeWith = strokeWith;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public int getTracking() {
        return tracking;
    }

    public void setTracking(int tracking) {
        this.tracking = tracking;
    }

    public String getFontFile() {
        return fontFile;
    }

    public void setFontFile(String fontFile) {
        this.fontFile = fontFile;
    }

    public SXTextTrack.SXStrokeStyle getStrokeStyle() {
        return strokeStyle;
    }

    public void setStrokeStyle(SXTextTrack.SXStrokeStyle strokeStyle) {
        this.strokeStyle = strokeStyle;
    }

    public SXTextTrack.SXTextDirectionType getDirection() {
        return direction;
    }

    public void setDirection(SXTextTrack.SXTextDirectionType direction) {
        this.direction = direction;
    }

    public SXTextTrack.SXTextAlignmentType getAlignment() {
        return alignment;
    }

    public void setAlignment(SXTextTrack.SXTextAlignmentType alignment) {
        this.alignment = alignment;
    }

    /**
     * setFillColor and setStrokeColor have empty bodies, so color changes made through them are
     * not kept anywhere.
     */
    public void setFillColor(float red, float green, float blue){

    };

    public void setStrokeColor(float red, float green, float blue) {
    }

    /**
     * setBubble and setTextStyle always return 0. The matching removeBubble and resetTextStyle do
     * nothing, and the path getters return an empty string.
     */
    public int setBubble(String bubblePath){
        return 0;
    }

    public void removeBubble() {
    }

    public String bubbleResourcePath() {
        return "";
    }

    public int setTextStyle(String textStylePath){
        return 0;
    }

    public void resetTextStyle(){}

    public String styleResourcePath() {
            return "";
    }
}
