package com.quaveren.sxedit.types;

/**
 * Kind of a resource file. The native code is an index into values().
 */
public enum SXFileType {
    UnknownFile,
    ImageFile,
    VideoFile,
    AudioFile
}
