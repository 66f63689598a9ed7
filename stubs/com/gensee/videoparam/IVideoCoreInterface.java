// Stand-in for the live engine's video core interface (com.gensee.videoparam.IVideoCoreInterface):
// the engine object a local camera view hands captured frames to. The app only passes it on.
package com.gensee.videoparam;

public interface IVideoCoreInterface {
}
