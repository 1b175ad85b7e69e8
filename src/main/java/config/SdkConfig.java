package config;

/**
 * Values that the game's Lua scripts hand to the SDKs.
 */
public class SdkConfig {

    public static String bizToken;

    public static String extraString;

}
