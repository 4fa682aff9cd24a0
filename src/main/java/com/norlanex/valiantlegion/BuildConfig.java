package com.norlanex.valiantlegion;

public final class BuildConfig {

  public final static boolean DEBUG = false;

}
