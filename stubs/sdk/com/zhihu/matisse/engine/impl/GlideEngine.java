// Stand-in for Matisse (com.zhihu.matisse), which no registry serves: the Glide thumbnail loader
// (see ImageEngine: the system's picker draws the thumbnails here).
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
