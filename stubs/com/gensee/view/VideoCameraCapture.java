// Stand-in for the live engine's legacy-camera capture behind the SurfaceView preview
// (com.gensee.view.VideoCameraCapture). See VideoCapture: no device is opened.
package com.gensee.view;

public class VideoCameraCapture extends VideoCapture {
}
