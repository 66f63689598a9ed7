package com.gensee.entity;

/**
 * A school (portal) as the school-info service answers it. The copy kept on the device
 * counts as expired one day after updateTime.
 */
public class SchoolInfoEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String link;
	private String login;
	private String center;
	private long updateTime;
	/**
	 * How long a fetched school info is used from the cache, in milliseconds.
	 */
	public static final long EXPIRE_TIME = 24L * 60 * 60 * 1000;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setCenter(String center) {
		this.center = center;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * true when the info was fetched more than EXPIRE_TIME ago (or never, or in the future of the
	 * device clock).
	 */
	public boolean isExpire() {
		long age = System.currentTimeMillis() - updateTime;
		return updateTime <= 0 || age < 0 || age > EXPIRE_TIME;
	}

	@Override
	public String toString() {
		return "SchoolInfoEntity [id=" + id + ", name=" + name + ", link=" + link + ", login=" + login + ", center=" + center + ", updateTime=" + updateTime + "]";
	}
}
