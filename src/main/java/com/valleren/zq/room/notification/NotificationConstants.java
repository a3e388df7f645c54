package com.valleren.zq.room.notification;

public class NotificationConstants {
	/**
	 * Node constructors set WAIT when canResponse > 0 and JUST_MSG otherwise.
	 */
	public static enum State{
		/**
		 *无操作状态，此时操作无结果
		 */
		JUST_MSG,
		/**
		 *等待回应状态
		 */
		WAIT,
		/**
		 * 同意
		 */
		AGREE,
		/**
		 *拒绝
		 */
		REFUSE,
		/**
		 * 已过期
		 */
		TIME_OUT,
		/**
		 * 已忽略
		 */
		IGNORE,
		/**
		 * 已由其他人操作
		 */
		DEAL_BY_OTHER,
		/**
		 * 适用于所有-->当从本地没找到某个通知节点的信息时，给它一个ALL
		 */
		ALL,
	}
}
