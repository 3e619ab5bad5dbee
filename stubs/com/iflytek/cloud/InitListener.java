/*
 * Stand-in for the iFlytek speech SDK's InitListener (com.iflytek.cloud): told the result code of
 * the recognizer's start-up, 0 when it is ready.
 */
package com.iflytek.cloud;

public interface InitListener {
	void onInit(int code);
}
