// Stand-in for the Helpshift SDK's HelpshiftUser: see README.
package com.helpshift;

public class HelpshiftUser {
  private final String identifier, name;

  HelpshiftUser(String identifier, String name) {
    this.identifier = identifier;
    this.name = name;
  }

  public String getIdentifier() {
    return identifier;
  }

  public String getName() {
    return name;
  }
}
