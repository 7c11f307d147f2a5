/*
 * Stand-in for the Baidu game SDK (sign-in and billing service, not rebuilt here): called once the
 * player has confirmed the SDK's exit dialog.
 */
package com.baidu.gamesdk;

public interface OnGameExitListener {
	void onGameExit();
}
