// Stand-in for the Helpshift SDK's InstallConfig: see README.
package com.helpshift;

public class InstallConfig {
  public static class Builder {
    public InstallConfig build() {
      return new InstallConfig();
    }
  }
}
