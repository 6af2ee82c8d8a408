package com.syvitia.im.core.api.model;

public class Activity1 {
    public long BeginTime;				/* time_t	 王者活动开始时间 */
    public long EndTime;				/* time_t	 王者活动结束时间(活动是否进行中的依据) */
    public long RegTime;				/* time_t	注册时间戳 */
    /**
     * TipCount travels beside TipList and is not derived from it; whoever fills one has to keep
     * the other matching.
     */
    public long TipCount;				/* UINT32	  */
    public Activity1Tip TipList[];	/* Activity1Tip[0,TipCount]	  */
    public String Invitor;				/* string	邀请者 */
    public String FirstInvitor;			/* string	邀请您的人(您的邀请者的邀请者),如果没有就为空字符串 */
    public long IsInvited;				/* number   0：没有人邀请过我，1：被人正常邀请过，2：被人错误邀请过 */
    public long InvitorValid;			/* number   0：邀请过我的人没有任何有效的邀请记录，1：邀请过我的人有有效的邀请信息（包括缺失的记录信息），这一项只针对被被人正常邀请过的情况有效 */
}
