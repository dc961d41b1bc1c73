package cn.sharesdk.wechat.friends;

/**
 * Stand-in for ShareSDK's Wechat platform (social share service, not served here).
 */
public class Wechat {
}
