/*
 * Builds a Request envelope that carries an extra ExtParams payload beside Body.
 */
package com.lordetor.vpn.net;

/**
 * 负责扩展的请求参数类，继承自公共input类
 */
public class RequestExt<T, X> extends Request {
	public X ExtParams;

	public RequestExt(T body, X extParams) {
		super(body);
		this.ExtParams = extParams;
	}
}
