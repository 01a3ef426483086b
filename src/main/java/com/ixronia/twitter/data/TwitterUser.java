/*
 * Plain holder for a tweet author's fields as read from the feed, all kept as strings, including
 * the follower count; every field starts null.
 */
package com.ixronia.twitter.data;

/**
 * The author of a tweet, as the feed XML describes it. Two users are equal when their screen
 * name, description and profile image are.
 */
public class TwitterUser {
	private String username;
	private String name;
	private String description;
	private String location;
	private String profileImageUrl;
	private String url;
	private String followersCount;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFollowersCount() {
		return followersCount;
	}

	public void setFollowersCount(String followersCount) {
		this.followersCount = followersCount;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TwitterUser)) {
			return false;
		}
		TwitterUser other = (TwitterUser) o;
		// Each of the three fields matches when both are null or both are equal. Name, location,
		// url and follower count are ignored, so two copies that differ only there are equal, also
		// inside Tweet.equals.
		return (username == null ? other.username == null : username.equals(other.username))
				&& (description == null ? other.description == null : description.equals(other.description))
				&& (profileImageUrl == null ? other.profileImageUrl == null : profileImageUrl.equals(other.profileImageUrl));
	}

	@Override
	public int hashCode() {
		// Only the screen name is hashed; since equals requires equal screen names, equal users
		// share a hash, and null gives 0.
		return username == null ? 0 : username.hashCode();
	}
}
