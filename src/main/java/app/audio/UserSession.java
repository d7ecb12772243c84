/*
 * Lazily creates a single shared session on the first getInstance call, under a lock. The user
 * name starts as Guest.
 */
package app.audio;

public class UserSession {
	private static UserSession instance;
	private static final Object lock = new Object();
	private String userName = "Guest";
	private UserSession() {}

	public static UserSession getInstance() {
		synchronized (lock) {
			if (instance == null) {
				instance = new UserSession();
			}
		}
		return instance;
	}
}
