// Stand-in for Matisse (com.zhihu.matisse), which no registry serves: the thumbnail loader a pick is
// configured with. The stand-in hands picking to the system's picker, which draws its own thumbnails,
// so nothing is called on it.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
