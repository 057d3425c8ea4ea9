package com.quaveren.sxedit.types;

/**
 * 通用特效类型
 * <p>
 * 0, 颜色调整
 * 1, 色键(Chroma Key)
 * 2, 高斯模糊
 * 3, 美颜
 * 4, 多色键(Multiple Color Key)
 * 5, 蒙版
 */
public enum SXGenericEffectType {
    COLOR_ADJUSTMENT(0), CHROMA_KEY(1), GAUSSIAN_BLUR(2), FACE_BEAUTY(3),
    MULTIPLE_COLOR_KEY(4), TRACK_MATTE(5);

    /**
     * Codes are set explicitly, so reordering the constants keeps each number unchanged.
     */
    public final int value;

    SXGenericEffectType(int value) {
        this.value = value;
    }

}
