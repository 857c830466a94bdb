package cn.m4399.operate.support.network;

import org.json.JSONObject;

/**
 * The base of the response models; a model fills itself from the JSON reply.
 */
public abstract class BaseModel {

    public abstract void parse(JSONObject json);
}
