// Stand-in for the Helpshift SDK's HelpshiftUser: see README.
package com.helpshift;

public class HelpshiftUser {
  private final String identifier, name, email;

  HelpshiftUser(String identifier, String name, String email) {
    this.identifier = identifier;
    this.name = name;
    this.email = email;
  }

  public String getIdentifier() {
    return identifier;
  }

  public String getName() {
    return name;
  }

  public String getEmail() {
    return email;
  }
}
