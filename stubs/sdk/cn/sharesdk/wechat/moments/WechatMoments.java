package cn.sharesdk.wechat.moments;

/**
 * Stand-in for ShareSDK's WechatMoments platform (social share service, not served here).
 */
public class WechatMoments {
}
