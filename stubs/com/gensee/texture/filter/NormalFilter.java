// Stand-in for the capture engine's pass-through filter (com.gensee.texture.filter.NormalFilter).
package com.gensee.texture.filter;

public class NormalFilter extends BaseFilter {
}
