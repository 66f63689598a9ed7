// Stand-in for the GPU image engine's filter type (com.gensee.GPUImage.filter.GPUImageFilter).
// The app only keeps a field of this type; no filter shader is built here.
package com.gensee.GPUImage.filter;

public class GPUImageFilter {
}
