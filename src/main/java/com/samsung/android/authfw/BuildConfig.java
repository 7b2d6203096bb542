package com.samsung.android.authfw;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.samsung.android.authfw";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prd";
  public static final int VERSION_CODE = 0;
  public static final String VERSION_NAME = "1.0.56.1";
  static public final String KOSCOM_HASH = "d0961a27dfbdfd1459537b48cfef38fd86b3e7e8f1eb27cd299a8f0e23b12365";
  static public final String ZENBEVEX_HASH = "dae05fdb92c504073ed47940cb79466d5adae2380019f3717350c1e5005721d0";
  static public final String KICA_HASH = "0d8b57d998d90afc63c873c7e90efe96c1829d89726ab82ae011ad4f7fc44005";
  static public final String FENDETRA_HASH = "4b09181ed84013994d4ea4cb86b4fb49c24d439485047fff52abdd69c9766288";
}
