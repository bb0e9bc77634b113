// Stand-in for the obfuscated event bus com.squareup.a.a: only the static instance the app reads.
package com.squareup.a;

public class a {
  public static final a a = new a();
}
