/*
 * Wraps a bitmap and a width, both fixed at construction, with diffusion off and threshold 127 by
 * default; setters chain by returning this.
 */
package com.starmicronics.stario10.starxpandcommand.printer

import android.graphics.Bitmap

class ImageParameter (
	val image: Bitmap,

	val width: Int
) {
	var effectDiffusion: Boolean = false
		private set

	var threshold: Int = 127
		private set

	fun setEffectDiffusion(effectDiffusion: Boolean): ImageParameter {
		this.effectDiffusion = effectDiffusion
		return this
	}

	fun setThreshold(threshold: Int): ImageParameter {
		this.threshold = threshold
		return this
	}
}
