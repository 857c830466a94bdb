package cn.draritro.gamesdk.base.entity;

/**
 * Login request handed to an adapter's login and reLogin. It carries nothing yet.
 */
public class SdkLoginInfo {
}
