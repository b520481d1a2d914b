/*
 * Holds app-wide settings as public static fields shared by every caller; context and the name and
 * host strings stay null until assigned, while GET_UID and DOWNLOAD_APP_PATH are fixed.
 */
package com.alnedex.core.config;

import android.content.Context;

/**
 * 配置文件
 * */
public class AppConfig{
	

	public static Context context = null;
	
	public static int INTERVAL = 180000;

	public static String VERSION_NAME; //版本名称
	public static String SMART_HOST; //HOST
	public static String APP_NAME;  //应用名称
	public static String CONTEXT_PK_NAME; //应用包名
	public static final String GET_UID = "xz_uid"; //APP唯一标志
	public static final String DOWNLOAD_APP_PATH = "appCache"; //下载安装APP存放路径



}
