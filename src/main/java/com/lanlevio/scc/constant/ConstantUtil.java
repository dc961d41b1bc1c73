/*
 * Holds only static constants, with no behavior: JSON key names, two user-facing error messages in
 * Chinese, network-type flags and the result codes an interface call can return.
 */
package com.lanlevio.scc.constant;

public class ConstantUtil {
	
	
	    /********************* 关键字 开始**********************/
		public static final String NCODE = "nCode";
		/**
		 * This key is upper-case, unlike the mixed-case keys around it, so lookups must match that
		 * case exactly.
		 */
		public static final String STATE = "NSTATE";
		public static final String INFO = "strInfo";
		public static final String TEXT = "strText";
		public static final String RESPONSE = "response";
		public static final String RETURN = "return";
		public static final String EMPTY_USER = "0";
		
		/******************** 关键字 结束**********************/

	public final static String HTTP_NET_ERROR = "网络异常，请稍候重试...";
	public final static String HTTP_SVR_ERROR = "服务器繁忙，请稍候重试...";


	/**
	 * The two network flags are plain ints, where 0 allows any network and 1 allows Wi-Fi only.
	 */
	public static final int NET_TYPE_ALL = 0;//所有网络
	public static final int NET_TYPE_ONLY_WIFI = 1;//只有WIFI网络
	
   
 /**
  * 以下
  * 接口返回 的code
  */
    public static final int DATA_OK = 0;//返回数据OK，正确有效
    public static final int DATA_NO_LOGIN = 6;//用户没有登录等
    public static final int DATA_NET_ERROR = 99999;//网络故障
    
    /**
     * -1 sits apart from DATA_OK's 0 and the other positive codes, so a check against DATA_OK
     * treats it as a failure.
     */
    public static final int INVALID_CODE = -1;//无效的数据

}
