/*
 * Stand-in for the iFlytek speech SDK's SpeechError (com.iflytek.cloud): an error code with a
 * plain description; getPlainDescription(true) adds the code to the text.
 */
package com.iflytek.cloud;

public class SpeechError {
	private final int code;
	private final String description;

	public SpeechError(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public String getPlainDescription(boolean withCode) {
		return withCode ? description + " (错误码:" + code + ")" : description;
	}
}
