// Stand-in for the live engine's parameters of one captured video frame
// (com.gensee.videoparam.VideoParam). The app only passes it on to the native player.
package com.gensee.videoparam;

public class VideoParam {
}
