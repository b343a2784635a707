package br.com.garrero.shoeloja_2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.garrero.shoeloja_2";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 73;
  public static final String VERSION_NAME = "2.2.0";
  public static final String REST_URL_ESC_1 = "http://192.168.1.12:8499/rest_sb/";
  public static final String REST_URL_ESC_2 = "http://192.168.1.12:8499/rest_sb/";
  public static final String REST_URL_ESC_3 = "http://192.168.1.12:8499/rest_sb/";
  public static final String REST_CONTIGENCIA = "https://rest.store.example/rest_";
  public static final String WS_URL_LOJ = "http://ws.store.example:8433";
  public static final String WS_DIR_LOJ = "/ws_store";
  public static final String WS_URL_ESC = "http://192.168.1.12:8433";
  public static final String WS_DIR_ESC = "/ws_store";
  public static final String URL_IMPRESSORA_TERMICA = "apps.store.example";
  public static final String URL_PROTHEUS_ESC = "http://192.168.1.12:8433";
}
