package cn.draritro.gamesdk.base.inter;

/**
 * Permission results an adapter wants, passed on by the facade with boxed values.
 */
public interface IActivityOnRequestPermissionsResult {

    void onRequestPermissionsResult(Integer requestCode, String[] permissions, Integer[] grantResults);
}
