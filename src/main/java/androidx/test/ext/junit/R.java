package androidx.test.ext.junit;

public final class R {
  private R() {}

  public static final class style {
    public static int WhiteBackgroundDialogTheme = 0x7f140319;
    public static int WhiteBackgroundTheme = 0x7f14031a;

    private style() {}
  }
}
