/*
 * Wraps a bitmap with diffusion off and threshold 127 by default; setters store values without
 * range checks and return this for chaining.
 */
package com.starmicronics.stario10.starxpandcommand.display

import android.graphics.Bitmap

class ImageParameter (
	val image: Bitmap
) {
	var effectDiffusion: Boolean = false
		private set

	var threshold = 127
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
