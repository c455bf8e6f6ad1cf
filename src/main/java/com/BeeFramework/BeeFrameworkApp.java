/*
 * Application object that publishes itself for static access and holds the logged-in user.
 * getInstance returns null until onCreate has run, and getUser_2 returns null until setUser is
 * called.
 */
package com.BeeFramework;

import android.app.Application;

import cn.mirero.bean.User;
import cn.mirero.goods_associate.InfoSelectedConstant;

/**
 * 应用单例：保存登录用户和共享的发车清单
 */
public class BeeFrameworkApp extends Application {

	private static BeeFrameworkApp instance;

	private User user;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static BeeFrameworkApp getInstance() {
		return instance;
	}

	public User getUser_2() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public InfoSelectedConstant getInfoSelectedConstant() {
		return InfoSelectedConstant.getInstance();
	}
}
