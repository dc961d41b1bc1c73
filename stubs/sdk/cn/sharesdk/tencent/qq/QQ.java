package cn.sharesdk.tencent.qq;

/**
 * Stand-in for ShareSDK's QQ platform (social share service, not served here).
 */
public class QQ {
}
