/*
 * Application object holding the login flag and member account for the process. getInstance
 * returns the object stored in onCreate, and the list activities read the account from it to send
 * as member_account with each request.
 */
package com.renvoto.icare;

import android.app.Application;

/**   
  * @Title: MyApp.java 
 */

public class MyApp extends Application {

	private static MyApp instance; //定义一个私有变量
	private Boolean logined = false;
	private String member_account;			//记录登录账户

	public static MyApp getInstance() {
		return instance;
	}

	/* (非 Javadoc)
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;		//初始化
	}
	
	public Boolean getLogined() {return logined;}

	public void setLogined(Boolean logined) {this.logined = logined;}
		
	public String getMember_account() {return member_account;}
	 
	/**
	 * The logout branch of the base dialog passes null here to clear the account.
	 */
	public void setMember_account(String member_account) {this.member_account = member_account;}

}
