/*
 * Integer codes for document events such as opening and closing, page and annotation changes,
 * animation playback and the laser pointer, numbered one apart from 130 to 148. Being interface
 * constants, they are implicitly static and can be used unqualified by any implementing class.
 */
package com.gensee.doc;

/**
 * 文档相关消息
 */
public interface IDocMsg {

	public final static int DOC_DOC_BEGIN = 130;
	public final static int DOC_DOC_OPEN = 131;
	public final static int DOC_DOC_CLOSE = 132;
	public final static int DOC_PAGE_ADD = 133;
	public final static int DOC_PAGE_DEL = 134;
	public final static int DOC_PAGE_UPT = 135;
	public final static int DOC_ANNO_ADD = 136;
	public final static int DOC_ANNO_DEL = 137;
	public final static int DOC_CMD_ACTIVE = 138;
	public final static int DOC_CMD_CLOSE = 139;
	public final static int DOC_CMD_CONTENT_REC = 140;
	public final static int DOC_ANNO_REPLACE = 141;
	public final static int DOC_PAGE_ANIMATION = 142;// 单次播放动画 包含视频动画 不循环
	public final static int DOC_LOOP_ANIMATION = 143;// 循环播放动画
	public final static int DOC_ANNO_CLEAN = 144;// 清除所有的批注
	public final static int DOC_VIEW_PAGE_FORCE_NULL = 145;// 当前显示页被删除，没有新的页可用
	/**
	 * 146 is a separate code from DOC_DOC_CLOSE (132), so the two are never equal.
	 */
	public final static int DOC_CLOSE = 146;// 文档关闭
	public final static int DOC_PAGE_ROBOT_PEN_UPT = 147;
	public final static int DOC_ANNO_POINTER = 148;// 激光笔
}
