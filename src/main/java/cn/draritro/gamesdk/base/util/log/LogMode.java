package cn.draritro.gamesdk.base.util.log;

/**
 * The flow a log line belongs to. Logger writes it as a prefix; NONE writes none.
 */
public enum LogMode {
    INIT,
    LOGIN_REGISTER,
    PAY,
    NONE
}
