/*
 * Read-only record of one listed game: fromJson fills every field from a server object, and the
 * getters are the only access afterwards. It is Serializable so it can travel inside an Intent
 * extra.
 */
package com.norvetor.sdklm.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One game of the "more games" list, passed to the detail screen as the "apk_data" extra.
 */
public class ApkInfo implements Serializable {
	/**
	 * Kept fixed so a serialized instance still reads back after compatible field changes to this
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private int advertId;
	private String appId;
	private String name;
	private String packageName;
	private int category;
	private String size;
	private int star;
	private String iconUrl;
	private String downloadUrl;
	private String intro;
	private ArrayList<String> imageUrls;
	private String version;
	private String description;

	/**
	 * Reads the keys named like the fields. "size" is display text, "star" 0 to 10, "downloadUrl"
	 * a template with advertId={}, imei={}, platform={} and version={} placeholders, and
	 * "imageUrls" an array of screenshot urls. Missing keys give "" or 0.
	 */
	public static ApkInfo fromJson(JSONObject obj) {
		// An ApkInfo made with new alone has every field 0 or null, imageUrls included; only
		// fromJson fills them.
		ApkInfo info = new ApkInfo();
		info.advertId = obj.optInt("advertId");
		info.appId = obj.optString("appId");
		info.name = obj.optString("name");
		info.packageName = obj.optString("packageName");
		info.category = obj.optInt("category");
		info.size = obj.optString("size");
		info.star = obj.optInt("star");
		info.iconUrl = obj.optString("iconUrl");
		info.downloadUrl = obj.optString("downloadUrl");
		info.intro = obj.optString("intro");
		info.version = obj.optString("version");
		info.description = obj.optString("description");
		// Always created, so getImageUrls never returns null for a parsed item; the list stays
		// empty when the key is missing or not an array.
		info.imageUrls = new ArrayList<String>();
		JSONArray images = obj.optJSONArray("imageUrls");
		if (images != null) {
			for (int i = 0; i < images.length(); i++) {
				// Unlike ChargeRecord and ConsumeRecord, nothing in this method throws on missing
				// keys.
				info.imageUrls.add(images.optString(i));
			}
		}
		return info;
	}

	public int getAdvertId() {
		return advertId;
	}

	public String getAppId() {
		return appId;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getCategory() {
		return category;
	}

	public String getSize() {
		return size;
	}

	public int getStar() {
		return star;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getIntro() {
		return intro;
	}

	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}

	public String getVersion() {
		return version;
	}

	public String getDescription() {
		return description;
	}
}
