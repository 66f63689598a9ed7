// Stand-in for the capture engine's skin-smoothing filter (com.gensee.texture.filter.BeautyFilter).
// No smoothing is done.
package com.gensee.texture.filter;

public class BeautyFilter extends BaseFilter {
}
