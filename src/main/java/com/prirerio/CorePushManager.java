package com.prirerio;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

/**
 * Push通知
 */
public class CorePushManager {

	/** CORE ASP PUSH GCMコンフィグキー */
	private String configKey = null;

	/** GCMで使用するSenderID */
	private String senderId = null;

	/** 通知に使用するアイコンのリソースID */
	private int iconResourceId;

	/** 通知の時に開くアクティビティ */
	private Class<?>  activity = null;

	/** シングルトンインスタンス */
	static CorePushManager instance_;
	public static CorePushManager getInstance() {
		if(instance_ == null) {
			instance_ = new CorePushManager();
		}
		return instance_;
	}
	private CorePushManager() {}


	/**
	 * コンフィグキーを設定する
	 *
	 * @param key
	 */
	public void setConfigKey(String key) {
		configKey = key;
	}

	/**
	 * コンフィグキーを取得する
	 *
	 * @return コンフィグキー
	 */
	public String getConfigKey() {
		return configKey;
	}

	/**
	 * Sender IDを設定する
	 *
	 * @param id
	 */
	public void setSenderId(String id) {
		senderId = id;
	}

	/**
	 * Sender IDを取得する
	 *
	 * @return Sender ID
	 */
	public String getSenderId() {
		return senderId;
	}

	/**
	 * アクティビティを設定する
	 *
	 * @param activity
	 */
	public void setActivity(Class<?> activity) {
		this.activity = activity;
	}

	/**
	 * アクティビティを取得する
	 *
	 * @return アクティビティ
	 */
	public Class<?> getActivity() {
		return activity;
	}

	/**
	 * アイコンリソースIDを設定する
	 *
	 * @param id
	 */
	public void setIconResourceId(int id) {
		iconResourceId = id;
	}

	/**
	 * アイコンリソースIDを取得する
	 *
	 * @return アイコンリソースID
	 */
	public int getIconResourceId() {
		return iconResourceId;
	}

	/**
	 * Pushチャンネルにトークンを登録する
	 */
	public void registToken(Context context) {
		//デバイストークンを取得
		final String regId = GCMRegistrar.getRegistrationId(context);

		//デバイストークンがサーバーに未登録ならデバイストークンを発行
		if (regId.equals("") || !GCMRegistrar.isRegisteredOnServer(context)) {
			GCMRegistrar.register(context, new String[] { senderId });
		}
	}
	/**
	 * Pushチャンネルからトークンを削除する
	 */
	public void removeToken(Context context) {
		if (GCMRegistrar.isRegistered(context)) {
			GCMRegistrar.unregister(context);
		}
	}

	/**
	 * プッシュメッセージを受け取る対象アクティビティからメッセージ受信日時を取得する
	 * 
	 * @param intent
	 * @return メッセージ受信日時
	 */
	public String getDate(Intent intent) {
		return intent.getStringExtra("cp_date");
	}

	/**
	 * プッシュメッセージを受け取る対象アクティビティからタイトルを取得する
	 * 
	 * @param intent
	 * @return タイトル
	 */
	public String getTitle(Intent intent) {
		return intent.getStringExtra("cp_title");
	}

	/**
	 * プッシュメッセージを受け取る対象アクティビティからメッセージを取得する
	 * 
	 * @param intent
	 * @return メッセージ
	 */
	public String getMessage(Intent intent) {
		return intent.getStringExtra("cp_message");
	}

	/**
	 * プッシュメッセージを受け取る対象アクティビティからURLを取得する
	 * 
	 * @param intent
	 * @return URL
	 */
	public String getUrl(Intent intent) {
		return intent.getStringExtra("cp_url");
	}
}
