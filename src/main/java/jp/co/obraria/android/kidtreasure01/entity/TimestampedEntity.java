/*
 * Base for entities carrying an updated_at timestamp, with a check against a stored timestamp that
 * records its outcome in updated.
 */
package jp.co.obraria.android.kidtreasure01.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class TimestampedEntity {
	/**
	 * Starts true, so an entity never compared counts as updated.
	 */
	public boolean updated = true;
	public String updatedAt = null;

	public TimestampedEntity() {
		// nothing to do
	}
	
	/**
	 * コンストラクタ
	 * @param dic Dictionary
	 * @throws JSONException 
	 */
	public TimestampedEntity(JSONObject dic) throws JSONException {
		updatedAt = dic.getString("updated_at");
	}
	
	/**
	 * 更新日時が対象の日時より後かを調べる
	 * @param timestamp 対象の日時
	 * @return 更新されているか
	 */
	public boolean isNewerThan(String timestamp) {
		if (timestamp == null) {
			updated = true;
		} else {
			// Plain string comparison, so the order is only right for strings of equal width: "9"
			// sorts after "10". Equal timestamps give false.
			if (updatedAt.compareTo(timestamp) > 0) {
				// 更新日時が対象の日時より後の場合
				updated = true;
			} else {
				// 更新日時が対象の日時より前の場合
				updated = false;
			}
		}
		return updated;
	}
	
	/**
	 * equals
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj == null || getClass() != obj.getClass())
			return false;
		
		TimestampedEntity comp = (TimestampedEntity) obj;

		// Only updatedAt is compared; the updated flag is ignored.
		if (updatedAt != null ? !updatedAt.equals(comp.updatedAt) : comp.updatedAt != null)
			return false;

		return true;
	}

	/**
	 * hashcode
	 */
	@Override
	public int hashCode() {
		int result = 0;
		result = 31 * result + (updatedAt != null ? updatedAt.hashCode() : 0);
		return result;
	}

}
