package com.syvitia.android.im.msg;

/**
 * 查询好友你最新的位置信<BR>
 */
public class FriendPosition {
	/**
	 * Plain holder; unset fields stay null or 0.
	 */
	public String	strUserName;					// 用户名
	public double	fLongitude;						// 经度
	public double	fLatitude;						// 纬度
	public double	fDistance;						// 距离你的大概距离
	public int		iOnline;						// 在线
	public int		iCharmValue;					// 魅力值
	public long		iUpdateTime;					// 更新时间
}
