package com.ixrito.composer;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.example.samplegroup.activity.samplebank";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "samplegroupPropriSamplebank";

  public static final int VERSION_CODE = 2534;

  public static final String VERSION_NAME = "9.6.0";

  // Field from product flavor
  public static final String FLAVOR_bankName = "samplegroup";

  // Field from product flavor
  public static final String FLAVOR_bankEnv = "samplebank";

  // Field from product flavor: propri
  public static final String FLAVOR_bankType = "propri";

  public static final boolean CRASHLYTICS_ENABLED = true;
}
