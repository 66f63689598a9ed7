package com.gensee.view.beauty;

/**
 * The preview view inside GSLocalVideoView (a TextureView or a GL surface) that its capture
 * draws into.
 */
public interface IGSLocalVideoViewImp {
}
