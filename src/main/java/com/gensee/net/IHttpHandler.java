package com.gensee.net;

/**
 * Connectivity check asked before a request is sent.
 */
public interface IHttpHandler {
	boolean isNetConneced();
}
