package com.gensee.view.beauty;

/**
 * Which preview view GSLocalVideoView hosts.
 */
public enum IGSLocalVideoViewType {
    TYPE_TEXTUREVIEW
}
