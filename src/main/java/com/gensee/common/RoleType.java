package com.gensee.common;

/**
 * Role bits of a room user. A role value is a mask of these bits; a host login is recorded as 7
 * (host, presenter and panelist), a panelist as 4 and an attendee as 8.
 */
public class RoleType {
	public static final int ROLE_HOST = 1;
	public static final int ROLE_PRESENTOR = 2;
	public static final int ROLE_PANELIST = 4;
	public static final int ROLE_ATTENDEE = 8;
	public static final int ROLE_ATTENDEE_WEB = 16;
	public static final int ROLE_LOD_USER = 32;
	public static final int ROLE_MINI_CLASS_TEACHER = 64;

	/**
	 * Rank of a role: host 4, presenter 3, panelist 2, attendee (any kind) 1, none 0.
	 */
	private static int rank(int role) {
		if (isHost(role)) {
			return 4;
		}
		if (isPresentor(role)) {
			return 3;
		}
		if (isPanelist(role)) {
			return 2;
		}
		if (isAttendee(role) || isAttendeeWeb(role) || isLodUser(role)) {
			return 1;
		}
		return 0;
	}

	/**
	 * True when role ranks above compRole.
	 */
	public static boolean isRoleGreater(int compRole, int role) {
		return rank(role) > rank(compRole);
	}

	public static boolean isHost(int role) {
		return (role & ROLE_HOST) == ROLE_HOST;
	}

	public static boolean isPresentor(int role) {
		return (role & ROLE_PRESENTOR) == ROLE_PRESENTOR;
	}

	public static boolean isPanelist(int role) {
		return (role & ROLE_PANELIST) == ROLE_PANELIST;
	}

	public static boolean isAttendee(int role) {
		return (role & ROLE_ATTENDEE) == ROLE_ATTENDEE;
	}

	public static boolean isAttendeeWeb(int role) {
		return (role & ROLE_ATTENDEE_WEB) == ROLE_ATTENDEE_WEB;
	}

	public static boolean isMiniClassTeacher(int role) {
		return (role & ROLE_MINI_CLASS_TEACHER) == ROLE_MINI_CLASS_TEACHER;
	}

	public static boolean isLodUser(int role) {
		return (role & ROLE_LOD_USER) == ROLE_LOD_USER;
	}
}
