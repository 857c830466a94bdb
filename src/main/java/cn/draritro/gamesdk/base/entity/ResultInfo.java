package cn.draritro.gamesdk.base.entity;

/**
 * A server reply: {"code":int,"msg":string,"data":object}. data is kept as its JSON text, or null
 * when the reply has none. code 0 means ok.
 */
public class ResultInfo {

    public int code;
    public String data;
    public String msg;

    @Override
    public String toString() {
        return "ResultInfo{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
