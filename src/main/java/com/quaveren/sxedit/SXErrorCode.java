/*
 * Integer result codes: 0 is success and each failure is a negative constant covering license,
 * encoder and task start or cancel outcomes.
 */
package com.quaveren.sxedit;

public class SXErrorCode {

    public static final int SX_CODE_OK = 0;

    public static final int SX_CODE_FAIL = -1;

    // license
    public static final int SX_CODE_LICENSE_NOT_SUPPORT = -101;

    // 视频编码错误
    public static final int SX_CODE_ENCODER_INIT_FAIL = -650;
    public static final int SX_CODE_ENCODE_VIDEO_FAIL = -651;

    public static final int SX_CODE_TASK_START_FAILED = -601;
    public static final int SX_CODE_TASK_CANCELED = -600;

}
