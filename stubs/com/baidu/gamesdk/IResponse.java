/*
 * Stand-in for the Baidu game SDK (sign-in and billing service, not rebuilt here): the callback
 * through which the SDK answers a request with a result code, a description and extra data.
 */
package com.baidu.gamesdk;

public interface IResponse<T> {
	void onResponse(int resultCode, String resultDesc, T extraData);
}
