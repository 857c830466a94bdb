package cn.draritro.gamesdk.base.inter;

import cn.draritro.gamesdk.base.entity.ResultInfo;

/**
 * Answer of a server request.
 */
public interface IRequestCallback {

    void onResponse(ResultInfo resultInfo);
}
