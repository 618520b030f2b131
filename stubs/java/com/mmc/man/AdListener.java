// Stand-in for the MAN SDK's AdListener (com.mmc.man), which no registry here serves.
// Each callback gets (ad view, ad id, type, code, message); onPermissionSetting gets (ad view, ad id).
package com.mmc.man;

public interface AdListener {
    void onAdSuccessCode(Object view, String id, String type, String code, String message);

    void onAdFailCode(Object view, String id, String type, String code, String message);

    void onAdErrorCode(Object view, String id, String type, String code, String message);

    void onAdEvent(Object view, String id, String type, String code, String message);

    void onPermissionSetting(Object view, String id);
}
