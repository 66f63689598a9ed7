package com.gensee.view;

import com.gensee.player.IPlayerQA;
import com.gensee.player.OnQaListener;

/**
 * 问答界面相关接口
 * 
 */
public interface IQaView extends OnQaListener {

	/**
	 * 设置问答相关对应模块控制
	 * 
	 * @param playerQA
	 */
	public void setModuleHandle(IPlayerQA playerQA);

	/**
	 * 重新连接时调用
	 */
	public void onReconnection();

	/**
	 * 释放资源
	 */
	public void release();
}
