package com.bellelix.fingerzilla;

import org.cocos2d.layers.CCLayer;

/**
 * The map's layer. Culling off-screen children matters only to a renderer, which this build has
 * not, so it is a plain layer.
 */
public class C2DLayerCull extends CCLayer
{
}
