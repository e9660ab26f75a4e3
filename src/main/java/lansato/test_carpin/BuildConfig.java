package lansato.test_carpin;

public final class BuildConfig {
    public static final String BUILD_TYPE = "debug";
}
