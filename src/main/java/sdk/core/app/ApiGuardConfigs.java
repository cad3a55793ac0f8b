package sdk.core.app;

/** The API guard's configuration (JSON): the response headers it takes and stamps on requests. */
public class ApiGuardConfigs {
    public static String config = "{\"headers\": [\"x-guard-token\"]}";
}
