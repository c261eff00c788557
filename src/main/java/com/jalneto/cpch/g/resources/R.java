package com.jalneto.cpch.g.resources;

public final class R {
  private R() {}

  public static final class drawable {
    public static final int xrhyicon = 2131100042;
    private drawable() {}
  }
}
