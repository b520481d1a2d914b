/*
 * Declares a single-method callback interface whose method receives one integer visibility
 * argument.
 */
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners

interface YouTubeUIControllerVisibilityChangeListener {
    fun a(visibility: Int);
}
