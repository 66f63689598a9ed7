package com.gensee.net;

import com.gensee.entity.LoginResEntity;
import com.gensee.entity.Reward;
import com.gensee.utils.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Places a reward (tip) order: a form POST to the pay address of the room login
 * (LoginResEntity.getPayNotifyUrl). The reply text, a pay-order JSON, goes to the StringRes.
 */
public class RewardAction extends AbsHttpAction {

	public RewardAction() {
		super(null);
	}

	/**
	 * Returns false, and sends nothing, when the reward, the login or its pay address is missing;
	 * otherwise the request is queued and true returned.
	 */
	public boolean reward(Reward reward, LoginResEntity entity, final StringRes res) {
		if (reward == null || entity == null || StringUtil.isEmpty(entity.getPayNotifyUrl())) {
			return false;
		}
		Map<String, String> body = new LinkedHashMap<String, String>();
		body.put("siteId", String.valueOf(entity.getSiteId()));
		body.put("webcastId", entity.getWebcastId());
		body.put("userId", String.valueOf(entity.getUserId()));
		body.put("nickName", entity.getNickName());
		body.put("money", String.valueOf(reward.getMoney()));
		body.put("comment", reward.getComment());
		body.put("desc", reward.getDesc());
		body.put("payType", "alipay");
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> item : body.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(item.getKey()).append('=').append(StringUtil.urlEncode(item.getValue() == null ? "" : item.getValue()));
		}
		doPostRequest(entity.getPayNotifyUrl(), sb.toString(), res);
		return true;
	}
}
