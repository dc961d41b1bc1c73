package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush Android SDK's alias and tags callback; responseCode 0 is success.
 */
public interface TagAliasCallback {

	void gotResult(int responseCode, String alias, Set<String> tags);
}
