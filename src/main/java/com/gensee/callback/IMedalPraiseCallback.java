package com.gensee.callback;

import com.gensee.praise.PraiseInfo;
import com.gensee.praise.PraiseUserInfo;

/**
 * Callback for medal and praise events. RESULT_SUCCESS (0) is the success result code, and
 * onPraiseNotify receives TYPE_MEDAL or TYPE_FAOUR as its type.
 */
public interface IMedalPraiseCallback {

    // 勋章或赞的一些回调
    int RESULT_SUCCESS = 0;
    // 动态勋章
    String TYPE_MEDAL = "medal";
    // 点赞
    String TYPE_FAOUR = "favour";

    /**
     * 整场点赞总数回调
     *
     * @param result 结果码
     * @param desc   结果描述
     * @param count  点赞总数
     */
    public void onPraiseTotal(int result, String desc, int count);

    /**
     * 批量点赞结果回调
     *
     * @param result   结果码
     * @param desc     结果描述
     * @param statInfo 点赞统计数据
     */
    public void onSendPraiseInBatch(int result, String desc, PraiseUserInfo statInfo);


    /**
     * 点赞结果回调
     *
     * @param result    结果码
     * @param desc      结果描述
     * @param statInfo  点赞统计数据
     */
    public void onPraiseInfo(int result, String desc, PraiseUserInfo statInfo);

    /**
     * 获取点赞信息
     *
     * @param result    结果码
     * @param desc      结果描述
     * @param list      点赞信息列表
     */
    public void onPraiseRecvList(int result, String desc, PraiseInfo[] list);

    /**
     * @param type          类型
     * @param isFollowing   是否是当前用户
     * @param count         勋章或者点赞的总数量
     * @param fromUser      点赞人
     * @param toUser        获赞人
     * @param file          勋章或者点赞的存放路径
     */
    public void onPraiseNotify(String type, boolean isFollowing, int count, PraiseUserInfo fromUser, PraiseUserInfo toUser, String file);
}
