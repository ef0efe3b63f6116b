// Stand-in for the WeChat open SDK: the text content of a message.
package com.tencent.mm.sdk.openapi;

public class WXTextObject {
	public String text;
}
