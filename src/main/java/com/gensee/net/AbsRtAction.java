package com.gensee.net;

/**
 * HTTP action of the room site API. The handler field is redeclared with the site handler type so
 * that subclasses reach its parsing callbacks.
 */
public class AbsRtAction extends AbsHttpAction {
	public AbsRtHandler mHttpHandler;

	public AbsRtAction(AbsRtHandler rtHandler) {
		super(rtHandler);
		this.mHttpHandler = rtHandler;
	}
}
