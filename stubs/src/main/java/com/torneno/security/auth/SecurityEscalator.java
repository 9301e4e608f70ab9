// Stand-in for the host's sign-in service: it checks no credentials and only tracks, per thread,
// the name of the user that the thread runs as.
package com.torneno.security.auth;

import java.util.concurrent.Callable;

/**
 * Runs code as a named user; a thread that was given no user runs as the signed-in user.
 */
public class SecurityEscalator {

  private final String signedInUsername;
  private final ThreadLocal<String> currentUsername = new ThreadLocal<>();

  public SecurityEscalator(String signedInUsername) {
    this.signedInUsername = signedInUsername;
  }

  public String getCurrentUsername() {
    String username = currentUsername.get();
    return username == null ? signedInUsername : username;
  }

  /**
   * Runs the callable as the given user and restores the previous user afterwards.
   */
  public <T> T runAsUserWithException(String username, Callable<T> callable) throws Exception {
    String previousUsername = currentUsername.get();
    currentUsername.set(username);
    try {
      return callable.call();
    } finally {
      if (previousUsername == null) {
        currentUsername.remove();
      } else {
        currentUsername.set(previousUsername);
      }
    }
  }
}
